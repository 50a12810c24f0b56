/*
 * Typed list of DataMetricMap_Entry over ListBase storage, holding the list DataMetricMap.entries
 * builds; get casts through NullableObject.getValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class DataMetricMap_EntryList extends ListBase
{
  /**
   * The no-argument form is protected, so outside callers pass a capacity.
   */
  protected DataMetricMap_EntryList()
  {
    super();
  }

  public DataMetricMap_EntryList(int initialCapacity)
  {
    super(initialCapacity);
  }

  public DataMetricMap_EntryList add(DataMetricMap_Entry item)
  {
    getUntypedList().add(item);
    return this;
  }

  public DataMetricMap_Entry get(int index)
  {
    return (DataMetricMap_Entry)NullableObject.getValue(getUntypedList().get(index));
  }

  public void set(int index, DataMetricMap_Entry item)
  {
    getUntypedList().set(index, item);
  }
}
