package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a strongly typed dynamic list of {@link DoubleValue} instances. The DoubleList class provides a set of
 * methods and properties to facilitate construction and access to a JavaScript List object.
 * 
 */
public class DoubleList extends ListBase implements Iterable<Double> {
    /**
     * Represents a JavaScript List object that contains no elements.
     */
    public static DoubleList getEmpty() {
        // Every caller gets the same instance, so anything added through it is seen by all other
        // callers of getEmpty.
        return empty_;
    }

    /**
     * Constructs a new instance of the {@link DoubleList} class that is empty and has the default initial capacity.
     */
    public DoubleList() {
        // The default capacity is 4; the list still grows past it as items are added.
        this(4);
    }

    /**
     * Constructs a new instance of the {@link DoubleList} class that is empty and has the specified initial capacity.
     * 
     * @param capacity
     *            The number of elements that the new list can initially store.
     */
    public DoubleList(int capacity) {
        super(capacity);
    }

    /**
     * Adds an item to the {@link DoubleList}.
     * 
     * @param item
     *            The item to add to the {@link DoubleList}. The value can't be null.
     * @return The {@link DoubleList} with the added item.
     */
    public DoubleList add(double item) {
        // Each double is boxed into a new DoubleValue before storing, so the untyped list only
        // ever holds DoubleValue objects when filled through this class.
        getUntypedList().add(DoubleValue.of(item));
        return this;
    }

