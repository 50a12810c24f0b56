package com.sap.xscript.xml;

/**
 * A prototype of any XML node or element.
*/
public abstract class XmlNode {
    /**
     * Subclasses may override getType instead of setting this field, as XmlElement does.
     */
    protected int type_;

    /**
     * Returns the node type of this node.
     *
     * @return XML node type value, i.e., XmlNode.TYPE_COMMENT, XmlNode.TYPE_ELEMENT,
     *    or XmlNode.TYPE_TEXT.
     */
    public int getType() {
        // The type codes 1 to 3 are the only values that XmlElement serialization accepts.
        return type_;
    }

    /**
     * A value for the XML node type of a comment.
     */
    public final static int TYPE_COMMENT = 1;

    /**
     * A value for the XML node type of an element.
     */
    public final static int TYPE_ELEMENT = 2;

    /**
     * A value for the XML node type of the text node.
     */
    public final static int TYPE_TEXT = 3;
}
