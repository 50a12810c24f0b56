package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a strongly typed dynamic list of {@link EntityContainer} instances. The EntityContainerList class provides a set of
 * methods and properties to facilitate construction and access to a JavaScript List object.
 * 
 */
public class EntityContainerList extends ListBase implements Iterable<EntityContainer> {
    /**
     * Represents a JavaScript List object that contains no elements.
     */
    public static EntityContainerList getEmpty() {
        // Every caller gets the same instance, so anything added through it is seen by all other
        // callers of getEmpty.
        return empty_;
    }

    /**
     * Constructs a new instance of the {@link EntityContainerList} class that is empty and has the default initial capacity.
     */
    public EntityContainerList() {
        // The default capacity is 4; the list still grows past it as items are added.
        this(4);
    }

    /**
     * Constructs a new instance of the {@link EntityContainerList} class that is empty and has the specified initial capacity.
     * 
     * @param capacity
     *            The number of elements that the new list can initially store.
     */
    public EntityContainerList(int capacity) {
        super(capacity);
    }

    /**
     * Adds an item to the {@link EntityContainerList}.
     * 
     * @param item
     *            The item to add to the {@link EntityContainerList}. The value can't be null.
     * @return The {@link EntityContainerList} with the added item.
     */
    public EntityContainerList add(EntityContainer item) {
        // The item is stored as it is, with no boxing and no null check in this method.
        getUntypedList().add(item);
        return this;
    }

