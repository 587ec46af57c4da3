/*
 * Wraps an int category _id; PhraseModel compares instances by value.
 */
package com.veltara.data;

public class CategoryId
{
    private int value;

    public CategoryId(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
