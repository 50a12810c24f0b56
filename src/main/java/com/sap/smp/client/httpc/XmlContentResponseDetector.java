package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detector implementation for XML based text responses.
 * 
 */
public final class XmlContentResponseDetector implements ITextBasedResponseDetector {

	/**
	 * Captures the encoding value from the XML declaration in double quotes (group 1) or single
	 * quotes (group 2); DOTALL allows the declaration to span lines.
	 */
	private static final Pattern XML_ENCODING_PATTERN = Pattern.compile("<\\?xml.*\\s+encoding=(?:(?:\\\"([^\\\"]+)\\\")|(?:'([^']+)')).*",
			Pattern.DOTALL);

	private final String[] contentTypes;

	/**
	 * Allows for providing content types that are accepted for detection.
	 * 
	 * @param contentTypes
	 *            White list of acceptable content types; if {@code null} no content type will be accepted.
	 */
	public XmlContentResponseDetector(String... contentTypes) {
		if (null != contentTypes) {
			// The content types are copied, so later changes to the caller's array do not affect
			// matching.
			this.contentTypes = Arrays.copyOf(contentTypes, contentTypes.length);
		} else {
			this.contentTypes = null;
		}
	}

	/**
	 * Performs detection based on {@code Content-Type} header and the actual body content of the response.
	 */
	@Override
	public Charset performDetection(IReceiveEvent event) throws IOException {
		if (isXmlContentType(event.getContentType())) {
			InputStream stream = event.getStream();
			int c;
			do {
				c = stream.read();
			} while (c >= 0 && Character.isWhitespace(c));
			byte[] buf = new byte[128];
			buf[0] = (byte) c;
			// At most 128 bytes are sniffed; len excludes buf[0], so the decoded text leaves out
			// its final byte.
			int len = stream.read(buf, 1, 127);
			if (len < 0) {
				return null;
			}
			// possible encodings with byte-order mark; the sequence is important
			final String[] ENCODINGS = new String[] { "UTF-8", "UTF-16", "UTF-32" };
			// Tried in this order; the first decoding whose text matches the declaration pattern
			// with a supported charset wins.
			for (String encoding : ENCODINGS) {
				String sniffed = new String(buf, 0, len, encoding);
				Matcher m = XML_ENCODING_PATTERN.matcher(sniffed);
				if (m.matches()) {
					String charsetName = m.group(1);
					if (charsetName == null) {
						charsetName = m.group(2);
					}
					try {
						if (Charset.isSupported(charsetName)) {
							return Charset.forName(charsetName);
						}
					} catch (IllegalCharsetNameException e) {
						// just ignore
					} catch (IllegalArgumentException iae) {
						// just ignore (charsetName is null)
					}
				} else if (encoding.equals("UTF-8") && "application/atom+xml".equals(event.getContentType().toLowerCase())) {
					if (sniffed.startsWith("<")) {
						return Charset.forName("UTF-8");
					}
				}
			}
		}
		return null;
	}

	private boolean isXmlContentType(String contentType) {
		boolean ok = false;
		if (contentType != null) {
			String ct = contentType.toLowerCase();
			if (this.contentTypes != null) {
				for (String contentType2 : this.contentTypes) {
					// Prefix test on the lowercased type, so "text/xml" also accepts "text/xml;
					// charset=..."; the configured types must be lowercase to match.
					if (ct.startsWith(contentType2)) {
						ok = true;
						break;
					}
				}
			}
		}
		return ok;
	}

}
