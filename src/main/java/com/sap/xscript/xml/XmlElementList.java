package com.sap.xscript.xml;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.GenericList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/**
 * Used to represent a list of XML elements.
 */
public class XmlElementList extends ListBase implements Iterable<XmlElement> {

    /**
     * Creates a new instance of XmlElementList with a default capacity.
     */
    public XmlElementList() {
        // The default initial capacity is 4; the list can still grow past it.
        this(4);
    }

    /**
     * Creates a new instance of XmlElementList with a predefined capacity.
     *
     * @param capacity initial list capacity
     */
    public XmlElementList(int capacity) {
        super(capacity);
    }

    /**
     * Appends an XmlElement object as a last element of this list.
     *
     * @param item an object to append
     * @return the same list for convenience,
     *   to make the {@code add(e1).add(e2)... } usage possible
     */
    public XmlElementList add(XmlElement item) {
        getUntypedList().add(item);
        return this;
    }

    /**
     * Appends all elements from another XmlElementList object to this list.
     *
     * @param list a list being appended to this list
     * @return the same list for convenience,
     *  to make the {@code addAll(list1).addAll(list2)... } usage possible
     */
    public XmlElementList addAll(XmlElementList list) {
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Creates a copy of this XmlElementList.
     *
     * @return a list of objects with identical elements to this list
     */
    public XmlElementList copy() {
        // The copy is shallow: a new list holding the same XmlElement objects.
        return slice(0);
    }

    /**
     * Gets the first XML element in this list.
     *
     * @return the value of the first XmlElement in this list
     */
    public XmlElement first() {
        return NullableObject.getValue((XmlElement)getUntypedList().first());
    }

    /**
     * Constructs an XmlElementList object from a given ListBase object.
     * The function adds all elements from the list which are actually of XmlElement type.
     *
     * @param source a list of objects from which an XmlElementList is constructed
     * @return an XmlElementList object constructed out of a list of objects which are of XmlElement type
     */
    public static XmlElementList from(ListBase source) {
        // Items in the source that are not XmlElement instances are silently dropped, so the
        // result can be shorter than the source.
        XmlElementList result = new XmlElementList();
        UntypedList list = source.getUntypedList();
        for (int index1 = 0, length2 = list.length(); index1 < length2; index1++) {
            Object item = list.get(index1);
            if (item instanceof XmlElement) {
                XmlElement element = NullableObject.getValue((XmlElement)item);
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Gets an XmlElement object with the given index.
     *
     * @param index a position of the desired object, 0-based
     * @return an XmlElement object with the given index
     */
    public XmlElement get(int index) {
        return NullableObject.getValue((XmlElement)getUntypedList().get(index));
    }

    public static XmlElementList getEmpty() {
        return empty_;
    }

    /**
     * Checks if an object with the same value is present in this list.
     *
     * @param item an object to search for presence
     * @return  true if an object with the same value is present in this list, false otherwise
     */
    public boolean includes(XmlElement item) {
        return indexOf(item) != -1;
    }

    /**
     * Gets an index of the first object with the same value in this list.
     *
     * @param item an object to search in this list
     * @return an index of the first object with the same value, or -1 if there’s no such object
     */
    public int indexOf(XmlElement item) {
        return indexOf(item, 0);
    }

    /**
     * Gets an index of the first object with a given value in this list.
     *
     * @param item an object to search in this list
     * @param start idx value from which to consider elements for the search
     * @return an index of the first object with the same value, or -1 if there’s no such object
     */
    public int indexOf(XmlElement item, int start) {
        return getUntypedList().indexOf(item, start);
    }

    /**
     * Inserts a given object before the element at the given position.
     *
     * @param index an insertion position, 0-based
     * @param item an object to insert on a given position
     */
    public void insert(int index, XmlElement item) {
        getUntypedList().insert(index, item);
    }

    /**
     * Inserts a given list elements before an element at the given position.
     *
     * @param index an insertion position, 0-based
     * @param list a list of elements to be inserted at the given position
     */
    public void insertAll(int index, XmlElementList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public Iterator<XmlElement> iterator() {
        return toGeneric().iterator();
    }

    /**
     * Gets a last XmlElement in this list.
     *
     * @return the value of the last XmlElement in this list
     */
    public XmlElement last() {
        return NullableObject.getValue((XmlElement)getUntypedList().last());
    }

    /**
     * Gets an index of the last object with a given value in this list.
     *
     * @param item an object to search in this list
     * @return an index of the last object with the same value, or -1 if there’s no such object
     */
    public int lastIndexOf(XmlElement item) {
        // Starting at Integer.MAX_VALUE searches from the end of the list.
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    /**
     * Gets an index of the last object with a given value in this list.
     *
     * @param item an object to search in this list
     * @param start idx value from which to consider elements for the search
     * @return an index of the last object with the same value, or -1 if there’s no such object
     */
    public int lastIndexOf(XmlElement item, int start) {
        return getUntypedList().lastIndexOf(item, start);
    }

    /**
     * Removes and returns an element from the end of this list.
     *
     * @return an XmlElement object removed from the end of the list
     */
    public XmlElement pop() {
        return NullableObject.getValue((XmlElement)getUntypedList().pop());
    }

    /**
     * Appends an XmlElement to the end of this list.
     *
     * @param item an object to append to this list
     * @return the new list length
     */
    public int push(XmlElement item) {
        return getUntypedList().push(item);
    }

    /**
     * Reverses the order of elements in this list and returns the list.
     *
     * @return this list, reversed
     */
    public XmlElementList reverse() {
        getUntypedList().reverse();
        return this;
    }

    /**
     * Replaces a given object at a given position with another object.
     *
     * @param index an index of the element in this list
     * @param item an object to be put on the desired position
     */
    public void set(int index, XmlElement item) {
        getUntypedList().set(index, item);
    }

    /**
     * Construct an XmlElementList object from a given ListBase object,
     * sharing it with the given list through ListBase.shareWith().
     *
     * @param source a list of objects from which an XmlElementList is constructed
     * @return an XmlElementList object sharing structure with a given list
     */
    public static XmlElementList share(ListBase source) {
        // Non-element items are filtered out first, and then the result is linked to the source
        // through shareWith.
        XmlElementList result = XmlElementList.from(source);
        result.shareWith(source);
        return result;
    }

    /**
     * Removes and returns the first XmlElement from this list and returns its value.
     * The rest of the list is shifted to the front by one.
     *
     * @return the first XmlElement value
     */
    public XmlElement shift() {
        return NullableObject.getValue((XmlElement)getUntypedList().shift());
    }

    /**
     * Creates a sublist of this list from a given start index.
     *
     * @param start a 0-based start index of the range
     * @return a copy of the specified range of this list
     */
    public XmlElementList slice(int start) {
        // Integer.MAX_VALUE as the end means "to the end of the list".
        return slice(start, Integer.MAX_VALUE);
    }

    /**
     * Creates a sublist of this list from a given start (inclusive) index
     * to a given end (exclusive) index.
     *
     * @param start a 0-based start index of the range
     * @param end a 0-based end index of the range
     * @return a copy of the specified range of this list
     */
    public XmlElementList slice(int start, int end) {
        // end - start is used only as the capacity. With the open-ended slice this is close to
        // Integer.MAX_VALUE, so how ListBase handles a huge capacity matters here.
        XmlElementList result = new XmlElementList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    /**
     * Sorts the elements of the target list and returns it.
     *
     * @return the target list
     */
    public XmlElementList sort() {
        getUntypedList().sort();
        return this;
    }

    public List<XmlElement> toGeneric() {
        // The result is a java.util.List view built over this list. iterator() relies on it, so
        // for-each loops work.
        return new GenericList<XmlElement>(this);
    }

    /**
     * Adds an XmlElement value as a first element of the list.
     *
     * @param item an object to put to the beginning of the list
     * @return the new list length
     */
    public int unshift(XmlElement item) {
        return getUntypedList().unshift(item);
    }

    /**
     * Integer.MIN_VALUE is passed as the capacity for the shared empty instance that getEmpty
     * returns.
     */
    private static XmlElementList empty_ = new XmlElementList(Integer.MIN_VALUE);
}
