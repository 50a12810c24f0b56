/*
 * Mutable holder for one XML attribute: full name, prefix, local name, namespace URI and value,
 * all plain strings that start out null. withName and withQName fill the three name fields from an
 * XmlName, leaving namespace URI and value to be set later.
 */
package com.sap.xscript.xml;

public class XmlAttribute {
	public XmlAttribute() {

	}

	protected String localName_;

	protected String name_;

	protected String namespaceURI_;

	protected String prefix_;

	protected String value_;

	/**
	 * Returns this so creation and value chain, e.g. withName(n).andValue(v).
	 */
	public XmlAttribute andValue(String value) {
		setValue(value);
		return this;
	}

	public String getLocalName() {
		return localName_;
	}

	public String getName() {
		return name_;
	}

	public String getNamespaceURI() {
		return namespaceURI_;
	}

	public String getPrefix() {
		return prefix_;
	}

	public String getValue() {
		return value_;
	}

	public boolean hasPrefix() {
		// Only a null prefix counts as absent.
		return getPrefix() != null;
	}

	public void setLocalName(String value) {
		localName_ = value;
	}

	public void setName(String value) {
		name_ = value;
	}

	public void setNamespaceURI(String value) {
		namespaceURI_ = value;
	}

	public void setPrefix(String value) {
		prefix_ = value;
	}

	public void setValue(String value) {
		value_ = value;
	}

	private static XmlAttribute _new1(String name, String prefix, String localName) {
		XmlAttribute x = new XmlAttribute();
		x.setName(name);
		x.setPrefix(prefix);
		x.setLocalName(localName);
		return x;
	}

	public static XmlAttribute withName(String name) {
		// The name string is split by XmlName.parse, then handled exactly as withQName.
		return withQName(XmlName.parse(name));
	}

	public static XmlAttribute withQName(XmlName name) {
		// Fills name, prefix and local name only; namespaceURI_ and value_ stay null until set.
		return _new1(name.getFullName(), name.getPrefix(), name.getLocalName());
	}
}
