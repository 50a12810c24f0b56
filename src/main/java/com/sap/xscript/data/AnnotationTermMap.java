/*
 * Maps string keys to AnnotationTerm objects over the untyped map from MapBase, passing each key
 * through StringValue.of before any lookup, insertion or deletion. entries, keys and values each
 * copy the current contents into a newly built list sized from the map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class AnnotationTermMap extends MapBase {
  /**
   * A single shared instance handed out by every getEmpty call.
   */
  private static AnnotationTermMap empty_ = new AnnotationTermMap(Integer.MIN_VALUE);

  public AnnotationTermMap() {
    this(16);
  }

  public AnnotationTermMap(int capacity) {
    super(capacity);
  }

  public boolean delete(String key) {
    return getUntypedMap().delete((StringValue.of(key)));
  }

  public AnnotationTermMap_EntryList entries() {
    // Keys and values come back interleaved in one list, so the loop advances by two: [k1, t1, k2,
    // t2, k3, t3] has length 6 and gives 3 entries.
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    AnnotationTermMap_EntryList list = new AnnotationTermMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      AnnotationTermMap_Entry entry = createEntry(
          (AnnotationTerm) NullableObject.getValue(value), StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  public AnnotationTerm get(String key) {
    Object value = getUntypedMap().get((StringValue.of(key)));
    // A null from the untyped map is returned unchanged as null; anything else is cast to
    // AnnotationTerm.
    if (value != null) {
      value = (AnnotationTerm) value;
    } else {
      value = null;
    }
    return (AnnotationTerm) value;
  }

  public static AnnotationTermMap getEmpty() {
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

  public AnnotationTermMap set(String key, AnnotationTerm value) {
    getUntypedMap().set((StringValue.of(key)), value);
    return this;
  }

  public AnnotationTermList values() {
    AnnotationTermList result = new AnnotationTermList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static AnnotationTermMap_Entry createEntry(AnnotationTerm value, String key) {
    AnnotationTermMap_Entry entry = new AnnotationTermMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
}
