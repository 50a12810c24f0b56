package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

/**
 * Represents strongly typed dynamic mapping between string keys and {@link EntityContainer} instances. The EntityContainerMap class
 * provides a set of methods and properties to facilitate construction and access to a JavaScript Map object.
 * 
 */
public class EntityContainerMap extends MapBase {
    /**
     * Represents a JavaScript Map object that contains no elements.
     */
    public static EntityContainerMap getEmpty() {
        // Every caller gets the same instance, so entries set through it are seen by all other
        // callers of getEmpty.
        return empty_;
    }

    /**
     * Constructs a new instance of the {@link EntityContainerMap} class that is empty and has the default initial capacity.
     */
    public EntityContainerMap() {
        // The default capacity is 16.
        this(16);
    }

    /**
     * Constructs a new instance of the {@link EntityContainerMap} class that is empty and has the specified initial capacity.
     * 
     * @param capacity
     *            The number of elements that the new map can initially store.
     */
    public EntityContainerMap(int capacity) {
        super(capacity);
    }

    /**
     * Removes the specified entry from the {@link EntityContainerMap}.
     * 
     * @param key
     *            The key of the entry to remove.
     */
    public boolean delete(String key) {
        // Keys are boxed into StringValue, so lookup depends on StringValue equality.
        return getUntypedMap().delete(StringValue.of(key));
    }

    /**
     * Gets a list of {@link EntityContainerMap_Entry} instances holding all key-value pairs of the {@link EntityContainerMap}.
     * 
     * @return The list of key-value pairs as {@link EntityContainerMap_Entry} instances.
     */
    public EntityContainerMap_EntryList entries() {
        // The untyped map returns keys and values interleaved in one flat list as key, value, key,
        // value, so 3 entries give 6 elements. The loop steps by 2 and the capacity is n / 2.
        UntypedList pairs = getUntypedMap().entries();
        int n = pairs.length();
        EntityContainerMap_EntryList list = new EntityContainerMap_EntryList(n / 2);
        for (int i = 0; i < n; i += 2) {
            Object key = pairs.get(i);
            Object value = pairs.get(i + 1);
            // The entry takes the value first and the key second, matching the parameter order of
            // _new1.
            EntityContainerMap_Entry entry = EntityContainerMap._new1((EntityContainer) NullableObject
                    .getValue(value), StringValue.getString(key));
            list.add(entry);
        }
        return list;
    }

    /**
     * Gets the value associated with the specified key from the {@link EntityContainerMap}.
     * 
     * @param key
     *            The key to locate in the {@link EntityContainerMap}.
     * @return The value associated with the specified key or null if the key wasn't found.
     */
    public EntityContainer get(String key) {
        Object value = getUntypedMap().get(StringValue.of(key));
        // Both branches leave value as it was; only the cast on return checks the type, so a
        // stored non-EntityContainer object fails there.
        if (value != null)
            value = (EntityContainer) value;
        else
            value = null;
        return (EntityContainer) value;
    }

    /**
     * Determines whether the {@link EntityContainerMap} contains the specified key.
     * 
     * @param key
     *            The key to locate in the {@link EntityContainerMap}.
     * @return The value is true if the {@link EntityContainerMap} contains an element with the specified key; otherwise, false.
     */
    public boolean has(String key) {
        return getUntypedMap().has(StringValue.of(key));
    }

    /**
     * Gets a {@link StringList} containing the keys of the {@link EntityContainerMap}.
     * 
     * @return An {@link StringList} containing the keys of the {@link EntityContainerMap}.
     */
    public StringList keys() {
        // The list is sized to the map before the keys are copied into its untyped list.
        StringList result = new StringList(size());
        getUntypedMap().copyKeysTo(result.getUntypedList());
        return result;
    }

    /**
     * Sets the value associated with the specified key in the {@link EntityContainerMap}.
     * 
     * @param key
     *            The key of the element to set.
     * @param value
     *            The value that will be set in the element.
     */
    public EntityContainerMap set(String key, EntityContainer value) {
        // set returns this map so calls can be chained, and a null value is passed on to the
        // untyped map unchanged.
        getUntypedMap().set(StringValue.of(key), value);
        return this;
    }

    /**
     * Gets a {@link EntityContainerList} containing the values of the {@link EntityContainerMap}.
     * 
     * @return An {@link EntityContainerList} containing the values of the {@link EntityContainerMap}.
     */
    public EntityContainerList values() {
        EntityContainerList result = new EntityContainerList(size());
        getUntypedMap().copyValuesTo(result.getUntypedList());
        return result;
    }

    private static EntityContainerMap_Entry _new1(EntityContainer value, String key) {
        EntityContainerMap_Entry x = new EntityContainerMap_Entry();
        x.setValue(value);
        x.setKey(key);
        return x;
    }

    /**
     * The shared empty map is built with Integer.MIN_VALUE as its capacity and is handed out by
     * getEmpty.
     */
    private static EntityContainerMap empty_ = new EntityContainerMap(Integer.MIN_VALUE);
}
