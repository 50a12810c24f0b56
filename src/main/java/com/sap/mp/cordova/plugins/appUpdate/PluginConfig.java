/*
 * Parses a config.xml stream with a default DOM parser and keeps only the src attribute of its
 * first content element. Instances are only made by parse.
 */
package com.sap.mp.cordova.plugins.appUpdate;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The parts of a Cordova config.xml that the update needs.
 */
class PluginConfig {
	private String _contentFileName = null;

	private PluginConfig() { }

	/**
	 * Reads a config.xml stream. The stream is not closed.
	 */
	static PluginConfig parse(InputStream configStream) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(configStream);
		PluginConfig config = new PluginConfig();
		// getElementsByTagName searches all descendants in document order, so a nested content
		// element also counts and any later ones are ignored.
		NodeList contents = document.getDocumentElement().getElementsByTagName("content");
		if (contents.getLength() > 0) {
			String src = ((Element) contents.item(0)).getAttribute("src");
			// A missing or empty src leaves the name null.
			if (src.length() > 0) {
				config._contentFileName = src;
			}
		}
		return config;
	}

	/**
	 * Returns the src of the content element, or null when there is none.
	 */
	String getContentFileName() {
		return _contentFileName;
	}
}
