/*
 * List of AnyMap_Entry items returned by AnyMap.entries, kept in the untyped list from ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class AnyMap_EntryList extends ListBase {
  protected AnyMap_EntryList() {
  }

  public AnyMap_EntryList(int capacity) {
    super(capacity);
  }

  public AnyMap_EntryList add(AnyMap_Entry item) {
    getUntypedList().add(item);
    return this;
  }

  public AnyMap_Entry get(int index) {
    // Reads are unwrapped with NullableObject.getValue, then cast.
    return (AnyMap_Entry) NullableObject.getValue(getUntypedList().get(index));
  }

  public void set(int index, AnyMap_Entry item) {
    getUntypedList().set(index, item);
  }
}
