/*
 * A list of BigDecimal values kept as DecimalValue objects in the UntypedList that ListBase holds.
 * Items are wrapped with DecimalValue.of on the way in. On the way out they are unwrapped with
 * DecimalValue.getDecimal, which checks each element's type, and searches look for a fresh wrapper
 * of the item. add, addAll, reverse and sort return this for chaining, and iteration runs through
 * a GenericList.OfDecimal view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public
class DecimalList extends ListBase implements Iterable<BigDecimal> {
    /**
     * Starts with room for 4 items.
     */
    public DecimalList() {
        this(4);
    }

    public DecimalList(int capacity) {
        super(capacity);
    }

    public DecimalList add(BigDecimal item) {
        this.getUntypedList().add(DecimalValue.of(item));
        return this;
    }

    public DecimalList addAll(DecimalList list) {
        this.getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Builds a new list, through slice, holding every element from index 0 on.
     */
    public DecimalList copy() {
        return this.slice(0);
    }

    public BigDecimal first() {
        return DecimalValue.getDecimal(this.getUntypedList().first());
    }

    /**
     * Keeps only the DecimalValue elements of source and skips any other kind: a source holding
     * decimal 1, a string and decimal 2 yields [1, 2]. The source is not changed.
     */
    public static DecimalList from(ListBase source) {
        DecimalList result = new DecimalList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; ++index) {
            Object item = list.get(index);
            if (item instanceof DecimalValue) {
                BigDecimal decimal = DecimalValue.getDecimal(NullableObject.getValue(item));
                result.add(decimal);
            }
        }
        return result;
    }

    public BigDecimal get(int index) {
        return DecimalValue.getDecimal(this.getUntypedList().get(index));
    }

    public static DecimalList getEmpty() {
        return empty_;
    }

    public boolean includes(BigDecimal item) {
        return (this.indexOf(item) != -1);
    }

    public int indexOf(BigDecimal item) {
        return this.indexOf(item, 0);
    }

    public int indexOf(BigDecimal item, int start) {
        return this.getUntypedList().indexOf(DecimalValue.of(item), start);
    }

    public void insert(int index, BigDecimal item) {
        this.getUntypedList().insert(index, DecimalValue.of(item));
    }

    public void insertAll(int index, DecimalList list) {
        this.getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Builds a new generic view on each call and iterates over that view.
     */
    public Iterator<BigDecimal> iterator() {
        return this.toGeneric().iterator();
    }

    public BigDecimal last() {
        return DecimalValue.getDecimal(this.getUntypedList().last());
    }

    public int lastIndexOf(BigDecimal item) {
        return this.lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(BigDecimal item, int start) {
        return this.getUntypedList().lastIndexOf(DecimalValue.of(item), start);
    }

    public BigDecimal pop() {
        return DecimalValue.getDecimal(this.getUntypedList().pop());
    }

    public int push(BigDecimal item) {
        return this.getUntypedList().push(DecimalValue.of(item));
    }

    public DecimalList reverse() {
        this.getUntypedList().reverse();
        return this;
    }

    public void set(int index, BigDecimal item) {
        this.getUntypedList().set(index, DecimalValue.of(item));
    }

    /**
     * Filters like from, then calls shareWith to tie the result to the source list.
     */
    public static DecimalList share(ListBase list) {
        DecimalList result = DecimalList.from(list);
        result.shareWith(list);
        return result;
    }

    public BigDecimal shift() {
        return DecimalValue.getDecimal(this.getUntypedList().shift());
    }

    /**
     * Using Integer.MAX_VALUE as end asks for every element from start on.
     */
    public DecimalList slice(int start) {
        return this.slice(start, Integer.MAX_VALUE);
    }

    /**
     * The capacity passed is end - start, so slice(2, 6) asks for 4.
     */
    public DecimalList slice(int start, int end) {
        int length = (end - start);
        DecimalList result = new DecimalList(length);
        UntypedList list = result.getUntypedList();
        list.addRange(this.getUntypedList(), start, end);
        return result;
    }

    public DecimalList sort() {
        this.getUntypedList().sort();
        return this;
    }

    public List<BigDecimal> toGeneric() {
        return new GenericList.OfDecimal(this);
    }

    public int unshift(BigDecimal item) {
        return this.getUntypedList().unshift(DecimalValue.of(item));
    }

    /**
     * Every getEmpty call returns this same object, so all callers share it.
     */
    private static DecimalList empty_;

    static {
        empty_ = new DecimalList(Integer.MIN_VALUE);
    }
}
