package com.sap.smp.client.httpc.filters;

import java.io.IOException;

/**
 * Represents the chain of response filters. The chain is immutable during the process of response processing. If a filter's skill is to identify restart
 * cases, it does not need anything more than this .filter() call provides.
 * <p>
 * <b>Note:</b> if a filter skips this {@link IResponseFilterChain chain}, it needs to close connection explicitly.
 */
public interface IResponseFilterChain {

  /**
   * Proceeds with the chain; it is prohibited to have the same call of <code>filter</code> twice.
   */
  Object filter() throws IOException;

}
