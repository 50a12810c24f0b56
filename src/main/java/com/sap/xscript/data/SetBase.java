/*
 * Abstract base for typed sets that keep their items in an UntypedSet. The capacity constructor
 * selects an EmptySet when given Integer.MIN_VALUE and a new UntypedSet otherwise. clear, size and
 * toString delegate to that set, and getUntypedSet exposes it.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.EmptySet;
import com.sap.xscript.core.UntypedSet;

public abstract class SetBase {

    private UntypedSet my_set;

    protected SetBase() {
        super();
    }

    public SetBase(int capacity) {
        setMy_set(((capacity == -2147483648) ? new EmptySet()
                : new UntypedSet(capacity)));
    }

    public void clear() {
        getMy_set().clear();
    }

    private UntypedSet getMy_set() {
        return my_set;
    }

    public UntypedSet getUntypedSet() {
        return getMy_set();
    }

    private void setMy_set(UntypedSet value) {
        my_set = value;
    }

    public int size() {
        return getMy_set().size();
    }

    @Override
	public String toString() {
        return getMy_set().toString();
    }
}
