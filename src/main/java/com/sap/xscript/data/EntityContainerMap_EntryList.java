package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

/**
 * Represents a strongly typed dynamic list of entity container map entry instances. The list facilitates construction
 * and access to a JavaScript Array object.
 * 
 */
public class EntityContainerMap_EntryList extends ListBase {
    /**
     * The protected no-argument constructor relies on ListBase's own default.
     */
    protected EntityContainerMap_EntryList() {
    }

    /**
     * Constructs a new instance of the {@link EntityContainerMap_EntryList} class that is empty and has the specified
     * initial capacity.
     * 
     * @param capacity
     *            The number of elements that the new list can initially store.
     */
    public EntityContainerMap_EntryList(int capacity) {
        super(capacity);
    }

    /**
     * Adds the specified entry to this list.
     * 
     * @param item
     *            The entry to add at the end of the list.
     * @return This list with the item appended at the end.
     */
    public EntityContainerMap_EntryList add(EntityContainerMap_Entry item) {
        // The entry is stored by reference, so changes to it later show through the list.
        getUntypedList().add(item);
        return this;
    }

    /**
     * Gets the item at the specified index.
     * 
     * @param index
     *            The zero-based index of the item to get.
     * @return The item at the specified index.
     */
    public EntityContainerMap_Entry get(int index) {
        // The element is unwrapped with NullableObject.getValue and then cast, so a stored item of
        // another type fails here.
        return (EntityContainerMap_Entry) NullableObject.getValue(getUntypedList().get(index));
    }

    /**
     * Sets the item at the specified index of this list.
     * 
     * @param index
     *            The zero-based index of the item to set.
     * @param item
     *            The item to set for the specified index.
     */
    public void set(int index, EntityContainerMap_Entry item) {
        getUntypedList().set(index, item);
    }
}
