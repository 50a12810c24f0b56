/*
 * Ordered holder for the entries returned by AnnotationTermMap.entries, storing them in the
 * untyped list from ListBase.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

public class AnnotationTermMap_EntryList extends ListBase {
  protected AnnotationTermMap_EntryList() {
  }

  public AnnotationTermMap_EntryList(int capacity) {
    super(capacity);
  }

  public AnnotationTermMap_EntryList add(AnnotationTermMap_Entry item) {
    getUntypedList().add(item);
    return this;
  }

  public AnnotationTermMap_Entry get(int index) {
    // Each read is unwrapped with NullableObject.getValue before being cast to
    // AnnotationTermMap_Entry.
    return (AnnotationTermMap_Entry) NullableObject.getValue(getUntypedList().get(index));
  }

  public void set(int index, AnnotationTermMap_Entry item) {
    getUntypedList().set(index, item);
  }
}
