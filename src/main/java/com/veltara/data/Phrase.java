package com.veltara.data;

/**
 * One row of the phrase table: its `_id` and its severity level (1 to 5).
 */
public class Phrase
{
    private int id;
    private int severity;

    public Phrase(int id, int severity)
    {
        this.id = id;
        this.severity = severity;
    }

    public int getId()
    {
        return id;
    }

    public int getSeverity()
    {
        return severity;
    }
}
