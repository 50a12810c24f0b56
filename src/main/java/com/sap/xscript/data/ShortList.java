/*
 * Typed list of short values over the untyped list held by ListBase. Each short is stored boxed as
 * a ShortValue and unwrapped with ShortValue.getShort, which checks the type before casting.
 * Mutators such as reverse and sort change this list in place and return it for chaining. from and
 * share keep only ShortValue items from another list, and iteration goes through a
 * GenericList.OfShort view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ShortList extends ListBase implements Iterable<Short> {

    public ShortList() {
        this(4);
    }

    public ShortList(int capacity) {
        super(capacity);
    }

    /**
     * Wraps the short with ShortValue.of, so each add stores a new ShortValue object.
     */
    public ShortList add(short item) {
        getUntypedList().add(com.sap.xscript.data.ShortValue.of(item));
        return this;
    }

    public ShortList addAll(ShortList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public ShortList copy() {
        return slice(0);
    }

    public short first() {
        return com.sap.xscript.data.ShortValue.getShort(getUntypedList()
                .first());
    }

    /**
     * Keeps only ShortValue items, so a source holding [ShortValue 3, "x", ShortValue 9] yields
     * [3, 9]; null fails instanceof and is dropped.
     */
    public static ShortList from(ListBase source) {
        ShortList result = new ShortList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; ++index) {
            Object item = list.get(index);
            if (item instanceof ShortValue) {
                short typedItem = com.sap.xscript.data.ShortValue
                        .getShort(NullableObject.getValue(item));
                result.add(typedItem);
            }
        }

        return result;
    }

    public short get(int index) {
        return com.sap.xscript.data.ShortValue.getShort(getUntypedList().get(
                index));
    }

    public static ShortList getEmpty() {
        return empty_;
    }

    public boolean includes(short item) {
        return indexOf(item) != -1;
    }

    public int indexOf(short item) {
        return indexOf(item, 0);
    }

    /**
     * ShortValue.of builds a new object for every search, so stored items can only match by value
     * comparison, never by identity.
     */
    public int indexOf(short item, int start) {
        return getUntypedList().indexOf(
                com.sap.xscript.data.ShortValue.of(item), start);
    }

    public void insert(int index, short item) {
        getUntypedList()
                .insert(index, com.sap.xscript.data.ShortValue.of(item));
    }

    public void insertAll(int index, ShortList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
	public Iterator<Short> iterator() {
        return toGeneric().iterator();
    }

    public short last() {
        return com.sap.xscript.data.ShortValue.getShort(getUntypedList()
                .last());
    }

    public int lastIndexOf(short item) {
        // Passes Integer.MAX_VALUE as the start, the largest int.
        return lastIndexOf(item, 2147483647);
    }

    public int lastIndexOf(short item, int start) {
        return getUntypedList().lastIndexOf(
                com.sap.xscript.data.ShortValue.of(item), start);
    }

    public short pop() {
        return com.sap.xscript.data.ShortValue.getShort(getUntypedList().pop());
    }

    public int push(short item) {
        return getUntypedList().push(com.sap.xscript.data.ShortValue.of(item));
    }

    public ShortList reverse() {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, short item) {
        getUntypedList()
                .set(index, com.sap.xscript.data.ShortValue.of(item));
    }

    /**
     * Builds the filtered copy first, then calls shareWith with the source list.
     */
    public static ShortList share(ListBase list) {
        ShortList result = from(list);
        result.shareWith(list);
        return result;
    }

    public short shift() {
        return com.sap.xscript.data.ShortValue.getShort(getUntypedList()
                .shift());
    }

    public ShortList slice(int start) {
        return slice(start, 2147483647);
    }

    /**
     * Items from start to end are added to a new list given capacity end - start, e.g. slice(1, 4)
     * asks for 3.
     */
    public ShortList slice(int start, int end) {
        ShortList result = new ShortList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public ShortList sort() {
        getUntypedList().sort();
        return this;
    }

    /**
     * Each call creates a new GenericList.OfShort view, so iterator() builds a fresh one each
     * time.
     */
    public List<Short> toGeneric() {
        return new GenericList.OfShort(this);
    }

    public int unshift(short item) {
        return getUntypedList().unshift(
                com.sap.xscript.data.ShortValue.of(item));
    }

    /**
     * Integer.MIN_VALUE is passed as the capacity, and getEmpty returns this single shared
     * instance.
     */
    private static ShortList empty_ = new ShortList(-2147483648);
}
