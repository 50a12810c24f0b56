/*
 * Reads XML with a single cursor that moves forward through the whole input string. parseDocument
 * reads the declaration and then the root, and parseElement does the same but drops the
 * declaration. element() reads a start tag and its attributes, then loops over content, calling
 * itself for each child element. Text and CDATA runs gather in a buffer that is written out as one
 * text node whenever a child, a comment or the end tag appears. Each error reports the cursor
 * offset where parsing stopped.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.data.CharStream;

/**
 * Reads XML text into XmlDocument and XmlElement trees. Names keep their prefixes; namespaces are
 * resolved only by a later resolveNamespaces call. Entity and character references are replaced
 * and CDATA sections become text. Comments are kept inside elements; the DOCTYPE, processing
 * instructions and anything outside the root element other than the declaration are skipped.
 * Unless mixed is set, text nodes of only whitespace are dropped. Malformed text throws
 * XmlException.
 */
public class XmlParser {
	private final String text;

	private final boolean mixed;

	/**
	 * Offset of the next unread character, shared by every reading method and reported in error
	 * messages.
	 */
	private int index;

	private XmlParser(String text, boolean mixed) {
		// A null input parses as empty text, so it fails with "expected root element at offset 0".
		this.text = (text == null) ? "" : text;
		this.mixed = mixed;
	}

	public static XmlDocument parseDocument(CharStream stream, boolean mixed) {
		XmlParser parser = new XmlParser(stream.readString(), mixed);
		XmlDocument document = new XmlDocument();
		document.setDeclaration(parser.declaration());
		document.setRootElement(parser.root());
		return document;
	}

	public static XmlElement parseElement(CharStream stream, boolean mixed) {
		XmlParser parser = new XmlParser(stream.readString(), mixed);
		// Called for its side effect of moving past the byte order mark and the declaration.
		parser.declaration();
		return parser.root();
	}

	private XmlException error(String message) {
		// Returned rather than thrown, so that callers write "throw error(...)".
		return XmlException.withMessage(CharBuffer.append3(message, " at offset ", IntFunction.toString(index)));
	}

	private boolean at(String s) {
		// startsWith with an offset returns false at or past the end, so callers need no bounds
		// check.
		return text.startsWith(s, index);
	}

	private void expect(String s) {
		if (!at(s)) {
			throw error(CharBuffer.append3("expected '", s, "'"));
		}
		index += s.length();
	}

