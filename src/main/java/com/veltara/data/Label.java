/*
 * Pairs a phrase id with a language id and the text for that pair; all three are set once by the
 * constructor, with no checks and no setters.
 */
package com.veltara.data;

/**
 * The text of a phrase in one language.
 */
public class Label
{
    private int phraseId;
    private int languageId;
    private String text;

    public Label(int phraseId, int languageId, String text)
    {
        this.phraseId = phraseId;
        this.languageId = languageId;
        this.text = text;
    }

    public int getPhraseId()
    {
        return phraseId;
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
