/*
 * A list of the child nodes of an element, typed as XmlNode over ListBase's untyped list, with
 * room for four entries by default.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.ListBase;

/**
 * The child nodes (elements, comments and text) of an XmlElement, in document order.
 */
public class XmlNodeList extends ListBase {
	public XmlNodeList() {
		this(4);
	}

	public XmlNodeList(int capacity) {
		super(capacity);
	}

	/**
	 * Returns the list itself so that calls can be chained.
	 */
	public XmlNodeList add(XmlNode item) {
		getUntypedList().add(item);
		return this;
	}

	public XmlNode get(int index) {
		// Unwraps the stored entry through NullableObject before the cast.
		return (XmlNode) NullableObject.getValue(getUntypedList().get(index));
	}
}
