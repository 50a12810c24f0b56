package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;

/**
 * Represents the listener for a matching response from the server.
 * 
 */
public interface IResponseListener {

  /**
   * May throw IOException while reading the response stream.
   */
  void onResponseReceived(IReceiveEvent context) throws IOException;

}
