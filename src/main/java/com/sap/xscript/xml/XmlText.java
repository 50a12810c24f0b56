/*
 * Stores the text of a text node, set through withText() or setText(), and reports its node type
 * as TYPE_TEXT.
 */
package com.sap.xscript.xml;

public class XmlText extends XmlNode {
	public XmlText() {

	}

	/**
	 * The text as it reads, with entity references already replaced.
	 */
	protected String text_;

	public String getText() {
		return text_;
	}

	public int getType() {
		return XmlNode.TYPE_TEXT;
	}

	public void setText(String value) {
		text_ = value;
	}

	public static XmlText withText(String text) {
		XmlText x = new XmlText();
		x.setText(text);
		return x;
	}
}