    /**
     * Adds the elements of the specified collection to the end of the {@link DoubleList}.
     * 
     * @param list
     *            The collection whose elements should be added to the end of the {@link DoubleList}.
     * 
     * @return The {@link DoubleList} with the added items.
     */
    public DoubleList addAll(DoubleList list) {
        // The source's elements are appended after the current ones; passing this list as its own
        // argument appends it to itself.
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Creates a shallow copy of the {@link DoubleList}.
     * 
     * @return The shallow copy of the {@link DoubleList}.
     */
    public DoubleList copy() {
        // The copy starts at index 0 and runs to Integer.MAX_VALUE, so it covers every element as
        // addRange reads that end.
        return slice(0);
    }

    /**
     * Gets the first element of the {@link DoubleList}.
     */
    public double first() {
        return DoubleValue.getDouble(getUntypedList().first());
    }

    /**
     * Creates a new {@link DoubleList} from an existing DoubleList as parameter. The exsiting list gets cloned.
     */
    public static DoubleList from(ListBase source) {
        // Only elements that are DoubleValue instances are copied; any other element of the source
        // is skipped, so the result can be shorter than the source and its indexes can differ.
        DoubleList result = new DoubleList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index++) {
            Object item = list.get(index);
            if (item instanceof DoubleValue) {
                // NullableObject.getValue unwraps the element before DoubleValue.getDouble reads
                // it.
                double value = DoubleValue.getDouble(NullableObject.getValue(item));
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Gets the item at the specified index of the {@link DoubleList}.
     * 
     * @param index
     *            The zero-based index of the item to get out of the {@link DoubleList}.
     * @return The item at the specified index of the {@link DoubleList}.
     */
    public double get(int index) {
        return DoubleValue.getDouble(getUntypedList().get(index));
    }

    /**
     * Determines whether an element is in the {@link DoubleList}.
     * 
     * @param item
     *            The item to locate in the {@link DoubleList}.
     * @return The returnvalue is true if item is found in the {@link DoubleList}; otherwise, false.
     */
    public boolean includes(double item) {
        return indexOf(item) != -1;
    }

    /**
     * Searches for the specified item and returns the zero-based index of the first occurrence within the entire {@link DoubleList}.
     * 
     * @param item
     *            The item to locate in the {@link DoubleList}.
     * @return The zero-based index of the first occurrence of item within the entire {@link DoubleList}, if found; otherwise, -1.
     */
    public int indexOf(double item) {
        return indexOf(item, 0);
    }

    /**
     * Searches for the specified item and returns the zero-based index of the first occurrence within the range of elements in the {@link DoubleList} that extends from the specified index to the count.
     * 
     * @param item
     *            The item to locate in the {@link DoubleList}.
     * @param start
     *            The zero-based starting index of the search.
     * @return The zero-based index of the first occurrence of item within the range of elements in the {@link DoubleList} that extends from index to the last element, if found; otherwise, -1.
     */
    public int indexOf(double item, int start) {
        // The search value is boxed into a fresh DoubleValue, so matching rests on the untyped
        // list comparing by value rather than by reference.
        return getUntypedList().indexOf(DoubleValue.of(item), start);
    }

    /**
     * Inserts an element into the {@link DoubleList} at the specified index.
     * 
     * @param index
     *            The zero-based index at which item should be inserted.
     * @param item
     *            The item to insert into the {@link DoubleList}.
     */
    public void insert(int index, double item) {
        getUntypedList().insert(index, DoubleValue.of(item));
    }

    /**
     * Inserts the elements of a collection into the {@link DoubleList} at the specified index.
     * 
     * @param index
     *            The zero-based index at which the new elements should be inserted.
     * @param list
     *            The collection whose elements should be inserted into the {@link DoubleList}.
     */
    public void insertAll(int index, DoubleList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Returns an enumerator that iterates through the {@link DoubleList}.
     * 
     * @return An enumerator that can be used to iterate through the {@link DoubleList}.
     */
    public Iterator<Double> iterator() {
        // Iteration goes through a new generic view each time, so each call to iterator builds a
        // fresh wrapper over this list.
        return toGeneric().iterator();
    }

    /**
     * Gets the last element of the {@link DoubleList}.
     */
    public double last() {
        return DoubleValue.getDouble(getUntypedList().last());
    }

    /**
     * Searches for the specified item and returns the zero-based index of the last occurrence within the entire {@link DoubleList}.
     * 
     * @param item
     *            The object to locate in the {@link DoubleList}.
     * @return The zero-based index of the last occurrence of item within the entire the {@link DoubleList}, if found; otherwise, -1.
     */
    public int lastIndexOf(double item) {
        // Integer.MAX_VALUE as start makes the backward search begin at the end of the list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    /**
     * Searches for the specified item and returns the zero-based index of the last occurrence within the range of elements in the {@link DoubleList} that extends from the first element to the specified index.
     * 
     * @param item
     *            The item to locate in the {@link DoubleList}.
     * @param start
     *            The zero-based starting index of the backward search.
     * @return The zero-based index of the last occurrence of item within the range of elements in the {@link DoubleList} that extends from the first element to index, if found; otherwise, –1.
     */
    public int lastIndexOf(double item, int start) {
        return getUntypedList().lastIndexOf(DoubleValue.of(item), start);
    }

    /**
     * Removes the last item from the {@link DoubleList}.
     */
    public double pop() {
        return DoubleValue.getDouble(getUntypedList().pop());
    }

    /**
     * Appends items at the end of the {@link DoubleList}.
     * 
     * @param item
     *            The item to add to the {@link DoubleList}. The value can't be null.
     * @return The new length of the {@link DoubleList}.
     */
    public int push(double item) {
        return getUntypedList().push(DoubleValue.of(item));
    }

    /**
     * Reverses the order of the {@link DoubleList}.
     */
    public DoubleList reverse() {
        getUntypedList().reverse();
        return this;
    }

    /**
     * Sets the item at the specified index of the {@link DoubleList}.
     * 
     * @param index
     *            The zero-based index of the item to set in the {@link DoubleList}.
     * @param item
     *            The item to set for the specified index of the {@link DoubleList}.
     */
    public void set(int index, double item) {
        getUntypedList().set(index, DoubleValue.of(item));
    }

    /**
     * Creates a new {@link DoubleList} from an existing DoubleList as parameter. The returned list reflects changes to the original one.
     */
    public static DoubleList share(ListBase list) {
        // share first copies the matching elements with from, then links the result to the source
        // with shareWith; the copy step still drops elements that are not DoubleValue.
        DoubleList result = from(list);
        result.shareWith(list);
        return result;
    }

    /**
     * Removes the first item from the {@link DoubleList}.
     */
    public double shift() {
        return DoubleValue.getDouble(getUntypedList().shift());
    }

    /**
     * Returns a shallow copy of a range of elements in the {@link DoubleList}.
     * 
     * @param start
     *            The zero-based starting index of the range of elements to copy.
     * @return A shallow copy of a range of elements.
     */
    public DoubleList slice(int start) {
        // Integer.MAX_VALUE as end means up to the last element.
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Returns a shallow copy of a range of elements in the {@link DoubleList}.
     * 
     * @param start
     *            The zero-based starting index of the range of elements to copy.
     * @param end
     *            The zero-based ending index of the range of elements to copy.
     * @return A shallow copy of a range of elements.
     */
    public DoubleList slice(int start, int end) {
        // The initial capacity is end - start; for slice(start) this is Integer.MAX_VALUE - start,
        // e.g. 2147483647 for start 0, and a negative number when end is less than start. The
        // capacity is passed to ListBase unchanged.
        DoubleList result = new DoubleList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    /**
     * Sorts the elements in the {@link DoubleList}.
     */
    public DoubleList sort() {
        // Ordering follows the untyped list's own sort of the DoubleValue elements.
        getUntypedList().sort();
        return this;
    }

    /**
     * Gets a {@link GenericList} instance from Double items of the {@link DoubleList}.
     */
    public List<Double> toGeneric() {
        // OfDouble is used here instead of the plain GenericList that the object lists use.
        return new GenericList.OfDouble(this);
    }

    /**
     * Adds at least one element to the beginning of the {@link DoubleList}.
     * 
     * @param item
     *            The item to add to the {@link DoubleList}. The value can't be null.
     * @return The new length of the {@link DoubleList}.
     */
    public int unshift(double item) {
        return getUntypedList().unshift(DoubleValue.of(item));
    }

    /**
     * The shared empty list is built with Integer.MIN_VALUE as its capacity, unlike any list a
     * caller can ask for; that value is handed to ListBase as it stands, so whatever ListBase does
     * with a negative capacity is what getEmpty returns.
     */
    private static DoubleList empty_ = new DoubleList(Integer.MIN_VALUE);
}
