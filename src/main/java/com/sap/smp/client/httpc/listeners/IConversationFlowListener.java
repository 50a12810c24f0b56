/*
 * Declares the callbacks through which a conversation reports how it ended: cancelled by a request
 * filter, response filter, request listener or from outside, stopped at the restart limit, failed
 * on communication, or completed.
 */
package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ICancellationEvent;

import java.io.IOException;

/**
 * Represents the listener for conversation flow interruption.
 * 
 */
public interface IConversationFlowListener {

  void onCancellationByRequestFilter(ICancellationEvent context);

  void onCancellationByResponseFilter(ICancellationEvent context);

  void onCancellationByRequestListener(ICancellationEvent context);

  void onExternalCancellation(ICancellationEvent context);

  void onMaximumRestartsReached(ICancellationEvent stoppedContext);

  /**
   * Unlike the cancellation callbacks, this one gets the raised IOException itself rather than an
   * ICancellationEvent.
   */
  void onCommunicationError(IOException exception);

  void onCompletion();

}
