/*
 * An immutable-in-practice pairing of one category id, one language id and the text shown for
 * them, set once by the constructor, with no checks and no setters.
 */
package com.veltara.data;

/**
 * The name of a category in one language.
 */
public class CategoryLabel
{
    private int categoryId;
    private int languageId;
    private String text;

    public CategoryLabel(int categoryId, int languageId, String text)
    {
        this.categoryId = categoryId;
        this.languageId = languageId;
        this.text = text;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public int getLanguageId()
    {
        return languageId;
    }

    public String getText()
    {
        return text;
    }
}
