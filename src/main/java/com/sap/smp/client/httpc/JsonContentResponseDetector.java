package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Detector implementation for JSON based text responses. Character encoding is always {@code UTF-8}.
 * 
 */
public final class JsonContentResponseDetector implements ITextBasedResponseDetector {

	/**
	 * Character set {@code UTF-8}.
	 */
	@Override
	public Charset performDetection(IReceiveEvent event) throws IOException {
		// Only an exact "application/json" matches, ignoring case; a type with parameters such as
		// "; charset=..." yields null, as does a missing content type.
		String contentType = event.getContentType();
		return (contentType != null && contentType.toLowerCase().equals("application/json")) ? Charset.forName("UTF-8")
				: null;
	}

}
