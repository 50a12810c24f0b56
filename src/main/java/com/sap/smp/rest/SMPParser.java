/*
 * A single pass over the pull events tracks whether the parser is inside a properties element, and
 * records the name and collected text of each direct child. When that child ends, its value is put
 * into the caller's map. A new properties block is entered after the previous one closes, so every
 * entry of a feed is read, and a later value replaces an earlier one with the same name.
 */
package com.sap.smp.rest;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the properties of an application connection from the server's Atom/OData entry (or feed):
 * each child element of <code>m:properties</code> is put into the map as qualified name, as written
 * (e.g. <code>d:ApplicationConnectionId</code>), to its text. Malformed XML is logged; the
 * properties read up to that point stay in the map.
 */
@Deprecated
public class SMPParser {

	private static final String PROPERTIES = "properties";

	public void parseXmlFile(String xml, HashMap<String, String> settings) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Without namespace processing the names keep their prefix, "d:Name".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			// A value of -1 means the parser is outside any properties element. Otherwise this
			// holds the depth of the open properties element.
			int propertiesDepth = -1;
			String name = null;
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					// Only the local name is compared, so "m:properties" matches through
					// localName. A name without a colon is used whole, because indexOf returns -1
					// and the substring starts at 0.
					if (propertiesDepth < 0 && localName(parser.getName()).equals(PROPERTIES)) {
						propertiesDepth = parser.getDepth();
					} else if (propertiesDepth > 0 && parser.getDepth() == propertiesDepth + 1) {
						name = parser.getName();
						// The buffer is cleared for every property, so values from earlier
						// properties never leak in.
						text.setLength(0);
					}
				} else if (event == XmlPullParser.TEXT && name != null) {
					// A value can arrive in several TEXT events, and appending joins them.
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					// XmlPullParser gives an end tag the same depth as its start tag. The depth
					// test therefore matches the child's own end tag and not a nested one.
					if (name != null && parser.getDepth() == propertiesDepth + 1) {
						settings.put(name, text.toString());
						name = null;
					} else if (parser.getDepth() == propertiesDepth) {
						propertiesDepth = -1;
					}
				}
			}
		} catch (Exception e) {
			// The map stays filled with whatever was read before the error.
			Log.e(PropertyID.SMP_REST_TAG, "Failed to parse the server response", e);
		}
	}

	private static String localName(String qualifiedName) {
		return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
	}
}