	private void skipSpace() {
		while (index < text.length() && isSpace(text.charAt(index))) {
			index++;
		}
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	/**
	 * Moves past the given terminator, returning the text before it.
	 */
	private String until(String end, String what) {
		int i = text.indexOf(end, index);
		if (i == -1) {
			throw error(CharBuffer.append2("unterminated ", what));
		}
		String s = text.substring(index, i);
		// Leaves the cursor just past the terminator; the returned text excludes it.
		index = i + end.length();
		return s;
	}

	/**
	 * The "<?xml ...?>" declaration at the start, verbatim, or null.
	 */
	private String declaration() {
		// The byte order mark is skipped only at the very start of the text.
		if (text.startsWith("\uFEFF")) {
			index++;
		}
		skipSpace();
		// The space or '?' after "<?xml" keeps a processing instruction such as "<?xml-stylesheet
		// ...?>" from being taken as the declaration, and the length check guards the charAt.
		if (at("<?xml") && index + 5 < text.length() && (isSpace(text.charAt(index + 5)) || text.charAt(index + 5) == '?')) {
			int start = index;
			until("?>", "XML declaration");
			// The text runs from "<?xml" up to and including "?>", because until() has already
			// moved past the terminator.
			return text.substring(start, index);
		}
		return null;
	}

	/**
	 * Skips comments, processing instructions, DOCTYPE and whitespace outside the root element.
	 */
	private void skipMisc(boolean doctype) {
		while (true) {
			skipSpace();
			if (at("<!--")) {
				index += 4;
				until("-->", "comment");
			} else if (at("<?")) {
				until("?>", "processing instruction");
			} else if (doctype && at("<!DOCTYPE")) {
				// Counts brackets of an internal subset so that a '>' inside it does not end the
				// DOCTYPE: in <!DOCTYPE a [<!ELEMENT a ANY>]> the '>' after ANY is at depth 1 and
				// is passed over. The loop stops on the closing '>' and expect() consumes it, or
				// throws at the end of the text.
				int depth = 0;
				for (; index < text.length(); index++) {
					char c = text.charAt(index);
					if (c == '[') {
						depth++;
					} else if (c == ']') {
						depth--;
					} else if (c == '>' && depth <= 0) {
						break;
					}
				}
				expect(">");
			} else {
				return;
			}
		}
	}

	private XmlElement root() {
		skipMisc(true);
		if (!at("<")) {
			throw error("expected root element");
		}
		XmlElement root = element();
		// After the root only comments, processing instructions and whitespace may follow; a
		// DOCTYPE there is left unread and fails the check below.
		skipMisc(false);
		if (index < text.length()) {
			throw error("unexpected content after root element");
		}
		return root;
	}

	private String name() {
		int start = index;
		while (index < text.length()) {
			char c = text.charAt(index);
			// Any other character is part of the name, including ':', which keeps prefixes such as
			// "x:a" whole.
			if (isSpace(c) || c == '/' || c == '>' || c == '=' || c == '<' || c == '"' || c == '\'') {
				break;
			}
			index++;
		}
		// An empty name is caught first, so charAt is never called at the end of the text.
		if (index == start || Character.isDigit(text.charAt(start)) || text.charAt(start) == '-' || text.charAt(start) == '.') {
			throw error("expected a name");
		}
		return text.substring(start, index);
	}

	private XmlElement element() {
		expect("<");
		String name = name();
		XmlElement element = XmlElement.withName(name);
		while (true) {
			// Read before skipSpace() because attributes must be separated by whitespace: <a
			// x="1"y="2"> fails at y.
			boolean space = index < text.length() && isSpace(text.charAt(index));
			skipSpace();
			if (at("/>")) {
				index += 2;
				element.setEmpty(true);
				return element;
			}
			if (at(">")) {
				index++;
				break;
			}
			if (!space) {
				throw error("expected whitespace, '>' or '/>'");
			}
			String attributeName = name();
			skipSpace();
			expect("=");
			skipSpace();
			// A 0 at the end of the text fails the quote check below.
			char quote = (index < text.length()) ? text.charAt(index) : 0;
			if (quote != '"' && quote != '\'') {
				throw error("expected a quoted attribute value");
			}
			index++;
			// The value ends only at the same kind of quote, so a='say "hi"' keeps its double
			// quotes.
			String value = until(String.valueOf(quote), "attribute value");
			// The check runs on the raw text before decoding, so &lt; is still allowed.
			if (value.indexOf('<') != -1) {
				throw error("'<' in attribute value");
			}
			element.getAttributes().add(XmlAttribute.withName(attributeName).andValue(decode(value)));
		}
		XmlNodeList children = element.getChildNodes();
		// Adjacent text and CDATA runs join into one node: "a<![CDATA[b]]>c" gives the single text
		// "abc". A processing instruction does not flush the buffer, so the text around it joins
		// too.
		CharBuffer textBuffer = new CharBuffer();
		while (true) {
			if (index >= text.length()) {
				throw error(CharBuffer.append3("missing end tag '</", name, ">'"));
			}
			if (at("</")) {
				addText(element, textBuffer);
				index += 2;
				String endName = name();
				// The end tag must match the start tag's name exactly, prefix included.
				if (!endName.equals(name)) {
					throw error(CharBuffer.append5("end tag '</", endName, ">' does not match '<", name, ">'"));
				}
				skipSpace();
				expect(">");
				return element;
			} else if (at("<!--")) {
				addText(element, textBuffer);
				index += 4;
				element.addChild(XmlComment.withText(until("-->", "comment")));
			} else if (at("<![CDATA[")) {
				index += 9;
				textBuffer.append(until("]]>", "CDATA section"));
			} else if (at("<?")) {
				until("?>", "processing instruction");
			} else if (at("<")) {
				addText(element, textBuffer);
				children.add(element());
				// Set once any child element has been read.
				element.setElements(true);
			} else {
				// A text run goes to the next '<'. A run that reaches the end of the text is
				// followed by the missing end tag error on the next pass.
				int end = text.indexOf('<', index);
				if (end == -1) {
					end = text.length();
				}
				textBuffer.append(decode(text.substring(index, end)));
				index = end;
			}
		}
	}

	/**
	 * Adds the text read since the last node, if any (whitespace only counts in mixed mode).
	 */
	private void addText(XmlElement element, CharBuffer buffer) {
		String s = buffer.toString();
		if (s.length() != 0) {
			buffer.clear();
			// trim() removes every character up to a space, so a run of only spaces, tabs and line
			// breaks is dropped unless mixed is set.
			if (mixed || s.trim().length() != 0) {
				element.addChild(XmlText.withText(s));
			}
		}
	}

	/**
	 * Replaces the predefined entities and character references.
	 */
	private String decode(String s) {
		// Text without '&' comes back unchanged, without any copying.
		int amp = s.indexOf('&');
		if (amp == -1) {
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (amp != -1) {
			b.append(s, i, amp);
			// A reference ends at the first ';' after the '&', so "&amp x;" reads the name "amp x"
			// and is rejected.
			int semi = s.indexOf(';', amp);
			if (semi == -1) {
				throw error("unterminated entity reference");
			}
			String ref = s.substring(amp + 1, semi);
			switch (ref) {
				case "lt": b.append('<'); break;
				case "gt": b.append('>'); break;
				case "amp": b.append('&'); break;
				case "quot": b.append('"'); break;
				case "apos": b.append('\''); break;
				default:
					int code = -1;
					try {
						// "#x41" and "#65" both give 65. An upper-case "#X41" falls to the decimal
						// branch, fails to parse and is rejected.
						if (ref.startsWith("#x")) {
							code = Integer.parseInt(ref.substring(2), 16);
						} else if (ref.startsWith("#")) {
							code = Integer.parseInt(ref.substring(1));
						}
					} catch (NumberFormatException e) {
						code = -1;
					}
					// Integer.parseInt accepts a leading sign, so "#+65" or "#x-1" would otherwise
					// pass. Code points above the Unicode range are rejected too.
					if (code < 0 || !Character.isValidCodePoint(code) || ref.indexOf('+') != -1 || ref.indexOf('-') != -1) {
						throw error(CharBuffer.append3("unknown entity reference '&", ref, ";'"));
					}
					// A code point beyond the 16-bit range is appended as a surrogate pair.
					b.appendCodePoint(code);
			}
			i = semi + 1;
			amp = s.indexOf('&', i);
		}
		return b.append(s, i, s.length()).toString();
	}
}
