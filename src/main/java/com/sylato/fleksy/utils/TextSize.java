/*
 * Three text size levels, each holding one mutable string shared by all code using that constant.
 */
package com.sylato.fleksy.utils;

public enum TextSize
{
    NORMAL, SMALL, TINY;

    private String value;

    public final String getValue()
    {
        return this.value;
    }

    public final void setValue(final String value)
    {
        this.value = value;
    }
}
