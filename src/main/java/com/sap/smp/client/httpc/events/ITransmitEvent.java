package com.sap.smp.client.httpc.events;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Represents the major setting of sending the client request body.
 * 
 */
public interface ITransmitEvent extends ISendEvent {

  /**
   * Returns the body stream of the request.
   */
  OutputStream getStream();

  /**
   * Returns the brokered body stream of the request. All implementations are free to select a suitable charset for the conversion; therefore, it is not
   * recommended to cache the returned writer unless it is used once in code locally.
   */
  OutputStreamWriter getWriter();

}
