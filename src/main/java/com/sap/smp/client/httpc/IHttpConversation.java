package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;

/**
 * Represents a conversation of HTTP interactions.
 * 
 */
public interface IHttpConversation {

	/**
	 * Starts an HTTP(S) request with the given parameters.
	 */
	void start();

	/**
	 * Cancels the conversation.
	 */
	void cancel();

	/**
	 * Sets the HTTP method.<br>
	 * 
	 * @param method
	 *            HTTP-Method of the conversation.
	 * @return this
	 */
	IHttpConversation setMethod(HttpMethod method);

	/**
	 * Adds an HTTP header to the request.<br>
	 * 
	 * @param name
	 *            Name of the header to add.
	 * @param value
	 *            Value of the header to add.
	 * @return this
	 */
	IHttpConversation addHeader(String name, String value);

	/**
	 * Sets the maximum number of restarts of the conversation.
	 * 
	 * @param maxRestarts
	 *            Maximum number of restarts.
	 * @return this
	 */
	IHttpConversation setMaximumRestarts(int maxRestarts);

	/**
	 * Adds a request parameter to the conversation. After the HTTP conversation is complete it can obtained by
	 * {@link IResponse#getParameters()}.
	 * 
	 * @param name
	 *            Parameter name; cannot be null.
	 * @param value
	 *            Parameter value.
	 * @return this
	 */
	IHttpConversation addParameter(String name, String value);

	/**
	 * Sets a request listener on the conversation.
	 * 
	 * @param listener
	 *            Listener to register.
	 * 
	 * @return this
	 */
	IHttpConversation setRequestListener(IRequestListener listener);

	/**
	 * Sets a response listener on conversation that is invoked multiple times until the complete response is received.
	 * 
	 * @param listener
	 *            Listener to register.
	 * 
	 * @return this
	 */
	IHttpConversation setResponseListener(IResponseListener listener);

	/**
	 * Sets a conversation flow listener on the conversation.
	 * 
	 * @param listener
	 *            Listener to register.
	 * 
	 * @return this
	 */
	IHttpConversation setFlowListener(IConversationFlowListener listener);

	/**
	 * Sets the chunk size of the conversation.
	 * 
	 * @param chunkSize
	 *            Size in bytes for chunking; if {@code 0} no chunking is performed (default).
	 * 
	 * @return this
	 */
	IHttpConversation setChunkSize(int chunkSize);

	/**
	 * Sets the name of the HTTP conversation for supportability. A conversation name is part it's tracing id; @see
	 * #getName
	 * 
	 * @param name
	 *            Name of the conversation; cannot be empty.
	 * @return this
	 */
	IHttpConversation setName(String name);

	/**
	 * Returns the name of the HTTP conversation; @see #setName
	 * 
	 * @return Name of the conversation; cannot be empty.
	 */
	String getName();

	/**
	 * Sets the static content length of the conversation. The value will have no influence if the content length of a
	 * chunked message is unknown. Use {@code 0} for non-static content length (default).
	 * 
	 * @param contentLength
	 *            Static length of HTTP body; cannot be negative.
	 * @return this
	 */
	IHttpConversation setContentLength(int contentLength);

	/**
	 * Returns whether cancellation of this conversation has been requested.
	 * 
	 * @return {@code true} if cancellation has been requested; {@code false} otherwise.
	 */
	boolean isCancelled();

	/**
	 * Sets the detector that is going to be used to detect the character encoding of a text based response. A
	 * {@code null}-detector cancels/deactivates an active, previously set detector.
	 * 
	 * @param detector
	 *            Detector to use; set {@code null} if a previously set detector shall be cancelled.
	 * 
	 * @return this
	 */
	IHttpConversation setTextBasedResponseDetector(ITextBasedResponseDetector detector);

	/**
	 * Gets the detector that is used to detect the character encoding of a text based response.
	 * 
	 * @return Currently registered detector, or {@code null} if no detector has been registered.
	 */
	ITextBasedResponseDetector getTextBasedResponseDetector();
}
