package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringMap_Entry;
import com.sap.xscript.data.StringMap_EntryList;

/**
 * An XML element, possibly containing nested attributes, nodes, and elements.
 */
public class XmlElement extends XmlNode {
    protected String localName_;
    protected String name_;
    protected String namespaceURI_;
    protected String prefix_;
    private XmlAttributeList my_attributes;
    private XmlNodeList my_childNodes;
    boolean hasElements_;
    boolean isEmpty_;

    /**
     * Adds an attribute with a given name and value to this element.
     *
     * @param name a name of the attribute
     * @param value a value of the attribute
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addAttribute(String name, String value) {
        getAttributes().add(XmlAttribute.withName(name).andValue(value));
        return this;
    }

    /**
     * Adds an attribute with a given qualified name and value to this element.
     *
     * @param name a qualified name of the attribute
     * @param value a value of the attribute
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addAttributeWithQName(XmlName name, String value) {
        getAttributes().add(XmlAttribute.withQName(name).andValue(value));
        return this;
    }

    /**
     * Adds an child XML node to this element.
     *
     * @param child a child XML node being added to this element
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addChild(XmlNode child) {
        getChildNodes().add(child);
        return this;
    }

    /**
     * Adds an XML comment with a given content to this element as the last child node.
     *
     * @param text a content of the comment
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addComment(String text) {
        // The comment text gets one space of padding on each side unless it spans lines or already
        // starts or ends with a space, so "note" becomes " note " and prints as <!-- note -->.
        return addChild(XmlComment.withText(!(StringFunction.indexOf(text, "\n") == -1) || StringFunction.startsWith(text, " ") || StringFunction.endsWith(text, " ") ? text : CharBuffer.append3(" ", text, " ")));
    }

    /**
     * Adds a child element to this element.
     *
     * @param child a child element being added to this element
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addElement(XmlElement child) {
        return addChild(child);
    }

    /**
     * Adds all elements from a list to this element.
     *
     * @param elements a list of elements being added to this element's child nodes
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addElements(XmlElementList elements) {
        for (int elementIndex1 = 0, __length0 = elements.length(); elementIndex1 < __length0; elementIndex1++) {
            XmlElement element = elements.get(elementIndex1);
            Ignore.valueOf_object(addChild(element));
        }
        return this;
    }

    /**
     * A negative indent writes nothing, which is how the compact, unindented output mode passes
     * through this helper.
     */
    static void addIndent(CharBuffer buffer, int indent) {
        for (int i = 0; i < indent; i++) {
            buffer.add(' ');
        }
    }

    /**
     * Adds a text node to this element with a given content.
     *
     * @param text a content of the text node being added to this element
     * @return 'this' object as a convenience, which can be used further to build the document structure
     */
    public XmlElement addText(String text) {
        // An empty string adds no text node, so a later serialization still sees the element as
        // having no text children.
        if (text.length() != 0) {
            addChild(XmlText.withText(text));
        }
        return this;
    }

    /**
     * Serializes this XML element's structure and contents.
     *
     * @param buffer a character buffer for writing the resulting XML to
     */
    public void appendTo(CharBuffer buffer) {
        appendTo(buffer, -1);
    }

