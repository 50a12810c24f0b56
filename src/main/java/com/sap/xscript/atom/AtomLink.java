/*
 * Immutable pair of a link type number and its URL; only code in this package can create one.
 */
package com.sap.xscript.atom;

/**
 * A feed-level link: type 1 is the delta link, 2 the next link and 3 the self (read) link.
 */
public class AtomLink {
	private final int type_;

	private final String url_;

	AtomLink(int type, String url) {
		type_ = type;
		url_ = url;
	}

	public int getType() {
		return type_;
	}

	public String getUrl() {
		return url_;
	}
}
