/*
 * Adapts an HTTP conversation to the supportability Uploader contract. send copies the caller's
 * headers onto the conversation, registers one CommunicationListener as request, response and flow
 * listener, switches to POST and starts it. The listener streams the payload into the request body
 * and reports the outcome through UploaderListener.onFinished: a status code when a response
 * arrives, or one of the hint constants on cancellation or error. The listenerInvoked flag is
 * shared across these callbacks, so onCompletion can report an unknown state when no earlier
 * callback reported anything; onCompletion also closes any payload stream still open.
 */
package com.sap.smp.client.httpc;

import android.content.Context;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.UploadResult;
import com.sap.smp.client.supportability.Uploader;
import com.sap.smp.client.supportability.UploaderListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Implementation of the {@link Uploader} interface for supportability requests using the UP's HTTP communication core.
 * 
 */
public class SupportabilityUploaderImpl implements Uploader {

	/** Hint set on cancellation; @see UploadResult */
	public static final String HINT_CANCELLATION_BY_REQUEST_FILTER = "Cancellation by Request Filter.";
	/** Hint set on cancellation; @see UploadResult */
	public static final String HINT_CANCELLATION_BY_REQUEST_LISTENER = "Cancellation by Request Listener.";
	/** Hint set on cancellation; @see UploadResult */
	public static final String HINT_CANCELLATION_BY_RESPONSE_FILTER = "Cancellation by Response Filter.";
	/** Hint set on communication error; @see UploadResult */
	public static final String HINT_COMMUNICATION_ERROR = "Communication error.";
	/** Hint set on cancellation; @see UploadResult */
	public static final String HINT_EXTERNAL_CANCELLATION = "External cancellation.";
	/** Hint set on cancellation; @see UploadResult */
	public static final String HINT_MAXIMUM_RESTARTS_REACHED = "Maximum restarts reached.";
	/** Hint set on completion without prior result; @see UploadResult */
	public static final String HINT_UNKNOWN_STATE = "Invocation on completion (unknown state, possibly error)";

	/** Conversation implementing this class uses */
	private final IHttpConversation conversation;
	/** Client logger */
	private final ClientLogger logger;

	/**
	 * Constructor setting the actual conversation to involve in uploads.
	 * 
	 * @param conversation
	 *            Conversation to use for uploading; cannot be {@code null}.
	 * @param ctx
	 *            Android context object; used to obtain the client logger this class uses privately; cannot be
	 *            {@code null}.
	 */
	public SupportabilityUploaderImpl(IHttpConversation conversation, Context ctx) {
		this.conversation = conversation;
		this.logger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.http");
	}

