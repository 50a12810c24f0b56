/*
 * A base class for loading referenced schema text by URL. accept decides whether a namespace
 * should be fetched at all. fetch(url, ns) passes control to fetch(url), whose default throws, so
 * a subclass must override one of the fetch methods.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.StringFunction;

public abstract class CsdlFetcher {
	public boolean accept(String url, String ns) {
		// Rejects any namespace starting with "Org.OData." and accepts all others; the url
		// argument is not consulted.
		return !StringFunction.startsWith(ns, "Org.OData.");
	}
	public String fetch(String url) {
		throw CsdlException.withMessage("CsdlFetcher.fetch(url) was not implemented.");
	}
	public String fetch(String url, String ns) {
		// Because old is true, the throw is skipped and the call always reaches fetch(url), with
		// ns ignored.
		boolean old = true;
		if (!old) {
			throw CsdlException.withMessage("CsdlFetcher.fetch(ns, url) was not implemented.");
		}
		return fetch(url);
	}
}
