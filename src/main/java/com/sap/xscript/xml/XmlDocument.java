/*
 * XML document made of an optional declaration line and a root element. parse and parseMixed hand
 * the text to XmlParser.parseDocument, parse with mixed set to false. appendTo writes the indent,
 * then the declaration (or a default version 1.0 utf-8 declaration when none is set), then the
 * root element; toString does this into a fresh buffer with indent -1.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.CharStream;

public class XmlDocument {
	public XmlDocument() {

	}

	protected String declaration_;

	protected XmlElement rootElement_;

	public void appendTo(CharBuffer buffer) {
		appendTo(buffer, -1);
	}

	public void appendTo(CharBuffer buffer, int indent) {
		// A null root element makes the last step throw NullPointerException after the declaration
		// is already in the buffer.
		XmlElement.addIndent(buffer, indent);
		if (getDeclaration() != null) {
			buffer.append(getDeclaration()); buffer.append("\n");
		} else {
			buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		}
		getRootElement().appendTo(buffer, indent);
	}

	public String getDeclaration() {
		return declaration_;
	}

	public XmlElement getRootElement() {
		return rootElement_;
	}

	public static XmlDocument parse(String xml) {
		return XmlParser.parseDocument(CharStream.fromString(xml), false);
	}

	public static XmlDocument parseMixed(String xml, boolean mixed) {
		CharStream stream = CharStream.fromString(xml);
		return XmlParser.parseDocument(stream, mixed);
	}

	public void resolveNamespaces() {
		// Needs a root element; a null one throws NullPointerException here.
		getRootElement().resolveNamespaces();
	}

	public void setDeclaration(String value) {
		declaration_ = value;
	}

	public void setRootElement(XmlElement value) {
		rootElement_ = value;
	}

	public String toString() {
		CharBuffer buffer = new CharBuffer();
		appendTo(buffer);
		return buffer.toString();
	}
}