	@Override
	public void send(Map<String, String> headers, PayloadProvider payloadProvider, UploaderListener listener) {
		// Null headers are allowed and add nothing; entries are added to the conversation, so
		// headers set on it earlier stay in place.
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conversation.addHeader(entry.getKey(), entry.getValue());
			}
		}
		// One object serves as all three listeners so that the flag and stream it holds are shared
		// by the request, response and flow callbacks.
		CommunicationListener commListener = new CommunicationListener(payloadProvider, listener, logger);
		conversation.setRequestListener(commListener);
		conversation.setResponseListener(commListener);
		conversation.setFlowListener(commListener);
		conversation.setMethod(HttpMethod.POST);
		// start must come last, after the listeners and method are set, because it begins the
		// request that uses them.
		conversation.start();
	}

	/**
	 * Result holder: responseCode is null on every cancellation and error path, while hint is null
	 * when a response was received.
	 */
	private static class UploadResultImpl implements UploadResult {

		private Integer responseCode;

		private String hint;

		public UploadResultImpl(Integer responseCode, String hint) {
			this.responseCode = responseCode;
			this.hint = hint;
		}

		@Override
		public Integer getResponseStatusCode() {
			return responseCode;
		}

		@Override
		public String getHint() {
			return hint;
		}
	}

	private static class CommunicationListener implements IRequestListener, IResponseListener, IConversationFlowListener {

		/**
		 * The payload is copied in reads of up to this size; for example, 2500 bytes give writes
		 * of 1024, 1024 and 452 before read returns -1.
		 */
		private static final int DEFAULT_BUFFER_SIZE = 1024;

		private final PayloadProvider payloadProvider;

		private final UploaderListener listener;

		/**
		 * Payload stream while the body is being written; it is reset to null after closing so
		 * that onCompletion only closes a stream that is still open.
		 */
		private InputStream is;

		private final ClientLogger logger;

		/**
		 * Set by each callback that reports to the listener and read by onCompletion to decide
		 * whether a fallback report is needed.
		 */
		private boolean listenerInvoked;

		public CommunicationListener(PayloadProvider payloadProvider, UploaderListener listener, ClientLogger logger) {
			this.payloadProvider = payloadProvider;
			this.listener = listener;
			this.logger = logger;
		}

		@Override
		public Object onRequestHeaderSending(ISendEvent event) {
			return null;
		}

		@Override
		public Object onRequestBodySending(ITransmitEvent event) throws IOException {
			is = payloadProvider.providePayload();
			// The finally block closes the payload even when a read or write throws, and that
			// IOException still propagates out of this method.
			try {
				OutputStream os = event.getStream();
				byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
				while (true) {
					int n = is.read(buffer);
					// read returns -1 only at end of stream; a zero-length read writes nothing and
					// the loop continues.
					if (-1 != n) {
						os.write(buffer, 0, n);
					} else {
						break;
					}
				}
			} finally {
				// close payload stream
				is.close();
				is = null;
			}
			return null;
		}

		@Override
		public void onResponseReceived(IReceiveEvent event) throws IOException {
			int responseCode = event.getResponseStatusCode();
			// Any status code, including error codes such as 500, is reported with cancelled set
			// to false and no hint, so judging success is left to the UploaderListener.
			listener.onFinished(false, new UploadResultImpl(responseCode, null));
			listenerInvoked = true;
		}

		@Override
		public void onCancellationByRequestFilter(ICancellationEvent event) {
			// Every cancellation path passes true with a null status code and a hint naming the
			// cause.
			listener.onFinished(true, new UploadResultImpl(null, HINT_CANCELLATION_BY_REQUEST_FILTER));
			listenerInvoked = true;
		}

		@Override
		public void onCancellationByRequestListener(ICancellationEvent event) {
			listener.onFinished(true, new UploadResultImpl(null, HINT_CANCELLATION_BY_REQUEST_LISTENER));
			listenerInvoked = true;
		}

		@Override
		public void onCancellationByResponseFilter(ICancellationEvent event) {
			listener.onFinished(true, new UploadResultImpl(null, HINT_CANCELLATION_BY_RESPONSE_FILTER));
			listenerInvoked = true;
		}

		@Override
		public void onExternalCancellation(ICancellationEvent event) {
			listener.onFinished(true, new UploadResultImpl(null, HINT_EXTERNAL_CANCELLATION));
			listenerInvoked = true;
		}

		@Override
		public void onMaximumRestartsReached(ICancellationEvent event) {
			listener.onFinished(true, new UploadResultImpl(null, HINT_MAXIMUM_RESTARTS_REACHED));
			listenerInvoked = true;
		}

		@Override
		public void onCommunicationError(IOException error) {
			// The exception is logged here because the result passed to the listener carries only
			// the generic hint, not the exception itself.
			logger.logError("Communication error during upload", error);
			listener.onFinished(true, new UploadResultImpl(null, HINT_COMMUNICATION_ERROR));
			listenerInvoked = true;
		}

		@Override
		public void onCompletion() {
			// Ensures the UploaderListener is told something even when the conversation ends
			// without any of the reporting callbacks above.
			if (!listenerInvoked) {
				listener.onFinished(true, new UploadResultImpl(null, HINT_UNKNOWN_STATE));
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				// A failure to close is only logged as a warning, so onCompletion itself never
				// throws.
				logger.logWarning("Failed closing payload input-stream in uploader on completion.", ioe);
			}
		}

	}

}
