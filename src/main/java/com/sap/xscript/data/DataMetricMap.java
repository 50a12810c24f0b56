/*
 * A String-keyed map of DataMetric over the untyped map inherited from MapBase; every key is
 * wrapped with StringValue.of before lookup or update. keys, values and entries each build a new
 * list from the current contents.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class DataMetricMap extends MapBase
{
  public DataMetricMap()
  {
    super(16);
  }

  public DataMetricMap(int initialCapacity)
  {
    super(initialCapacity);
  }

  public boolean delete(String key)
  {
    return getUntypedMap().delete(StringValue.of(key));
  }

  /**
   * With n items in the pair list there are n/2 entries; for example [k1, v1, k2, v2] yields two
   * entries, k1 to v1 and k2 to v2.
   */
  public DataMetricMap_EntryList entries()
  {
    // keys and values are interleaved in the pair list
    UntypedList pairs = getUntypedMap().entries();
    int n = pairs.length();
    DataMetricMap_EntryList list = new DataMetricMap_EntryList(n/2);
    for (int i = 0; i < n; i += 2)
    {
      Object key = pairs.get(i);
      Object value = pairs.get(i + 1);
      DataMetricMap_Entry entry = DataMetricMap._new1((DataMetric)NullableObject.getValue(value), StringValue.getString(key));
      list.add(entry);
    }
    return list;
  }

  /**
   * Returns null when the key is absent.
   */
  public DataMetric get(String key)
  {
    Object value = getUntypedMap().get(StringValue.of(key));
    value = (value != null ? (DataMetric)value : null);
    return (DataMetric)value;
  }

  public static DataMetricMap getEmpty()
  {
    return empty_;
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

  /**
   * Returns this so several set calls can chain.
   */
  public DataMetricMap set(String key, DataMetric value)
  {
    getUntypedMap().set(StringValue.of(key), value);
    return this;
  }

  public DataMetricList values()
  {
    DataMetricList result = new DataMetricList(size());
    getUntypedMap().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static DataMetricMap empty_ = new DataMetricMap(Integer.MIN_VALUE);

  private static DataMetricMap_Entry _new1(DataMetric value, String key)
  {
    DataMetricMap_Entry objectInstance = new DataMetricMap_Entry();
    objectInstance.setValue(value);
    objectInstance.setKey(key);
    return objectInstance;
  }
}
