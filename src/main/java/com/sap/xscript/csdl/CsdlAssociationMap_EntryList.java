/*
 * A typed list of map entries backed by the inherited untyped list. get casts each element after
 * unwrapping it with NullableObject.getValue, and add returns this list for chaining.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.ListBase;

class CsdlAssociationMap_EntryList extends ListBase {
	public CsdlAssociationMap_EntryList add(CsdlAssociationMap_Entry item) {
		this.getUntypedList().add(item);
		return this;
	}
	public CsdlAssociationMap_Entry get(int index) {
		return (CsdlAssociationMap_Entry)(NullableObject.getValue(this.getUntypedList().get(index)));
	}
	public void set(int index, CsdlAssociationMap_Entry item) {
		this.getUntypedList().set(index, item);
	}
	 /**
	  * Protected, so outside code must pass a capacity, as CsdlAssociationMap.entries does with
	  * the entry count.
	  */
	 protected CsdlAssociationMap_EntryList() {
		super();
	}
	public CsdlAssociationMap_EntryList(int capacity) {
		super(capacity);
	}
}
