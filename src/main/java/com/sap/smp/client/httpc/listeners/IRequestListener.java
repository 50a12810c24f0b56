package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;

import java.io.IOException;

/**
 * Represents the listener for a request being sent to the server. If a filter is not a part of this listener's skills, it is allowed to pass all requests
 * through, since it needs no info on the request before processing the matching response. The response context is normally cached, if the request filter
 * needs to perform some task after the response being processed (e.g, re-authentication in response's headers). Normally, it is useful for monitoring OAuth
 * authentication servers.
 * <p>
 * <b>Note:</b> listeners that need to close connection explicitly (normally, because skipping its next object) can only do so in {@link #onRequestBodySending(ITransmitEvent)}.
 * 
 */
public interface IRequestListener {

  /**
   * Returns the descriptor if there is the corresponding {@link IResponseListener}; returns <code>null</code>, otherwise.
   */
  Object onRequestHeaderSending(ISendEvent context);

  /**
   * Returns the descriptor if there is the corresponding {@link IResponseListener}, preferably the same object as the one from {@link #onRequestHeaderSending(ISendEvent)} call.
   */
  Object onRequestBodySending(ITransmitEvent context) throws IOException;

}
