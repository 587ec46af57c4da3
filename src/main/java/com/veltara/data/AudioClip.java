package com.veltara.data;

/**
 * The sound of a phrase in one language; the path is an asset path such as "sounds/en/1.mp3".
 */
public class AudioClip
{
    private int phraseId;
    private int languageId;
    private String path;

    public AudioClip(int phraseId, int languageId, String path)
    {
        this.phraseId = phraseId;
        this.languageId = languageId;
        this.path = path;
    }

    public int getPhraseId()
    {
        return phraseId;
    }

    public int getLanguageId()
    {
        return languageId;
    }

    public String getPath()
    {
        return path;
    }
}
