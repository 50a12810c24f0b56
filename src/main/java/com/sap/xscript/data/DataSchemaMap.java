/*
 * String-keyed map of DataSchema values over the untyped map from MapBase. Every key is wrapped
 * with StringValue.of before it reaches that map, and it is unwrapped with StringValue.getString
 * when entries are read back. get returns null for a missing key instead of throwing. keys, values
 * and entries each build a new list sized from the current map.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class DataSchemaMap extends MapBase
{
  //
  // Declarations
  //

  private static DataSchemaMap empty_;

  //
  // Constructors
  //

  public DataSchemaMap()
  {
    this(16);
  }

  public DataSchemaMap(int capacity)
  {
    super(capacity);
  }

  //
  // Accessors
  //

  public boolean delete(String key)
  {
    return getUntypedMap().delete(StringValue.of(key));
  }

  public DataSchemaMap_EntryList entries()
  {
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    // Two list items make one entry, so the capacity is n / 2: a map with three schemas gives six
    // items and three entries.
    DataSchemaMap_EntryList list = new DataSchemaMap_EntryList(n / 2);
    // Entries come back as a flat list of alternating keys and values.
    for (int i = 0; i < n; i = i + 2) {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      DataSchemaMap_Entry entry = new DataSchemaMap_Entry();
      entry.setValue((DataSchema)NullableObject.getValue(value));
      entry.setKey(StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  public DataSchema get(String key)
  {
    Object value = getUntypedMap().get(StringValue.of(key));
    if (value != null) {
      value = (DataSchema)value;
    } else {
      value = null;
    }
    return (DataSchema)value;
  }

  public static DataSchemaMap getEmpty()
  {
    return DataSchemaMap.empty_;
  }

  public boolean has(String key)
  {
    return getUntypedMap().has(StringValue.of(key));
  }

  public StringList keys()
  {
    StringList result = new StringList(size());
    getUntypedMap().copyKeysTo(result.getUntypedList());
    return result;
  }

  public DataSchemaMap set(String key, DataSchema value)
  {
    getUntypedMap().set(StringValue.of(key), value);
    return this;
  }

  public DataSchemaList values()
  {
    DataSchemaList result = new DataSchemaList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  //
  // Static
  //

  static
  {
    // The shared instance that getEmpty returns, made with capacity Integer.MIN_VALUE.
    DataSchemaMap.empty_ = new DataSchemaMap(Integer.MIN_VALUE);
  }
}
