package com.sap.smp.client.httpc.filters;

import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Represents the basics of a filter implementation.
 * 
 */
public interface IRequestFilter {

  /**
   * Returns <code>null</code> if the implementation does not require descriptors.
   */
  Object getDescriptor();

  /**
   * Calls chain.filter() to continue, or returns its own result to stop the request at this point.
   */
  Object filter(ISendEvent context, IRequestFilterChain chain);

}
