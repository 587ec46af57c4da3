/*
 * Holds a user setting's stored string value as read by PhraseModel.getUserSetting; Setting
 * constant names match the field column.
 */
package com.veltara.data;

public class UserSetting
{
    private String value;

    public enum Setting
    {
        language, descriptionLanguage, volume, overrideVolume, purchased
    }

    public String getValue()
    {
        return value;
    }

    public UserSetting(int id, Setting field, String value)
    {
        this.value = value;
    }
}
