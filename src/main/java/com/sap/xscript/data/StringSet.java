/*
 * Keeps a set of strings by wrapping each in a StringValue before adding, deleting or testing
 * membership on the untyped set from SetBase, so lookups depend on StringValue equality and
 * hashing by text. values copies the members into a new StringList sized from size().
 */
package com.sap.xscript.data;

public class StringSet extends SetBase {
    public StringSet() {
        this(16);
    }

    public StringSet(int capacity) {
        super(capacity);
    }

    public StringSet add(final String value) {
        getUntypedSet().add(StringValue.of(value));
        return this;
    }

    public boolean delete(final String value) {
        return getUntypedSet().delete(StringValue.of(value));
    }

    public static StringSet getEmpty() {
        return StringSet.empty_;
    }

    public boolean has(final String value) {
        return getUntypedSet().has(StringValue.of(value));
    }

    public StringList values() {
        final StringList result = new StringList(size());
        getUntypedSet().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static StringSet empty_ = new StringSet(Integer.MIN_VALUE);
}
