/*
 * Copies the listed attributes of a java.net.HttpCookie into final fields, so a cookie can be kept
 * through Java serialization, which HttpCookie itself does not implement. toHttpCookie builds a
 * new HttpCookie from those fields.
 */
package com.sap.smp.client.httpc.utils;

import java.io.Serializable;
import java.net.HttpCookie;

public final class PersistableHttpCookie implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps stored instances readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 3104111787454979150L;
	
	public final String comment;
    public final String commentURL;
    public final boolean discard;
    public final String domain;
    public final long maxAge;
    public final String name;
    public final String path;
    public final String portlist;
    public final boolean secure;
    public final String value;
    public final int version;

    public PersistableHttpCookie(String name, String value) {
        // Goes through HttpCookie, so every field other than name and value starts at that class's
        // defaults.
        this(new HttpCookie(name, value));
    }

    public PersistableHttpCookie(HttpCookie httpCookie) {
        this.comment = httpCookie.getComment();
        this.commentURL = httpCookie.getCommentURL();
        this.discard = httpCookie.getDiscard();
        this.domain = httpCookie.getDomain();
        this.maxAge = httpCookie.getMaxAge();
        this.name = httpCookie.getName();
        this.path = httpCookie.getPath();
        this.portlist = httpCookie.getPortlist();
        this.secure = httpCookie.getSecure();
        this.value = httpCookie.getValue();
        this.version = httpCookie.getVersion();
    }

    /**
     * Name and value go through the HttpCookie constructor, which rejects an invalid name. Each
     * other field is then applied with its setter.
     */
    public HttpCookie toHttpCookie() {
        HttpCookie httpCookie = new HttpCookie(name, value);
        httpCookie.setComment(this.comment);
        httpCookie.setCommentURL(this.commentURL);
        httpCookie.setDiscard(this.discard);
        httpCookie.setDomain(this.domain);
        httpCookie.setMaxAge(this.maxAge);
        httpCookie.setPath(this.path);
        httpCookie.setPortlist(this.portlist);
        httpCookie.setSecure(this.secure);
        httpCookie.setVersion(this.version);
        return httpCookie;
    }
}
