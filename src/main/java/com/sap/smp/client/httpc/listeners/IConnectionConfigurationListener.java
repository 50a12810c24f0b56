package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Represents the listener for getting related configurations.
 * 
 */
public interface IConnectionConfigurationListener<T> {

  /**
   * Returns a non-<code>null</code> object.
   * 
   */
  T onConfigRequired(ISendEvent context);

}
