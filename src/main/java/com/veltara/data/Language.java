package com.veltara.data;

/**
 * A language row: its `_id`, its code ("en", which also names the drawable "flag_en") and its name.
 */
public class Language
{
    private int id;
    private String code;
    private String name;

    public Language(int id, String code, String name)
    {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }
}
