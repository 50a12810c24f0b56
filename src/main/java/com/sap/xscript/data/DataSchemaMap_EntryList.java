/*
 * Typed list of DataSchemaMap_Entry objects that forwards add, get and set to the UntypedList of
 * ListBase and casts results back through NullableObject.getValue; add returns the list so calls
 * can be chained.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class DataSchemaMap_EntryList extends ListBase
{
  //
  // Constructors
  //

  protected DataSchemaMap_EntryList()
  {
  }

  public DataSchemaMap_EntryList(int capacity)
  {
    super(capacity);
  }

  //
  // Accessors
  //

  public DataSchemaMap_EntryList add(DataSchemaMap_Entry item)
  {
    getUntypedList().add(item);
    return this;
  }

  public DataSchemaMap_Entry get(int index)
  {
    return (DataSchemaMap_Entry)NullableObject.getValue(getUntypedList().get(index));
  }

  //
  // Mutators
  //

  public void set(int index, DataSchemaMap_Entry item)
  {
    getUntypedList().set(index, item);
  }
}
