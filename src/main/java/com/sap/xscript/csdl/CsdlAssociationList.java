/*
 * A typed list of CsdlAssociation items stored in the untyped list inherited from ListBase. Each
 * method forwards to that list. Reads cast the result after unwrapping it with
 * NullableObject.getValue. add, addAll, reverse and sort change this list in place and return it
 * for chaining, while slice, copy and from build new lists.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.GenericList;
import com.sap.xscript.data.ListBase;

class CsdlAssociationList extends ListBase implements Iterable<CsdlAssociation> {
	public CsdlAssociationList add(CsdlAssociation item) {
		this.getUntypedList().add(item);
		return this;
	}
	public CsdlAssociationList addAll(CsdlAssociationList list) {
		this.getUntypedList().addAll(list.getUntypedList());
		return this;
	}
	public CsdlAssociationList copy() {
		// Copies by slicing from index 0, so the copy is a separate list holding the same item
		// references.
		return this.slice(0);
	}
	public CsdlAssociation first() {
		return (CsdlAssociation)(NullableObject.getValue(this.getUntypedList().first()));
	}
	/**
	 * Filters the source by instanceof, so any item that is not a CsdlAssociation, including null,
	 * is dropped rather than causing a cast error.
	 */
	public static CsdlAssociationList from(ListBase source) {
		CsdlAssociationList result = new CsdlAssociationList();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		for (int index = 0; index < count; ++ index) {
			Object item = list.get(index);
			if (item instanceof CsdlAssociation) {
				CsdlAssociation association = (CsdlAssociation)(NullableObject.getValue(item));
				result.add(association);
			}
		}
		return result;
	}
	public CsdlAssociation get(int index) {
		return (CsdlAssociation)(NullableObject.getValue(this.getUntypedList().get(index)));
	}
	public static CsdlAssociationList getEmpty() {
		return empty_;
	}
	public boolean includes(CsdlAssociation item) {
		// Relies on the untyped indexOf returning -1 when the item is absent.
		return this.indexOf(item) != -1;
	}
	public int indexOf(CsdlAssociation item) {
		return this.indexOf(item, 0);
	}
	public int indexOf(CsdlAssociation item, int start) {
		return this.getUntypedList().indexOf(item, start);
	}
	public void insert(int index, CsdlAssociation item) {
		this.getUntypedList().insert(index, item);
	}
	public void insertAll(int index, CsdlAssociationList list) {
		this.getUntypedList().insertAll(index, list.getUntypedList());
	}
	/**
	 * Wraps this list in a new GenericList on every call.
	 */
	public java.util.Iterator<CsdlAssociation> iterator() {
		return toGeneric().iterator();
	}
	public CsdlAssociation last() {
		return (CsdlAssociation)(NullableObject.getValue(this.getUntypedList().last()));
	}
	public int lastIndexOf(CsdlAssociation item) {
		return this.lastIndexOf(item, 2147483647);
	}
	public int lastIndexOf(CsdlAssociation item, int start) {
		return this.getUntypedList().lastIndexOf(item, start);
	}
	public CsdlAssociation pop() {
		return (CsdlAssociation)(NullableObject.getValue(this.getUntypedList().pop()));
	}
	public int push(CsdlAssociation item) {
		return this.getUntypedList().push(item);
	}
	public CsdlAssociationList reverse() {
		this.getUntypedList().reverse();
		return this;
	}
	public void set(int index, CsdlAssociation item) {
		this.getUntypedList().set(index, item);
	}
	/**
	 * First builds a filtered copy with from, then calls shareWith with the source, so the result
	 * holds only the source's CsdlAssociation items.
	 */
	public static CsdlAssociationList share(ListBase list) {
		CsdlAssociationList result = from(list);
		result.shareWith(list);
		return result;
	}
	public CsdlAssociation shift() {
		return (CsdlAssociation)(NullableObject.getValue(this.getUntypedList().shift()));
	}
	public CsdlAssociationList slice(int start) {
		return this.slice(start, 2147483647);
	}
	public CsdlAssociationList slice(int start, int end) {
		// The capacity requested is end minus start, so slice(1, 3) asks for 2; addRange then
		// copies the range from the source.
		CsdlAssociationList result = new CsdlAssociationList(end - start);
		result.getUntypedList().addRange(this.getUntypedList(), start, end);
		return result;
	}
	public CsdlAssociationList sort() {
		this.getUntypedList().sort();
		return this;
	}
	public java.util.List<CsdlAssociation> toGeneric() {
		return new GenericList<CsdlAssociation>(this);
	}
	public int unshift(CsdlAssociation item) {
		return this.getUntypedList().unshift(item);
	}
	/**
	 * A list built with no arguments starts with capacity 4.
	 */
	public CsdlAssociationList() {
		this(4);
	}
	public CsdlAssociationList(int capacity) {
		super(capacity);
	}
	 /**
	  * A single static instance built with the smallest int as its capacity; every getEmpty call
	  * returns this same object.
	  */
	 private static CsdlAssociationList empty_ = new CsdlAssociationList(-2147483648);
}
