/*
 * Holder of one int that starts at zero and is read and replaced by value.
 */
package com.sap.xscript.core;

/**
 * A mutable int, e.g. a thread's indent level.
 */
public class IntCounter
{
    private int count_;

    public int getCount()
    {
        return count_;
    }

    public void setCount(int value)
    {
        count_ = value;
    }
}
