/*
 * Holds SimpleType items by passing most operations to the untyped list inherited from ListBase,
 * then unwrapping each element with NullableObject.getValue and casting it back to SimpleType on
 * read. Mutators such as add, addAll, reverse and sort return this so calls can be chained, while
 * copy and slice build new lists. The static from and share factories build a typed list from any
 * ListBase and keep only its SimpleType elements. Ordering by name comes from the single shared
 * SimpleTypeList_SortByName comparer.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class SimpleTypeList extends ListBase implements Iterable<SimpleType> {
    public SimpleTypeList() {
        this(4);
    }

    public SimpleTypeList(int capacity) {
        super(capacity);
    }

    public SimpleTypeList add(final SimpleType item) {
        getUntypedList().add(item);
        return this;
    }

    public SimpleTypeList addAll(final SimpleTypeList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    public SimpleTypeList copy() {
        // A copy is a slice from index 0 to Integer.MAX_VALUE, so it takes every element into a
        // new list.
        return slice(0);
    }

    public SimpleType first() {
        return (SimpleType)NullableObject.getValue(getUntypedList().first());
    }

    /**
     * Walks the source by index and keeps only elements whose runtime type is SimpleType; for
     * example [typeA, a StringValue, typeB] yields [typeA, typeB].
     */
    public static SimpleTypeList from(final ListBase source) {
        final SimpleTypeList result = new SimpleTypeList();
        final UntypedList list = source.getUntypedList();
        final int count = list.length();
        for (int index = 0; index < count; index++) {
            final Object item = list.get(index);
            if (item instanceof SimpleType) {
                final SimpleType typedItem = (SimpleType)NullableObject.getValue(item);
                result.add(typedItem);
            }
        }
        return result;
    }

    public SimpleType get(final int index) {
        return (SimpleType)NullableObject.getValue(getUntypedList().get(index));
    }

    @Override
    public Comparer getComparer() {
        // The same shared comparer instance is returned on each call rather than a new one.
        return SimpleTypeList_SortByName.getSingleton();
    }

    public static SimpleTypeList getEmpty() {
        return SimpleTypeList.empty_;
    }

    public boolean includes(final SimpleType item) {
        return indexOf(item) != -1;
    }

    public int indexOf(final SimpleType item) {
        return indexOf(item, 0);
    }

    public int indexOf(final SimpleType item, final int start) {
        return getUntypedList().indexOf(item, start);
    }

    public void insert(final int index, final SimpleType item) {
        getUntypedList().insert(index, item);
    }

    public void insertAll(final int index, final SimpleTypeList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<SimpleType> iterator() {
        return toGeneric().iterator();
    }

    public SimpleType last() {
        return (SimpleType)NullableObject.getValue(getUntypedList().last());
    }

    public int lastIndexOf(final SimpleType item) {
        // Passes Integer.MAX_VALUE, above any real index, as the start position for the search.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(final SimpleType item, final int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    public SimpleType pop() {
        return (SimpleType)NullableObject.getValue(getUntypedList().pop());
    }

    public int push(final SimpleType item) {
        return getUntypedList().push(item);
    }

    public SimpleTypeList reverse() {
        getUntypedList().reverse();
        return this;
    }

    public void set(final int index, final SimpleType item) {
        getUntypedList().set(index, item);
    }

    public static SimpleTypeList share(final ListBase list) {
        // Filters the source through from, then ties the result to the source with shareWith, so
        // the result starts with only the SimpleType elements present at this moment.
        final SimpleTypeList result = SimpleTypeList.from(list);
        result.shareWith(list);
        return result;
    }

    public SimpleType shift() {
        return (SimpleType)NullableObject.getValue(getUntypedList().shift());
    }

    public SimpleTypeList slice(final int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public SimpleTypeList slice(final int start, final int end) {
        // Sizes the new list from end - start before copying that range of elements from this
        // list.
        final SimpleTypeList result = new SimpleTypeList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public SimpleTypeList sort() {
        getUntypedList().sort();
        return this;
    }

    public List<SimpleType> toGeneric() {
        return new GenericList<SimpleType>(this);
    }

    public int unshift(final SimpleType item) {
        return getUntypedList().unshift(item);
    }

    /**
     * Shared instance handed out by getEmpty; every caller gets the same object.
     */
    private static SimpleTypeList empty_ = new SimpleTypeList(Integer.MIN_VALUE);
}
