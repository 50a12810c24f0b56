package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Interface for implementing detection of the character encoding of text-based responses.
 * 
 * Any instance of this class shall be registered using method {@link IHttpConversation#setTextBasedResponseDetector(ITextBasedResponseDetector)}.
 * 
 */
public interface ITextBasedResponseDetector {

	/**
	 * Performs detection of the character encoding of a text based response.
	 * 
	 * @param event
	 *            Event object associated with the response; will never be {@code null}.
	 * 
	 * @return Character encoding detected from the text-based response; may be {@code null}.
	 * @throws IOException
	 *             Detection cannot be performed due to an I/O error.
	 */
	public Charset performDetection(IReceiveEvent event) throws IOException;
}