    /**
     * Serializes this XML element's structure and contents.
     *
     * @param buffer a character buffer for writing the resulting XML to
     * @param indent a number of spaces defining the basic indent for this element
     */
    public void appendTo(CharBuffer buffer, int indent) {
        // Indent -1 means compact output with no spaces or newlines; any value of 0 or more turns
        // on pretty printing, with each nesting level two spaces deeper.
        addIndent(buffer, indent);
        // Compact mode stays compact for the whole subtree. Otherwise children get two more
        // spaces, so an element at indent 4 puts its children at 6.
        int nextIndent = indent < 0 ? -1 : indent + 2;
        buffer.add('<');
        buffer.append(getName());
        XmlAttributeList attributes = getMy_attributes();
        // Attributes are created lazily, so a null list simply means the element has none.
        if (attributes != null) {
            for (int attributeIndex = 0, __length1 = attributes.length(); attributeIndex < __length1; attributeIndex++) {
                XmlAttribute attribute = attributes.get(attributeIndex);
                buffer.add(' ');
                buffer.append(attribute.getName());
                buffer.append("=\"");
                // Attribute values are escaped by the same routine as text. It escapes the double
                // quote, which matters because values are always written inside double quotes.
                writeText(buffer, attribute.getValue());
                buffer.append("\"");
            }
        }
        XmlNodeList childNodes = getMy_childNodes();
        // A null child list gives a self-closing tag. An empty but non-null list, such as one
        // created by a getChildNodes call, still gives an open and close pair like <a></a>.
        if (childNodes != null) {
            buffer.add('>');
            // If any child is text, the children are written inline with no added whitespace.
            // Indenting here would insert spaces and newlines into the text content of mixed
            // content.
            if (indent >= 0) {
                for (int childIndex1 = 0, __length2 = childNodes.length(); childIndex1 < __length2; childIndex1++) {
                    XmlNode childNode = childNodes.get(childIndex1);
                    if (childNode.getType() == XmlNode.TYPE_TEXT) {
                        nextIndent = -1;
                        break;
                    }
                }
            }
            if (nextIndent >= 0) {
                buffer.add('\n');
            }
            for (int childIndex3 = 0, count1 = childNodes.length(); childIndex3 < count1; childIndex3++) {
                XmlNode node = childNodes.get(childIndex3);
                switch (node.getType()) {
                    case XmlNode.TYPE_ELEMENT :
                        XmlElement element1 = (XmlElement)node;
                        // Nested elements receive nextIndent, so the choice to go inline
                        // propagates to the whole subtree below a text-bearing element.
                        element1.appendTo(buffer, nextIndent);
                        break;
                    case XmlNode.TYPE_COMMENT :
                        XmlComment comment = (XmlComment)node;
                        addIndent(buffer, nextIndent);
                        buffer.append("<!--");
                        buffer.append(comment.getText());
                        buffer.append("-->");
                        if (nextIndent >= 0) {
                            buffer.add('\n');
                        }
                        break;
                    case XmlNode.TYPE_TEXT :
                        XmlText text = (XmlText)node;
                        // Text is written with no indent or newline, so its content is kept
                        // exactly apart from escaping.
                        writeText(buffer, text.getText());
                        break;
                    default :
                        // Only comment, element and text nodes can be serialized; any other node
                        // type raises an exception.
                        throw new UndefinedException();
                }
            }
            // The closing tag is indented to this element's own level only when the children were
            // laid out on their own lines.
            if (nextIndent >= 0) {
                addIndent(buffer, indent);
            }
            buffer.append("</");
            buffer.append(getName());
            buffer.add('>');
            // The newline after the closing tag depends on this element's indent, not on
            // nextIndent, so an element whose children went inline still ends its own line.
            if (indent >= 0) {
                buffer.add('\n');
            }
        } else {
            buffer.append("/>");
            if (indent >= 0) {
                buffer.add('\n');
            }
        }
    }

