/*
 * Typed list of PointCoordinates over the untyped list held by ListBase. Reads unwrap each slot
 * with NullableObject.getValue and then cast, while writes pass items straight through. Mutators
 * such as reverse and sort change this list and return it for chaining, whereas copy and slice
 * build a new list, and from and share build one out of any ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class CurveCoordinates extends ListBase implements Iterable<com.sap.xscript.data.PointCoordinates> {
    
    public CurveCoordinates() {
        this(4);
    }
    
    public CurveCoordinates(int capacity) {
        super(capacity);
    }
    
    public CurveCoordinates add(PointCoordinates item) {
        getUntypedList().add(item);
        return this;
    }
    
    public CurveCoordinates addAll(CurveCoordinates list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }
    
    public CurveCoordinates copy() {
        return this.slice(0);
    }
    
    public PointCoordinates first() {
        return (PointCoordinates) NullableObject.getValue(getUntypedList().first());
    }
    
    /**
     * Keeps only items that are PointCoordinates instances, in their order; null slots fail the
     * instanceof test and are dropped too, so a source of 5 items holding 2 other objects yields 3
     * points.
     */
    public static CurveCoordinates from(ListBase param_list) {
        CurveCoordinates result = new CurveCoordinates();
        UntypedList list = param_list.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index = index + 1) {
            Object item = list.get(index);
            if (item instanceof PointCoordinates) {
                PointCoordinates i = (PointCoordinates) NullableObject.getValue(item);
                result.add(i);
            }
            
        }
        
        return result;
    }
    
    public PointCoordinates get(int index) {
        return (PointCoordinates) NullableObject.getValue(getUntypedList().get(index));
    }
    
    /**
     * Shared instance, the same object on every call.
     */
    public static CurveCoordinates getEmpty() {
        return CurveCoordinates.empty_;
    }
    
    /**
     * True when the search from position 0 gives anything other than -1.
     */
    public boolean includes(PointCoordinates item) {
        return this.indexOf(item) != -1;
    }
    
    public int indexOf(PointCoordinates item) {
        return this.indexOf(item, 0);
    }
    
    public int indexOf(PointCoordinates item, int start) {
        return getUntypedList().indexOf(item, start);
    }
    
    public void insert(int index, PointCoordinates item) {
        getUntypedList().insert(index, item);
    }
    
    public void insertAll(int index, CurveCoordinates list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    /**
     * Each call wraps the list in a fresh GenericList view and iterates that.
     */
    @Override
    public Iterator<PointCoordinates> iterator() {
        return this.toGeneric().iterator();
    }
    
    public PointCoordinates last() {
        return (PointCoordinates) NullableObject.getValue(getUntypedList().last());
    }
    
    public int lastIndexOf(PointCoordinates item) {
        // Uses Integer.MAX_VALUE as the start position, the opposite end from the 0 that
        // indexOf(item) uses.
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public int lastIndexOf(PointCoordinates item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    
    public PointCoordinates pop() {
        return (PointCoordinates) NullableObject.getValue(getUntypedList().pop());
    }
    
    public int push(PointCoordinates item) {
        return getUntypedList().push(item);
    }
    
    public CurveCoordinates reverse() {
        getUntypedList().reverse();
        return this;
    }
    
    public void set(int index, PointCoordinates item) {
        getUntypedList().set(index, item);
    }
    
    /**
     * Filters first through from, then calls shareWith on the source list; the result holds only
     * the PointCoordinates items found at that moment.
     */
    public static CurveCoordinates share(ListBase list) {
        CurveCoordinates result = CurveCoordinates.from(list);
        result.shareWith(list);
        return result;
    }
    
    public PointCoordinates shift() {
        return (PointCoordinates) NullableObject.getValue(getUntypedList().shift());
    }
    
    public CurveCoordinates slice(int start) {
        // Passes Integer.MAX_VALUE as the end; copy calls this with start 0.
        return this.slice(start, Integer.MAX_VALUE);
    }
    
    public CurveCoordinates slice(int start, int end) {
        // The capacity is end minus start, so slice(2, 5) presizes for 3 items before addRange
        // takes that range from this list.
        CurveCoordinates result = new CurveCoordinates(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }
    
    public CurveCoordinates sort() {
        // Sorts in place and returns this list, not a copy.
        getUntypedList().sort();
        return this;
    }
    
    public List<PointCoordinates> toGeneric() {
        return new GenericList<PointCoordinates>(this);
    }
    
    public int unshift(PointCoordinates item) {
        return getUntypedList().unshift(item);
    }
    
    private static CurveCoordinates empty_ = new CurveCoordinates(Integer.MIN_VALUE);
}
