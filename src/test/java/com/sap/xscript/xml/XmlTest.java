/*
 * Parses one document that holds a declaration, a DOCTYPE, namespace prefixes, entity and
 * character references, a comment, CDATA and whitespace between elements. It then checks the
 * element tree, namespace resolution and the serialised form. Serialising drops the DOCTYPE and
 * that whitespace, writes attributes in double quotes and escapes CDATA content, and the result
 * must parse and print back to itself.
 */
package com.sap.xscript.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class XmlTest {
    private static final String DOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<!DOCTYPE feed><a:feed xmlns:a=\"urn:a\" xmlns=\"urn:d\" k='1 &amp; 2'>"
        + "<!-- note --><a:title type=\"text\">T &lt;x&gt; &#65;&#x42;</a:title>\n  <entry id=\"e\"/>"
        + "<body><![CDATA[<raw>]]></body></a:feed>";

    @Test
    public void parsesAndWritesDocument() {
        XmlDocument doc = XmlDocument.parse(DOC);
        XmlElement root = doc.getRootElement();
        assertEquals("a:feed", root.getName());
        assertEquals("feed", root.getLocalName());
        assertEquals("1 & 2", root.getAttribute("k"));
        // &#65; and &#x42; are decimal and hexadecimal character references that decode to A and
        // B.
        assertEquals("T <x> AB", root.getElement("title").getText());
        assertEquals(" note ", root.getComments().get(0).getText());
        // The four children are the comment, title, entry and body; the newline and indent between
        // title and entry are not kept.
        assertEquals(4, root.getChildNodes().length());
        assertEquals("<raw>", root.getElement("body").getText());
        // Namespace URIs stay null until resolveNamespaces maps prefixes to their xmlns
        // declarations; the unprefixed entry then takes the default namespace.
        assertNull(root.getNamespaceURI());
        doc.resolveNamespaces();
        assertEquals("urn:a", root.getNamespaceURI());
        assertEquals("urn:d", root.getElement("entry").getNamespaceURI());
        String text = doc.toString();
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<a:feed xmlns:a=\"urn:a\" xmlns=\"urn:d\" k=\"1 &amp; 2\">"
            + "<!-- note --><a:title type=\"text\">T &lt;x&gt; AB</a:title><entry id=\"e\"/><body>&lt;raw&gt;</body></a:feed>", text);
        assertEquals(text, XmlDocument.parse(text).toString());
        // mixed mode keeps the whitespace between elements
        assertEquals(5, XmlElement.parseMixed(DOC).getChildNodes().length());
    }

    @Test
    public void rejectsMalformedXml() {
        // The cases are a mismatched end tag, an unfinished tag, an unquoted attribute value, an
        // undefined entity, two root elements, empty input and an unclosed element.
        for (String bad : new String[] {"<a><b></a>", "<a", "<a x=1/>", "<a>&bogus;</a>", "<a/><b/>", "", "<a>text"}) {
            try {
                XmlDocument.parse(bad);
                fail(bad);
            } catch (XmlException expected) {
                // rejected
            }
        }
    }
}
