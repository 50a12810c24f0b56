/*
 * Typed list of PropertyInfo objects over the untyped list held by ListBase. Each method delegates
 * to getUntypedList() and casts results back through NullableObject.getValue. Mutators such as
 * reverse and sort change this list in place and return it for chaining. from and share build a
 * new list from any ListBase by keeping only its PropertyInfo items. Iteration goes through a
 * GenericList view created on each call.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyInfoList extends ListBase implements
        Iterable<PropertyInfo> {

    public PropertyInfoList() {
        this(4);
    }

    public PropertyInfoList(int capacity) {
        super(capacity);
    }

    /**
     * Returns this so calls can be chained, unlike push, which returns the untyped list's result.
     */
    public PropertyInfoList add(PropertyInfo item) {
        getUntypedList().add(item);
        return this;
    }

    public PropertyInfoList addAll(PropertyInfoList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * A copy is a slice from index 0, so its items go into a newly constructed list rather than
     * this one.
     */
    public PropertyInfoList copy() {
        return slice(0);
    }

    public PropertyInfo first() {
        return ((PropertyInfo) (NullableObject.getValue(getUntypedList()
                .first())));
    }

    /**
     * Skips every item that is not a PropertyInfo, null included, since instanceof is false for
     * null: a source holding [p1, "x", null, p2] yields [p1, p2].
     */
    public static PropertyInfoList from(ListBase source) {
        PropertyInfoList result = new PropertyInfoList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; ++index) {
            Object item = list.get(index);
            if (item instanceof PropertyInfo) {
                PropertyInfo typedItem = ((PropertyInfo) (NullableObject
                        .getValue(item)));
                result.add(typedItem);
            }
        }

        return result;
    }

    public PropertyInfo get(int index) {
        return ((PropertyInfo) (NullableObject.getValue(getUntypedList()
                .get(index))));
    }

    public static PropertyInfoList getEmpty() {
        return empty_;
    }

    public boolean includes(PropertyInfo item) {
        // indexOf reports -1 for an absent item, so that value alone means not included.
        return indexOf(item) != -1;
    }

    public int indexOf(PropertyInfo item) {
        return indexOf(item, 0);
    }

    public int indexOf(PropertyInfo item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    public void insert(int index, PropertyInfo item) {
        getUntypedList().insert(index, item);
    }

    public void insertAll(int index, PropertyInfoList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
	public Iterator<PropertyInfo> iterator() {
        return toGeneric().iterator();
    }

    public PropertyInfo last() {
        return ((PropertyInfo) (NullableObject
                .getValue(getUntypedList().last())));
    }

    public int lastIndexOf(PropertyInfo item) {
        // Integer.MAX_VALUE, the largest int, is the start, so the search starts from the highest
        // possible position.
        return lastIndexOf(item, 2147483647);
    }

    public int lastIndexOf(PropertyInfo item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public PropertyInfo pop() {
        return ((PropertyInfo) (NullableObject.getValue(getUntypedList()
                .pop())));
    }

    public int push(PropertyInfo item) {
        return getUntypedList().push(item);
    }

    public PropertyInfoList reverse() {
        getUntypedList().reverse();
        return this;
    }

    public void set(int index, PropertyInfo item) {
        getUntypedList().set(index, item);
    }

    /**
     * First builds a filtered copy through from, then calls shareWith with the source; the order
     * matters because shareWith acts on the list from already returned.
     */
    public static PropertyInfoList share(ListBase list) {
        PropertyInfoList result = from(list);
        result.shareWith(list);
        return result;
    }

    public PropertyInfo shift() {
        return ((PropertyInfo) (NullableObject.getValue(getUntypedList()
                .shift())));
    }

    public PropertyInfoList slice(int start) {
        return slice(start, 2147483647);
    }

    /**
     * The end bound is exclusive of nothing here beyond what addRange applies; items in the range
     * are appended to a new list whose capacity is end - start, e.g. slice(2, 5) asks for capacity
     * 3.
     */
    public PropertyInfoList slice(int start, int end) {
        PropertyInfoList result = new PropertyInfoList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public PropertyInfoList sort() {
        getUntypedList().sort();
        return this;
    }

    /**
     * Each call wraps this list in a new GenericList, so iterator() builds a fresh view every
     * time.
     */
    public List<PropertyInfo> toGeneric() {
        return new GenericList<PropertyInfo>(this);
    }

    public int unshift(PropertyInfo item) {
        return getUntypedList().unshift(item);
    }

    /**
     * Integer.MIN_VALUE is passed as the capacity, the same value with which SetBase selects an
     * EmptySet; getEmpty hands this single shared instance to every caller.
     */
    private static PropertyInfoList empty_ = new PropertyInfoList(
            -2147483648);
}
