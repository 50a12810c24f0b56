/*
 * Configuration listener that answers every request with one value fixed at construction, ignoring
 * the send event.
 */
package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.listeners.IConnectionConfigurationListener;

/**
 * Returns a constant value set by constructor.
 * 
 */
public final class ConstantConfigurationListener<T> implements IConnectionConfigurationListener<T> {

  private final T value;

  public ConstantConfigurationListener(T value) {
    this.value = value;
  }

  @Override
  public T onConfigRequired(ISendEvent context) {
    // The same instance goes to every caller, so a mutable value is shared across requests.
    return value;
  }

}
