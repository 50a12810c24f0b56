package com.sap.smp.client.httpc.filters;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;

/**
 * Represents the basics of a filter implementation.
 * 
 */
public interface IResponseFilter {

  /**
   * In case of filter's revelation of the need to restart the conversation, it should return this signal with no exception raised.
   */
  static final Object RESTART_SIGNAL = new Object();

  /**
   * Returns <code>null</code> if the implementation does not require descriptors.
   */
  Object getDescriptor();

  /**
   * May return RESTART_SIGNAL to restart the conversation; a filter that does not call
   * chain.filter() must close the connection itself.
   */
  Object filter(IReceiveEvent context, IResponseFilterChain chain) throws IOException;

}
