/*
 * Maps string keys to arbitrary values over the untyped map from MapBase, turning each key into a
 * StringValue before use; entries, keys and values copy the current contents into new lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UntypedList;

public class AnyMap extends MapBase {
  private static AnyMap empty_ = new AnyMap(Integer.MIN_VALUE);

  public AnyMap() {
    this(16);
  }

  public AnyMap(int capacity) {
    super(capacity);
  }

  public boolean delete(String key) {
    return getUntypedMap().delete((StringValue.of(key)));
  }

  public AnyMap_EntryList entries() {
    // Keys and values arrive interleaved, so the loop steps by two; values pass through without
    // NullableObject unwrapping, and [k1, v1, k2, v2] yields 2 entries.
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    AnyMap_EntryList list = new AnyMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      AnyMap_Entry entry = createEntry(value, StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  public Object get(String key) {
    Object value = getUntypedMap().get((StringValue.of(key)));
    // Both branches leave the value as it was, so get returns whatever the untyped map gave, null
    // included.
    if (value != null) {
      value = (Object) value;
    } else {
      value = null;
    }
    return value;
  }

  public static AnyMap getEmpty() {
    return empty_;
  }

  public boolean has(String key) {
    return getUntypedMap().has((StringValue.of(key)));
  }

  public StringList keys() {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  public AnyMap set(String key, Object value) {
    getUntypedMap().set((StringValue.of(key)), value);
    return this;
  }

  public AnyList values() {
    AnyList result = new AnyList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static AnyMap_Entry createEntry(Object value, String key) {
    AnyMap_Entry entry = new AnyMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
}
