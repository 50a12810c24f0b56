/*
 * XML comment node holding its text as a mutable string; withText creates one with the text set,
 * and getType reports 1 as its node type.
 */
package com.sap.xscript.xml;

public class XmlComment extends XmlNode {
	public XmlComment() {

	}

	protected String text_;

	public String getText() {
		return text_;
	}

	public int getType() {
		return 1;
	}

	public void setText(String value) {
		text_ = value;
	}

	private static XmlComment _new1(String text) {
		XmlComment x = new XmlComment();
		x.setText(text);
		return x;
	}

	public static XmlComment withText(String text) {
		return _new1(text);
	}
}
