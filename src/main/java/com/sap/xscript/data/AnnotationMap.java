/*
 * Maps string keys to Annotation objects over the untyped map from MapBase, passing every key
 * through StringValue.of before it reaches that map. entries, keys and values each build a new
 * list from the current contents, sized from the map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class AnnotationMap extends MapBase {
  /**
   * A single shared instance, returned by every getEmpty call.
   */
  private static AnnotationMap empty_ = new AnnotationMap(Integer.MIN_VALUE);

  public AnnotationMap() {
    this(16);
  }

  public AnnotationMap(int capacity) {
    super(capacity);
  }

  public boolean delete(String key) {
    return getUntypedMap().delete((StringValue.of(key)));
  }

  public AnnotationMap_EntryList entries() {
    // The untyped map returns keys and values interleaved, so the loop steps by two: [k1, v1, k2,
    // v2] has length 4 and yields 2 entries.
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    AnnotationMap_EntryList list = new AnnotationMap_EntryList(n / 2);
    for (int i = 0; i < n; i += 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      AnnotationMap_Entry entry = createEntry((Annotation) NullableObject.getValue(value),
          StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  public Annotation get(String key) {
    Object value = getUntypedMap().get((StringValue.of(key)));
    // A null from the untyped map is returned as null; any other value is cast to Annotation.
    if (value != null) {
      value = (Annotation) value;
    } else {
      value = null;
    }
    return (Annotation) value;
  }

  public static AnnotationMap getEmpty() {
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

  public AnnotationMap set(String key, Annotation value) {
    getUntypedMap().set((StringValue.of(key)), value);
    return this;
  }

  public AnnotationList values() {
    AnnotationList result = new AnnotationList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static AnnotationMap_Entry createEntry(Annotation value, String key) {
    AnnotationMap_Entry entry = new AnnotationMap_Entry();
    entry.setValue(value);
    entry.setKey(key);
    return entry;
  }
}
