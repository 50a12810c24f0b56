/*
 * Typed list of XmlAttribute items over the untyped storage of ListBase. Each method forwards to
 * getUntypedList() and casts results back through NullableObject.getValue; mutators such as add,
 * addAll, reverse and sort return this so calls chain. from keeps only items that are XmlAttribute
 * instances, and share does the same before calling shareWith on the source. copy and slice build
 * new lists holding the requested range.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.GenericList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlAttributeList extends ListBase implements Iterable<XmlAttribute> {
	/**
	 * The one instance getEmpty returns on every call, constructed with Integer.MIN_VALUE as its
	 * capacity argument.
	 */
	private static XmlAttributeList empty_ = new XmlAttributeList(Integer.MIN_VALUE);

	public XmlAttributeList() {
		this(4);
	}

	public XmlAttributeList(int capacity) {
		super(capacity);
	}

	public XmlAttributeList add(XmlAttribute item) {
		getUntypedList().add(item);
		return this;
	}

	public XmlAttributeList addAll(XmlAttributeList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public XmlAttributeList copy() {
		// slice(0) passes end Integer.MAX_VALUE, meaning no upper bound, so the copy starts at
		// index 0 and runs to the end.
		return slice(0);
	}

	public XmlAttribute first() {
		return (XmlAttribute) NullableObject.getValue(getUntypedList().first());
	}

	public static XmlAttributeList from(ListBase source) {
		XmlAttributeList result = new XmlAttributeList();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		// Items that are not XmlAttribute, nulls included, are skipped, so the result can be
		// shorter than the source while keeping the order of the items it keeps.
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			if (item instanceof XmlAttribute) {
				XmlAttribute attribute = (XmlAttribute) NullableObject.getValue(item);
				result.add(attribute);
			}
		}
		return result;
	}

	public XmlAttribute get(int index) {
		return (XmlAttribute) NullableObject.getValue(getUntypedList().get(index));
	}

	public static XmlAttributeList getEmpty() {
		return empty_;
	}

	public boolean includes(XmlAttribute item) {
		// A result of -1 from indexOf, searching from index 0, means the item is absent.
		return indexOf(item) != -1;
	}

	public int indexOf(XmlAttribute item) {
		return indexOf(item, 0);
	}

	public int indexOf(XmlAttribute item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insert(int index, XmlAttribute item) {
		getUntypedList().insert(index, item);
	}

	public void insertAll(int index, XmlAttributeList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public Iterator<XmlAttribute> iterator() {
		// Iterates through a new GenericList wrapper built on each call.
		return toGeneric().iterator();
	}

	public XmlAttribute last() {
		return (XmlAttribute) NullableObject.getValue(getUntypedList().last());
	}

	public int lastIndexOf(XmlAttribute item) {
		// Integer.MAX_VALUE as start has the search run backward from the end.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(XmlAttribute item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public XmlAttribute pop() {
		return (XmlAttribute) NullableObject.getValue(getUntypedList().pop());
	}

	public int push(XmlAttribute item) {
		return getUntypedList().push(item);
	}

	public XmlAttributeList reverse() {
		getUntypedList().reverse();
		return this;
	}

	public void set(int index, XmlAttribute item) {
		getUntypedList().set(index, item);
	}

	public static XmlAttributeList share(ListBase list) {
		XmlAttributeList result = from(list);
		// from copies the matching items first; shareWith then links the result with the source
		// list.
		result.shareWith(list);
		return result;
	}

	public XmlAttribute shift() {
		return (XmlAttribute) NullableObject.getValue(getUntypedList().shift());
	}

	public XmlAttributeList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public XmlAttributeList slice(int start, int end) {
		// The capacity is end - start, e.g. slice(2, 5) asks for 3; addRange then copies the items
		// from start up to end.
		XmlAttributeList result = new XmlAttributeList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	public XmlAttributeList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<XmlAttribute> toGeneric() {
		return new GenericList<XmlAttribute>(this);
	}

	public int unshift(XmlAttribute item) {
		return getUntypedList().unshift(item);
	}
}
