/*
 * Ordered holder for the entries returned by AnnotationMap.entries, forwarding storage to the
 * untyped list from ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class AnnotationMap_EntryList extends ListBase {
  protected AnnotationMap_EntryList() {
  }

  public AnnotationMap_EntryList(int capacity) {
    super(capacity);
  }

  public AnnotationMap_EntryList add(AnnotationMap_Entry item) {
    getUntypedList().add(item);
    return this;
  }

  public AnnotationMap_Entry get(int index) {
    // Reads are unwrapped with NullableObject.getValue before the cast to AnnotationMap_Entry.
    return (AnnotationMap_Entry) NullableObject.getValue(getUntypedList().get(index));
  }

  public void set(int index, AnnotationMap_Entry item) {
    getUntypedList().set(index, item);
  }
}