    /**
     * Searches for the child elements of this element with a given tag name in this element's scope.
     * In other words, it does not search deeper in the document structure.
     *
     * @param name a tag name of child elements to search
     * @return an XmlElementList containing all the found elements
     */
    public XmlElementList elementsNamed(String name) {
        XmlElementList result = new XmlElementList();
        XmlNodeList childNodes = getMy_childNodes();
        if (childNodes != null) {
            for (int childIndex = 0, __length3 = childNodes.length(); childIndex < __length3; childIndex++) {
                XmlNode childNode = childNodes.get(childIndex);
                if (childNode.getType() == XmlNode.TYPE_ELEMENT) {
                    XmlElement childElement = (XmlElement)childNode;
                    // A match on either the local name or the full prefixed name counts, so "x"
                    // finds both <x> and <p:x>. The same rule applies in getElement, getAttribute
                    // and removeAttribute.
                    if (StringOperator.equal(childElement.getLocalName(), name) || StringOperator.equal(childElement.getName(), name)) {
                        result.add(childElement);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches for the child elements of this element with a given tag name in this element's scope.
     * In other words, it does not search deeper in the document structure.
     *
     * @param name a tag name of child elements to search
     * @return an XmlElementList containing all the found elements
     */
    public XmlElementList findElements(String name) {
        return elementsNamed(name);
    }

    /**
     * Gets an attribute value by a given attribute name.
     *
     * @param name a name of the attribute
     * @return a value of the attribute or null, if an attribute named this way is not found
     */
    public String getAttribute(String name) {
        XmlAttributeList attributes = getMy_attributes();
        if (attributes != null) {
            for (int attributeIndex = 0, __length4 = attributes.length(); attributeIndex < __length4; attributeIndex++) {
                XmlAttribute attribute = attributes.get(attributeIndex);
                // The first attribute that matches wins, so with both "id" and "p:id" present, a
                // lookup of "id" returns whichever comes first.
                if (StringOperator.equal(attribute.getLocalName(), name) || StringOperator.equal(attribute.getName(), name)) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Gets an attribute list of this element, creating it (empty) if it's absent.
     *
     * @return an XmlAttributeList object containing all the attributes of this element
     */
    public XmlAttributeList getAttributes() {
        // This getter creates and stores an empty list, so calling it makes later serialization
        // treat the attributes as present, even though an empty list writes nothing.
        XmlAttributeList result = getMy_attributes();
        if (result == null) {
            result = new XmlAttributeList();
            setMy_attributes(result);
        }
        return result;
    }

    /**
     * Gets a list of all the nodes (i.e., elements, comments, and texts) contained in this element.
     * @return an XmlNodeList object containing all the child nodes of this element
     */
    public XmlNodeList getChildNodes() {
        // Unlike the read-only queries, this getter creates and stores an empty child list, which
        // changes serialization from <a/> to <a></a>.
        XmlNodeList result = getMy_childNodes();
        if (result == null) {
            result = new XmlNodeList();
            setMy_childNodes(result);
        }
        return result;
    }

    /**
     * Gets a list of the direct XML comment child nodes of this element.
     *
     * @return an XmlCommentList object containing all the direct comment child nodes of this element
     */
    public XmlCommentList getComments() {
        // A fresh list is returned on every call, so changes to it do not affect this element's
        // children.
        XmlCommentList result = new XmlCommentList();
        XmlNodeList childNodes = getMy_childNodes();
        if (childNodes != null) {
            for (int childIndex = 0, __length5 = childNodes.length(); childIndex < __length5; childIndex++) {
                XmlNode childNode = childNodes.get(childIndex);
                if (childNode.getType() == XmlNode.TYPE_COMMENT) {
                    XmlComment childComment = (XmlComment)childNode;
                    result.add(childComment);
                }
            }
        }
        return result;
    }

    /**
     * Gets the first child element of this element with a given name.
     *
     * @param name a name of the element
     * @return an XmlElement object with a given name or null, if the element isn't found
     */
    public XmlElement getElement(String name) {
        // Children are searched in document order and the first match is returned, so later
        // siblings with the same name are ignored.
        XmlNodeList childNodes = getMy_childNodes();
        if (childNodes != null) {
            for (int childIndex = 0, __length6 = childNodes.length(); childIndex < __length6; childIndex++) {
                XmlNode childNode = childNodes.get(childIndex);
                if (childNode.getType() == XmlNode.TYPE_ELEMENT) {
                    XmlElement childElement = (XmlElement)childNode;
                    if (StringOperator.equal(childElement.getLocalName(), name) || StringOperator.equal(childElement.getName(), name)) {
                        return childElement;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets a list of the direct XML element child nodes of this element.
     *
     * @return an XmlElementList object containing all the direct element child nodes of this element
     */
    public XmlElementList getElements() {
        XmlElementList result = new XmlElementList();
        XmlNodeList childNodes = getMy_childNodes();
        if (childNodes != null) {
            for (int childIndex = 0, __length7 = childNodes.length(); childIndex < __length7; childIndex++) {
                XmlNode childNode = childNodes.get(childIndex);
                if (childNode.getType() == XmlNode.TYPE_ELEMENT) {
                    XmlElement childElement = (XmlElement)childNode;
                    result.add(childElement);
                }
            }
        }
        return result;
    }

    /**
     * Gets the local element name (i.e., with namespace prefix removed) of this element.
     *
     * @return a local element name of this element
     */
    public String getLocalName() {
        return localName_;
    }

    private XmlAttributeList getMy_attributes() {
        return my_attributes;
    }

    private XmlNodeList getMy_childNodes() {
        return my_childNodes;
    }

    /**
     * Gets a the full element name of this element, including the namespace prefix.
     * @return an element name of this element.
     */
    public String getName() {
        return name_;
    }

    /**
     * Gets the namespace URI for this element if namespace resolution is done.
     * {@link #resolveNamespaces} method must be called prior to calling the method,
     * otherwise the behavior is undefined.
     *
     * @return the namespace URI related to the namespace prefix in this element name
     */
    public String getNamespaceURI() {
        return namespaceURI_;
    }

    /**
     * Gets a namespace prefix of this element.
     * @return an empty string if a single colon prefix is used; null if no prefix; a prefix otherwise.
     */
    public String getPrefix() {
        return prefix_;
    }

    /**
     * Gets an attribute with a given name (and possibly non-default namespace prefix)
     * whose absence results in an exception being raised.
     *
     * @param name a name of the attribute
     * @return a value of the attribute or an exception is raised if an attribute named this way is not found
     */
    public String getRequiredAttribute(String name) {
        String result = getAttribute(name);
        if (result == null) {
            // Unlike getAttribute, a missing attribute is an error here rather than a null return.
            // An attribute whose value is empty still counts as present.
            throw XmlException.withMessage(CharBuffer.append5("Missing required attribute '", name, "' in element '", getName(), "'"));
        }
        return result;
    }

    /**
     * Gets the first child element with a given name (and possibly non-default namespace prefix)
     * whose absence results in an exception being raised.
     *
     * @param name a name of the element
     * @return an XmlElement object with a given name
     */
    public XmlElement getRequiredElement(String name) {
        XmlElement result = getElement(name);
        if (result == null) {
            throw XmlException.withMessage(CharBuffer.append5("Missing required element '", name, "' in element '", getName(), "'"));
        }
        return result;
    }

    /**
     * Gets a string containing all the characters contained in child text nodes of this element
     * in this element's scope (i.e., not searching the deeper in the document structure).
     *
     * @return a string containing all the text found in child nodes
     */
    public String getText() {
        CharBuffer result = new CharBuffer();
        XmlNodeList childNodes = getMy_childNodes();
        if (childNodes != null) {
            for (int childIndex = 0, __length8 = childNodes.length(); childIndex < __length8; childIndex++) {
                XmlNode childNode = childNodes.get(childIndex);
                if (childNode.getType() == XmlNode.TYPE_TEXT) {
                    XmlText childText = (XmlText)childNode;
                    result.append(childText.getText());
                }
            }
        }
        // Only direct text children are joined, in order; text inside nested elements is skipped.
        // With no text children the result is an empty string.
        return result.toString();
    }

    /**
     * Returns the node type of this element.
     *
     * @return XML node type, which is XmlNode.TYPE_ELEMENT in case of this object
     */
    public int getType() {
        return XmlNode.TYPE_ELEMENT;
    }

    boolean hasElements() {
        return hasElements_;
    }

    /**
     * Checks whether this element name uses a namespace prefix at all, including the single namespace prefix.
     *
     * @return true if a namespace prefix is used, false otherwise
     */
    public boolean hasPrefix() {
        // An empty prefix still counts as a prefix, so only null means the name has none.
        return getPrefix() != null;
    }

    boolean isEmpty() {
        return isEmpty_;
    }

    /**
     * Allows construction of an XmlElement object from a string.
     *
     * @param xml an XML document source string
     * @return an XmlElement object parsed out of a given string
     */
    public static XmlElement parse(String xml) {
        // Parses in non-mixed mode. parseMixed with true is the variant for mixed content.
        return XmlParser.parseElement(CharStream.fromString(xml), false);
    }

    /**
     * Allows construction of an XmlElement object from a string in mixed mode.
     *
     * @param xml an XML source string
     * @return an XmlElement object parsed out of a given string
     */
    public static XmlElement parseMixed(String xml) {
        return parseMixed(xml, true);
    }

    /**
     * Allows construction of an XmlElement object from a string.
     *
     * @param xml an XML source string
     * @param mixed indicator of whether to parse in mixed mode
     * @return an XmlElement object parsed out of a given string
     */
    public static XmlElement parseMixed(String xml, boolean mixed) {
        CharStream stream = CharStream.fromString(xml);
        return XmlParser.parseElement(stream, mixed);
    }

    /**
     * Removes all attributes with a given name from this element.
     */
    public void removeAttribute(String name) {
        XmlAttributeList attributes = getMy_attributes();
        if (attributes != null) {
            // After a removal both the index and the bound are stepped back, so the element that
            // moved into slot i is examined too and every matching attribute is removed.
            for (int i = 0, n = attributes.length(); i < n; i++) {
                XmlAttribute attribute = attributes.get(i);
                if (StringOperator.equal(attribute.getLocalName(), name) || StringOperator.equal(attribute.getName(), name)) {
                    attributes.removeAt(i);
                    i--;
                    n--;
                }
            }
        }
    }

    /**
     * Resolution runs in three steps: namespace declarations on this element, then attribute and
     * element names, then the children. Bindings are added to the shared prefixMap and undone
     * afterwards, so the one map holds the correct scope at every depth.
     */
    private void resolve(StringMap prefixMap, String elementNamespaceURI) {
        String defaultNamespace = elementNamespaceURI;
        StringMap undoList = null;
        XmlAttributeList attributes = getMy_attributes();
        if (attributes != null) {
            for (int attrIndex1 = 0, __length9 = attributes.length(); attrIndex1 < __length9; attrIndex1++) {
                XmlAttribute attrib = attributes.get(attrIndex1);
                String name = attrib.getName();
                // Only "xmlns" (length 5) and "xmlns:p" (length 7 or more, with a colon at index
                // 5) are declarations. A name like "xmlnsfoo", or "xmlns:" with nothing after it,
                // is treated as an ordinary attribute.
                if (StringFunction.startsWith(name, "xmlns")) {
                    String ns = attrib.getValue();
                    int nameLength1 = name.length();
                    if (nameLength1 == 5) {
                        // A default namespace declared here applies to this element's unprefixed
                        // name and to its descendants. It is passed down as an argument, so it
                        // needs no undo.
                        defaultNamespace = ns;
                    } else if (nameLength1 > 6 && name.charAt(5) == ':') {
                        String p = StringFunction.substring(name, 6);
                        if (undoList == null) {
                            // The undo map is created only when this element declares a prefix,
                            // which keeps elements without declarations from allocating it.
                            undoList = new StringMap();
                        }
                        StringMap undo = NullableObject.getValue(undoList);
                        // The earlier binding is recorded before it is overwritten, so the scope
                        // can be restored once the subtree is done. If one element declares the
                        // same prefix twice, the second declaration also records the first value,
                        // and that value is what gets restored.
                        String ons = prefixMap.get(p);
                        // an empty string marks a prefix that was unbound before this element
                        undo.set(p, ons == null ? "" : NullableString.getValue(ons));
                        prefixMap.set(p, ns);
                    }
                }
            }
            // A second pass is needed because a prefix may be declared on an attribute that comes
            // after one that uses it; all declarations are collected before any name is resolved.
            for (int attrIndex4 = 0, count2 = attributes.length(); attrIndex4 < count2; attrIndex4++) {
                XmlAttribute attr = attributes.get(attrIndex4);
                String name1 = attr.getName();
                int nameLength3 = StringFunction.startsWith(name1, "xmlns") ? name1.length() : -1;
                // Namespace declaration attributes get no namespace URI.
                if (nameLength3 == 5 || nameLength3 > 6 && name1.charAt(5) == ':') {
                    attr.setNamespaceURI(null);
                } else {
                    String attrPrefix = attr.getPrefix();
                    String retnamespace1 = attrPrefix != null ? prefixMap.get(attrPrefix) : null;
                    if (retnamespace1 != null) {
                        attr.setNamespaceURI(retnamespace1);
                    } else if (attrPrefix == null) {
                        // Unprefixed attributes are not in any namespace, even when a default
                        // namespace is in effect. This differs from the handling of element names
                        // below.
                        attr.setNamespaceURI(null);
                    } else {
                        // A prefix with no binding in scope is an error. Only "xml" is bound
                        // before any declaration is seen.
                        throw XmlException.withMessage(CharBuffer.append5("qualified attribute '", attr.getName(), "' is invalid because the namespace prefix '", attrPrefix, "' is not bound"));
                    }
                }
            }
        }
        String elementPrefix = getPrefix();
        if (elementPrefix != null) {
            String retnamespace2 = prefixMap.get(elementPrefix);
            if (retnamespace2 != null) {
                setNamespaceURI(retnamespace2);
            } else {
                throw XmlException.withMessage(CharBuffer.append5("qualified element '", getName(), "' is invalid because the namespace prefix '", elementPrefix, "' is not bound"));
            }
        } else {
            // An unprefixed element takes the default namespace, which is null at the root unless
            // an xmlns attribute declares one.
            setNamespaceURI(defaultNamespace);
        }
        XmlNodeList nodes = getMy_childNodes();
        if (nodes != null) {
            for (int nodeIndex = 0, __length10 = nodes.length(); nodeIndex < __length10; nodeIndex++) {
                XmlNode node = nodes.get(nodeIndex);
                if (node instanceof XmlElement) {
                    XmlElement childElement = (XmlElement)node;
                    // Children see this element's default namespace and its prefix bindings, since
                    // the undo step runs only after the recursion returns.
                    childElement.resolve(prefixMap, defaultNamespace);
                }
            }
        }
        // Restoring after the children are resolved keeps this element's prefix bindings from
        // leaking to its following siblings.
        if (undoList != null) {
            StringMap_EntryList entries = undoList.entries();
            for (int entryIndex = 0, count3 = entries.length(); entryIndex < count3; entryIndex++) {
                StringMap_Entry entry = entries.get(entryIndex);
                String key = entry.getKey();
                String value = entry.getValue();
                // An empty string in the undo map means "was unbound", so the prefix is deleted.
                // This means an earlier binding to the empty string would be removed rather than
                // restored.
                if (value.length() == 0) {
                    prefixMap.delete(key);
                } else {
                    prefixMap.set(key, value);
                }
            }
        }
    }

    /**
     * Performs a namespace resolution for this element.
     */
    public void resolveNamespaces() {
        StringMap map = new StringMap();
        // The "xml" prefix is bound in advance, so xml:lang and similar attributes resolve without
        // being declared.
        map.set("xml", "http://www.w3.org/XML/1998/namespace");
        // The root starts with no default namespace.
        resolve(map, null);
    }

    /**
     * Sets a collection of attributes for this element.
     *
     * @param value a list of attributes of this XML element
     */
    public void setAttributes(XmlAttributeList value) {
        setMy_attributes(value);
    }

    /**
     * Sets the child nodes contained in this element.
     *
     * @param value a list of child nodes (i.e., comments, elements, and/or strings) contained in this element
     */
    public void setChildNodes(XmlNodeList value) {
        setMy_childNodes(value);
    }

    void setElements(boolean value) {
        hasElements_ = value;
    }

    void setEmpty(boolean value) {
        isEmpty_ = value;
    }

    /**
     * Sets the local element name (i.e., without namespace prefixes) defined for this element.
     *
     * @param value a local element name of this element
     */
    public void setLocalName(String value) {
        localName_ = value;
    }

    private void setMy_attributes(XmlAttributeList value) {
        my_attributes = value;
    }

    private void setMy_childNodes(XmlNodeList value) {
        my_childNodes = value;
    }

    /**
     * Sets the element name defined for this element.
     *
     * @param value a full element name of this element
     */
    public void setName(String value) {
        name_ = value;
    }

    /**
     * Sets a namespace URI for this element.
     *
     * @param value a namespace URI
     */
    public void setNamespaceURI(String value) {
        namespaceURI_ = value;
    }

    /**
     * Sets a namespace prefix for this element.
     *
     * @param value a namespace prefix
     */
    public void setPrefix(String value) {
        prefix_ = value;
    }

    public String toString() {
        CharBuffer buffer = new CharBuffer();
        appendTo(buffer);
        return buffer.toString();
    }

    /**
     * Creates an XmlElement object with a given tag name.
     *
     * @param name a tag name of the element
     * @return an XmlElement object creates with a given tag name
     */
    public static XmlElement withName(String name) {
        return withQName(XmlName.parse(name));
    }

    /**
     * Creates an XmlElement object with a given qualified name.
     *
     * @param name a qualified name of the element
     * @return an XmlElement object creates with a given qualified name
     */
    public static XmlElement withQName(XmlName name) {
        // The element's name, prefix and local name all come from the XmlName, so for "a:b" they
        // are "a:b", "a" and "b".
        return XmlElement.create(name.getFullName(), name.getPrefix(), name.getLocalName());
    }

    /**
     * The characters <, >, & and " are escaped, and a high surrogate followed by another character
     * becomes a numeric character reference. Everything else, including a lone surrogate at the
     * very end, is copied unchanged.
     */
    private void writeText(CharBuffer buffer, String chars) {
        for (int i = 0, n = chars.length(); i < n; i++) {
            char ch = chars.charAt(i);
            switch ((int)ch) {
                case (int)'<' :
                    buffer.append("&lt;");
                    continue;
                case (int)'>' :
                    buffer.append("&gt;");
                    continue;
                case (int)'&' :
                    buffer.append("&amp;");
                    continue;
                case (int)'"' :
                    buffer.append("&quot;");
                    continue;
                default :
                    // a surrogate pair is written as a numeric character reference
                    if ((int)ch >= 55296 && (int)ch <= 56319 && i + 1 < n) {
                        i++;
                        int v = chars.charAt(i);
                        // This applies the UTF-16 decoding formula. For example, the pair D83D
                        // DE00 gives 65536 + 61*1024 + 512 = 128512, which is written as
                        // &#128512;.
                        int s = 65536 + ((int)ch - 55296) * 1024 + (v - 56320);
                        buffer.append("&#");
                        buffer.append(IntFunction.toString(s));
                        buffer.add(';');
                    } else {
                        buffer.add(ch);
                    }
            }
        }
    }

    private static XmlElement create(String name, String prefix, String localName) {
        XmlElement x = new XmlElement();
        x.setName(name);
        x.setPrefix(prefix);
        x.setLocalName(localName);
        return x;
    }
}
