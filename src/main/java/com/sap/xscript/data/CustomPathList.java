/*
 * Typed list of CustomPath items over the untyped list held by ListBase. Reads unwrap each slot
 * with NullableObject.getValue before the cast, and writes store the item as given. reverse and
 * sort work in place and return this list, while copy and slice return a new list, and from and
 * share turn any ListBase into a CustomPathList.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class CustomPathList extends ListBase implements Iterable<com.sap.xscript.data.CustomPath> {
    
    public CustomPathList() {
        this(4);
    }
    
    public CustomPathList(int capacity) {
        super(capacity);
    }
    
    public CustomPathList add(CustomPath item) {
        getUntypedList().add(item);
        return this;
    }
    
    public CustomPathList addAll(CustomPathList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }
    
    public CustomPathList copy() {
        return this.slice(0);
    }
    
    public CustomPath first() {
        return (CustomPath) NullableObject.getValue(getUntypedList().first());
    }
    
    /**
     * Walks the source in order and keeps only CustomPath instances; nulls and other objects fail
     * the instanceof test, so 4 slots holding 1 other object give a list of 3.
     */
    public static CustomPathList from(ListBase param_list) {
        CustomPathList result = new CustomPathList();
        UntypedList list = param_list.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index = index + 1) {
            Object item = list.get(index);
            if (item instanceof CustomPath) {
                CustomPath i = (CustomPath) NullableObject.getValue(item);
                result.add(i);
            }
            
        }
        
        return result;
    }
    
    public CustomPath get(int index) {
        return (CustomPath) NullableObject.getValue(getUntypedList().get(index));
    }
    
    /**
     * Shared instance, the same object on every call.
     */
    public static CustomPathList getEmpty() {
        return CustomPathList.empty_;
    }
    
    /**
     * True when indexOf from position 0 gives anything but -1.
     */
    public boolean includes(CustomPath item) {
        return this.indexOf(item) != -1;
    }
    
    public int indexOf(CustomPath item) {
        return this.indexOf(item, 0);
    }
    
    public int indexOf(CustomPath item, int start) {
        return getUntypedList().indexOf(item, start);
    }
    
    public void insert(int index, CustomPath item) {
        getUntypedList().insert(index, item);
    }
    
    public void insertAll(int index, CustomPathList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }
    
    /**
     * Every call builds a new GenericList view and returns its iterator.
     */
    @Override
    public Iterator<CustomPath> iterator() {
        return this.toGeneric().iterator();
    }
    
    public CustomPath last() {
        return (CustomPath) NullableObject.getValue(getUntypedList().last());
    }
    
    /**
     * Starts at Integer.MAX_VALUE, the far end from the 0 used by indexOf(item).
     */
    public int lastIndexOf(CustomPath item) {
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }
    
    public int lastIndexOf(CustomPath item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }
    
    public CustomPath pop() {
        return (CustomPath) NullableObject.getValue(getUntypedList().pop());
    }
    
    public int push(CustomPath item) {
        return getUntypedList().push(item);
    }
    
    public CustomPathList reverse() {
        getUntypedList().reverse();
        return this;
    }
    
    public void set(int index, CustomPath item) {
        getUntypedList().set(index, item);
    }
    
    /**
     * Builds the filtered list through from, then calls shareWith with the source; only the
     * CustomPath items present at that moment are included.
     */
    public static CustomPathList share(ListBase list) {
        CustomPathList result = CustomPathList.from(list);
        result.shareWith(list);
        return result;
    }
    
    public CustomPath shift() {
        return (CustomPath) NullableObject.getValue(getUntypedList().shift());
    }
    
    /**
     * Uses Integer.MAX_VALUE as the end; copy calls this with start 0.
     */
    public CustomPathList slice(int start) {
        return this.slice(start, Integer.MAX_VALUE);
    }
    
    public CustomPathList slice(int start, int end) {
        // Presizes to end minus start, so slice(1, 4) reserves room for 3 items before addRange
        // takes that range.
        CustomPathList result = new CustomPathList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }
    
    public CustomPathList sort() {
        // Sorts this list in place and returns it, not a copy.
        getUntypedList().sort();
        return this;
    }
    
    public List<CustomPath> toGeneric() {
        return new GenericList<CustomPath>(this);
    }
    
    public int unshift(CustomPath item) {
        return getUntypedList().unshift(item);
    }
    
    private static CustomPathList empty_ = new CustomPathList(Integer.MIN_VALUE);
}
