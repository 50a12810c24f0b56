package com.sap.smp.client.httpc.filters;

/**
 * Represents the chain of request filters. The chain is immutable during the process of request processing.
 * 
 */
public interface IRequestFilterChain {

  /**
   * Proceeds with the chain; it is prohibited to have the same call of <code>filter</code> twice.
   */
  Object filter();

}
