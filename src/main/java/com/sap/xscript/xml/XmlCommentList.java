/*
 * Typed list of XmlComment nodes kept in ListBase's untyped storage. Every accessor forwards to
 * getUntypedList() and casts results back through NullableObject.getValue, and the in-place
 * mutators return this for chaining. from filters a source list down to its XmlComment items, and
 * share does so before calling shareWith on the source. copy and slice build new lists.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.GenericList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlCommentList extends ListBase implements Iterable<XmlComment> {
	/**
	 * Shared instance returned by every getEmpty call, constructed with Integer.MIN_VALUE as its
	 * capacity argument.
	 */
	private static XmlCommentList empty_ = new XmlCommentList(Integer.MIN_VALUE);

	public XmlCommentList() {
		this(4);
	}

	public XmlCommentList(int capacity) {
		super(capacity);
	}

	public XmlCommentList add(XmlComment item) {
		getUntypedList().add(item);
		return this;
	}

	public XmlCommentList addAll(XmlCommentList list) {
		getUntypedList().addAll(list.getUntypedList());
		return this;
	}

	public XmlCommentList copy() {
		// slice(0) uses end Integer.MAX_VALUE as no upper bound, so the copy covers every item
		// from index 0.
		return slice(0);
	}

	public XmlComment first() {
		return (XmlComment) NullableObject.getValue(getUntypedList().first());
	}

	public static XmlCommentList from(ListBase source) {
		XmlCommentList result = new XmlCommentList();
		UntypedList list = source.getUntypedList();
		int count = list.length();
		// Only XmlComment instances are kept; other nodes and nulls fail instanceof and are
		// skipped, e.g. a source of comment, element, comment yields two items.
		for (int index = 0; index < count; index++) {
			Object item = list.get(index);
			if (item instanceof XmlComment) {
				XmlComment comment = (XmlComment) NullableObject.getValue(item);
				result.add(comment);
			}
		}
		return result;
	}

	public XmlComment get(int index) {
		return (XmlComment) NullableObject.getValue(getUntypedList().get(index));
	}

	public static XmlCommentList getEmpty() {
		return empty_;
	}

	public boolean includes(XmlComment item) {
		// Absence is signalled by -1 from indexOf searching from 0.
		return indexOf(item) != -1;
	}

	public int indexOf(XmlComment item) {
		return indexOf(item, 0);
	}

	public int indexOf(XmlComment item, int start) {
		return getUntypedList().indexOf(item, start);
	}

	public void insert(int index, XmlComment item) {
		getUntypedList().insert(index, item);
	}

	public void insertAll(int index, XmlCommentList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}

	public Iterator<XmlComment> iterator() {
		// A fresh GenericList wrapper backs each iterator.
		return toGeneric().iterator();
	}

	public XmlComment last() {
		return (XmlComment) NullableObject.getValue(getUntypedList().last());
	}

	public int lastIndexOf(XmlComment item) {
		// Starting at Integer.MAX_VALUE searches backward from the last item.
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(XmlComment item, int start) {
		return getUntypedList().lastIndexOf(item, start);
	}

	public XmlComment pop() {
		return (XmlComment) NullableObject.getValue(getUntypedList().pop());
	}

	public int push(XmlComment item) {
		return getUntypedList().push(item);
	}

	public XmlCommentList reverse() {
		getUntypedList().reverse();
		return this;
	}

	public void set(int index, XmlComment item) {
		getUntypedList().set(index, item);
	}

	public static XmlCommentList share(ListBase list) {
		XmlCommentList result = from(list);
		// Matching items are copied by from before shareWith links the result with list.
		result.shareWith(list);
		return result;
	}

	public XmlComment shift() {
		return (XmlComment) NullableObject.getValue(getUntypedList().shift());
	}

	public XmlCommentList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}

	public XmlCommentList slice(int start, int end) {
		// Capacity is end - start, e.g. slice(1, 4) asks for 3; addRange then copies the items
		// from start up to end.
		XmlCommentList result = new XmlCommentList(end - start);
		result.getUntypedList().addRange(getUntypedList(), start, end);
		return result;
	}

	public XmlCommentList sort() {
		getUntypedList().sort();
		return this;
	}

	public List<XmlComment> toGeneric() {
		return new GenericList<XmlComment>(this);
	}

	public int unshift(XmlComment item) {
		return getUntypedList().unshift(item);
	}
}
