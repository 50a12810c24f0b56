package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;

/**
* An XML name, possibly having a namespace prefix.
*/
public class XmlName {
    protected String localName_;
    protected String prefix_;
    private String full;
    private String getFull() {
        return full;
    }

    /**
     * Gets the full name of an XML element/attribute.
     *
     * @return the string containing the full name of an XML element/attribute
     */
    public String getFullName() {
        // The full name is built lazily and cached. Changing the prefix or local name afterwards
        // clears a value that is already cached.
        String fullName = getFull();
        if (fullName == null) {
            String prefix = getPrefix();
            if (prefix == null) {
                fullName = getLocalName();
            } else {
                // An empty prefix still produces a leading colon, so prefix "" with local name "a"
                // gives ":a".
                fullName = CharBuffer.append3(prefix, ":", getLocalName());
            }
            setFull(fullName);
        }
        return NullableString.getValue(fullName);
    }

    /**
     * Gets the local part of an XML element/attribute name.
     *
     * @return the string containing the local part of an element/attribute name
     */
    public String getLocalName() {
        return localName_;
    }

    /**
     * Gets a namespace prefix from an XML element/attribute name.
     *
     * @return an empty string if a single namespace prefix is used or
     *  a namespace prefix for an XML name otherwise
     */
    public String getPrefix() {
        return prefix_;
    }

    /**
     * Creates an XmlName object by parsing its argument.
     *
     * @param name a string containing the full name of an XML element/attribute
     * @return an XmlName object created by parsing its argument
     */
    public static XmlName parse(String name) {
        int colon = StringFunction.indexOf(name, ":");
        // The name is split at the first colon only, so "a:b:c" gives prefix "a" and local name
        // "b:c". ":x" gives an empty prefix, which is different from having no prefix at all.
        return colon == -1 ? XmlName.create(null, name, name) : XmlName.create(StringFunction.substring(name, 0, colon), StringFunction.substring(name, colon + 1), name);
    }

    private void setFull(String value) {
        full = value;
    }

    /**
     * Sets the full name of an XML element/attribute.
     *
     * @param value the full name of an XML element/attribute
     */
    public void setFullName(String value) {
        // This overrides the cached full name directly, with no check that it matches the prefix
        // and local name.
        setFull(value);
    }

    /**
     * Sets the local part of an XML element/attribute name.
     *
     * @param value the local part of an XML element/attribute name
     */
    public void setLocalName(String value) {
        localName_ = value;
        setFull(null);
    }

    /**
     * Sets the namespace prefix from an XML element/attribute name.
     *
     * @param value the namespace prefix
     */
    public void setPrefix(String value) {
        prefix_ = value;
        setFull(null);
    }

    public String toString() {
        return getFullName();
    }

    private static XmlName create(String prefix, String localName, String fullName) {
        XmlName x = new XmlName();
        x.setPrefix(prefix);
        x.setLocalName(localName);
        x.setFullName(fullName);
        return x;
    }
}
