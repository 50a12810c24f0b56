/*
 * Typed set of ComplexValue items that hands each operation to the untyped set from SetBase;
 * values copies the members into a new ComplexValueList presized to the current size.
 */
package com.sap.xscript.data;

public class ComplexValueSet extends SetBase {
    
    public ComplexValueSet() {
        this(16);
    }
    
    public ComplexValueSet(int capacity) {
        super(capacity);
    }
    
    public ComplexValueSet add(ComplexValue value) {
        getUntypedSet().add(value);
        return this;
    }
    
    public boolean delete(ComplexValue value) {
        return getUntypedSet().delete(value);
    }
    
    /**
     * Returns one shared instance on every call, so adding to it affects all callers.
     */
    public static ComplexValueSet getEmpty() {
        return ComplexValueSet.empty_;
    }
    
    public boolean has(ComplexValue value) {
        return getUntypedSet().has(value);
    }
    
    public ComplexValueList values() {
        ComplexValueList r = new ComplexValueList(this.size());
        getUntypedSet().copyValuesTo(r.getUntypedList());
        return r;
    }
    
    private static ComplexValueSet empty_ = new ComplexValueSet(Integer.MIN_VALUE);
}
