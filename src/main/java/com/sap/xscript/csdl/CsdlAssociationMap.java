/*
 * A map from String keys to CsdlAssociation values, kept in the untyped map inherited from
 * MapBase. Each String key is wrapped with StringValue.of before lookup or storage. keys, values
 * and entries each copy the current contents into a new list, so later changes to the map do not
 * show in lists already returned.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.MapBase;
import com.sap.xscript.data.StringList;
import com.sap.xscript.data.StringValue;

class CsdlAssociationMap extends MapBase {
	public boolean delete(String key) {
		return this.getUntypedMap().delete(StringValue.of(key));
	}
	public CsdlAssociationMap_EntryList entries() {
		UntypedList pairs = this.getUntypedMap().entries();
		int n = pairs.length();
		// The untyped entries list alternates key and value, so 6 items give 3 entries, read at i
		// = 0, 2 and 4.
		CsdlAssociationMap_EntryList list = new CsdlAssociationMap_EntryList(n / 2);
		for (int i = 0; i < n; i += 2) {
			Object key = pairs.get(i);
			Object value = pairs.get(i + 1);
			CsdlAssociationMap_Entry entry = createEntry((CsdlAssociation)(NullableObject.getValue(value)), StringValue.getString(key));
			list.add(entry);
		}
		return list;
	}
	public CsdlAssociation get(String key) {
		Object value = this.getUntypedMap().get(StringValue.of(key));
		// An absent key yields null, because the cast runs only on a non-null value.
		if (value != null) {
			value = (CsdlAssociation)value;
		}
		else {
			value = null;
		}
		return (CsdlAssociation)value;
	}
	public static CsdlAssociationMap getEmpty() {
		return empty_;
	}
	public boolean has(String key) {
		return this.getUntypedMap().has(StringValue.of(key));
	}
	public StringList keys() {
		// Both keys and values size the new list with the current map size before copying into it.
		StringList result = new StringList(this.size());
		this.getUntypedMap().copyKeysTo(result.getUntypedList());
		return result;
	}
	public CsdlAssociationMap set(String key, CsdlAssociation value) {
		this.getUntypedMap().set(StringValue.of(key), value);
		return this;
	}
	public CsdlAssociationList values() {
		CsdlAssociationList result = new CsdlAssociationList(this.size());
		this.getUntypedMap().copyValuesTo(result.getUntypedList());
		return result;
	}
	/**
	 * A map built with no arguments starts with capacity 16.
	 */
	public CsdlAssociationMap() {
		this(16);
	}
	public CsdlAssociationMap(int capacity) {
		super(capacity);
	}
	 private static CsdlAssociationMap_Entry createEntry(CsdlAssociation value, String key) {
		CsdlAssociationMap_Entry entry = new CsdlAssociationMap_Entry();
		entry.setValue(value);
		entry.setKey(key);
		return entry;
	}
	 /**
	  * A single shared instance built with the smallest int as its capacity; getEmpty returns this
	  * same object each time.
	  */
	 private static CsdlAssociationMap empty_ = new CsdlAssociationMap(-2147483648);
}
