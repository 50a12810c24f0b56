/*
 * Implements every conversation flow callback with an empty body, so attaching it absorbs all
 * cancellation, error and completion notifications; since the class is not final, a subclass can
 * override just the callbacks it cares about.
 */
package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;

import java.io.IOException;

/**
 * Can be attached to a client to trap conversation flow interruptions.
 * 
 */
public class EmptyFlowListener implements IConversationFlowListener {

  @Override
  public void onCancellationByRequestFilter(ICancellationEvent context) {
  }

  @Override
  public void onCancellationByResponseFilter(ICancellationEvent context) {
  }

  @Override
  public void onCancellationByRequestListener(ICancellationEvent context) {
  }

  @Override
  public void onExternalCancellation(ICancellationEvent context) {
  }

  @Override
  public void onMaximumRestartsReached(ICancellationEvent stoppedContext) {
  }

  /**
   * The exception is dropped here: nothing is logged or rethrown.
   */
  @Override
  public void onCommunicationError(IOException exception) {
  }

  @Override
  public void onCompletion() {
  }

}