    /**
     * Adds the elements of the specified collection to the end of the {@link EntityContainerList}.
     * 
     * @param list
     *            The collection whose elements should be added to the end of the {@link EntityContainerList}.
     * 
     * @return The {@link EntityContainerList} with the added items.
     */
    public EntityContainerList addAll(EntityContainerList list) {
        // The source's elements are appended after the current ones; passing this list as its own
        // argument appends it to itself.
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Creates a shallow copy of the {@link EntityContainerList}.
     * 
     * @return The shallow copy of the {@link EntityContainerList}.
     */
    public EntityContainerList copy() {
        // The copy runs from index 0 to Integer.MAX_VALUE, so it covers every element. The
        // containers themselves are shared with this list, not copied.
        return slice(0);
    }

    /**
     * Gets the first element of the {@link EntityContainerList}.
     */
    public EntityContainer first() {
        // The stored element is unwrapped with NullableObject.getValue and then cast.
        return (EntityContainer) NullableObject.getValue(getUntypedList().first());
    }

    /**
     * Creates a new {@link EntityContainerList} from an existing EntityContainerList as parameter. The exsiting list gets cloned.
     */
    public static EntityContainerList from(ListBase source) {
        EntityContainerList result = new EntityContainerList();
        UntypedList list = source.getUntypedList();
        int count = list.length();
        for (int index = 0; index < count; index++) {
            Object item = list.get(index);
            // Only elements that are EntityContainer instances are copied. Null entries fail
            // instanceof and are dropped too, so the result can be shorter than the source.
            if (item instanceof EntityContainer) {
                EntityContainer container = (EntityContainer) NullableObject.getValue(item);
                result.add(container);
            }
        }
        return result;
    }

    /**
     * Gets the item at the specified index of the {@link EntityContainerList}.
     * 
     * @param index
     *            The zero-based index of the item to get out of the {@link EntityContainerList}.
     * @return The item at the specified index of the {@link EntityContainerList}.
     */
    public EntityContainer get(int index) {
        return (EntityContainer) NullableObject.getValue(getUntypedList().get(index));
    }

    /**
     * Determines whether an element is in the {@link EntityContainerList}.
     * 
     * @param item
     *            The item to locate in the {@link EntityContainerList}.
     * @return The returnvalue is true if item is found in the {@link EntityContainerList}; otherwise, false.
     */
    public boolean includes(EntityContainer item) {
        return indexOf(item) != -1;
    }

    /**
     * Searches for the specified item and returns the zero-based index of the first occurrence within the entire {@link EntityContainerList}.
     * 
     * @param item
     *            The item to locate in the {@link EntityContainerList}.
     * @return The zero-based index of the first occurrence of item within the entire {@link EntityContainerList}, if found; otherwise, -1.
     */
    public int indexOf(EntityContainer item) {
        return indexOf(item, 0);
    }

    /**
     * Searches for the specified item and returns the zero-based index of the first occurrence within the range of elements in the {@link EntityContainerList} that extends from the specified index to the count.
     * 
     * @param item
     *            The item to locate in the {@link EntityContainerList}.
     * @param start
     *            The zero-based starting index of the search.
     * @return The zero-based index of the first occurrence of item within the range of elements in the {@link EntityContainerList} that extends from index to the last element, if found; otherwise, -1.
     */
    public int indexOf(EntityContainer item, int start) {
        // The item is passed without wrapping, so matching uses whatever equality the untyped list
        // applies to EntityContainer, which does not override equals here.
        return getUntypedList().indexOf(item, start);
    }

    /**
     * Inserts an element into the {@link EntityContainerList} at the specified index.
     * 
     * @param index
     *            The zero-based index at which item should be inserted.
     * @param item
     *            The item to insert into the {@link EntityContainerList}.
     */
    public void insert(int index, EntityContainer item) {
        getUntypedList().insert(index, item);
    }

    /**
     * Inserts the elements of a collection into the {@link EntityContainerList} at the specified index.
     * 
     * @param index
     *            The zero-based index at which the new elements should be inserted.
     * @param list
     *            The collection whose elements should be inserted into the {@link EntityContainerList}.
     */
    public void insertAll(int index, EntityContainerList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    /**
     * Returns an enumerator that iterates through the {@link EntityContainerList}.
     * 
     * @return An enumerator that can be used to iterate through the {@link EntityContainerList}.
     */
    public Iterator<EntityContainer> iterator() {
        // Iteration goes through a new GenericList view each time iterator is called.
        return toGeneric().iterator();
    }

    /**
     * Gets the last element of the {@link EntityContainerList}.
     */
    public EntityContainer last() {
        return (EntityContainer) NullableObject.getValue(getUntypedList().last());
    }

    /**
     * Searches for the specified item and returns the zero-based index of the last occurrence within the entire {@link EntityContainerList}.
     * 
     * @param item
     *            The object to locate in the {@link EntityContainerList}.
     * @return The zero-based index of the last occurrence of item within the entire the {@link EntityContainerList}, if found; otherwise, -1.
     */
    public int lastIndexOf(EntityContainer item) {
        // Integer.MAX_VALUE as start makes the backward search begin at the end of the list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    /**
     * Searches for the specified item and returns the zero-based index of the last occurrence within the range of elements in the {@link EntityContainerList} that extends from the first element to the specified index.
     * 
     * @param item
     *            The item to locate in the {@link EntityContainerList}.
     * @param start
     *            The zero-based starting index of the backward search.
     * @return The zero-based index of the last occurrence of item within the range of elements in the {@link EntityContainerList} that extends from the first element to index, if found; otherwise, –1.
     */
    public int lastIndexOf(EntityContainer item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Removes the last item from the {@link EntityContainerList}.
     */
    public EntityContainer pop() {
        return (EntityContainer) NullableObject.getValue(getUntypedList().pop());
    }

    /**
     * Appends items at the end of the {@link EntityContainerList}.
     * 
     * @param item
     *            The item to add to the {@link EntityContainerList}. The value can't be null.
     * @return The new length of the {@link EntityContainerList}.
     */
    public int push(EntityContainer item) {
        return getUntypedList().push(item);
    }

    /**
     * Reverses the order of the {@link EntityContainerList}.
     */
    public EntityContainerList reverse() {
        getUntypedList().reverse();
        return this;
    }

    /**
     * Sets the item at the specified index of the {@link EntityContainerList}.
     * 
     * @param index
     *            The zero-based index of the item to set in the {@link EntityContainerList}.
     * @param item
     *            The item to set for the specified index of the {@link EntityContainerList}.
     */
    public void set(int index, EntityContainer item) {
        getUntypedList().set(index, item);
    }

    /**
     * Creates a new {@link EntityContainerList} from an existing EntityContainerList as parameter. The returned list reflects changes to the original one.
     */
    public static EntityContainerList share(ListBase list) {
        // share first filters the source through from, then links the result with shareWith.
        EntityContainerList result = from(list);
        result.shareWith(list);
        return result;
    }

    /**
     * Removes the first item from the {@link EntityContainerList}.
     */
    public EntityContainer shift() {
        return (EntityContainer) NullableObject.getValue(getUntypedList().shift());
    }

    /**
     * Returns a shallow copy of a range of elements in the {@link EntityContainerList}.
     * 
     * @param start
     *            The zero-based starting index of the range of elements to copy.
     * @return A shallow copy of a range of elements.
     */
    public EntityContainerList slice(int start) {
        // Integer.MAX_VALUE as end means up to the last element.
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Returns a shallow copy of a range of elements in the {@link EntityContainerList}.
     * 
     * @param start
     *            The zero-based starting index of the range of elements to copy.
     * @param end
     *            The zero-based ending index of the range of elements to copy.
     * @return A shallow copy of a range of elements.
     */
    public EntityContainerList slice(int start, int end) {
        // The initial capacity is end - start; for slice(start) this is Integer.MAX_VALUE - start,
        // and a negative number when end is less than start.
        EntityContainerList result = new EntityContainerList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    /**
     * Sorts the elements in the {@link EntityContainerList}.
     */
    public EntityContainerList sort() {
        // The order depends on how the untyped list compares EntityContainer objects.
        getUntypedList().sort();
        return this;
    }

    /**
     * Gets a {@link GenericList} instance from EntityContainer items of the {@link EntityContainerList}.
     */
    public List<EntityContainer> toGeneric() {
        return new GenericList<EntityContainer>(this);
    }

    /**
     * Adds at least one element to the beginning of the {@link EntityContainerList}.
     * 
     * @param item
     *            The item to add to the {@link EntityContainerList}. The value can't be null.
     * @return The new length of the {@link EntityContainerList}.
     */
    public int unshift(EntityContainer item) {
        return getUntypedList().unshift(item);
    }

    /**
     * The shared empty list is built with Integer.MIN_VALUE as its capacity, unlike any list a
     * caller can ask for; that value is handed to ListBase as it stands.
     */
    private static EntityContainerList empty_ = new EntityContainerList(Integer.MIN_VALUE);
}
