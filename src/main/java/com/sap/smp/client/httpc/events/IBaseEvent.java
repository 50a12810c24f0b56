package com.sap.smp.client.httpc.events;

import com.sap.smp.client.httpc.IContext;
import com.sap.smp.client.httpc.observers.IObserver;

import java.util.Collection;

/**
 * Represents the basics functions that all events descend from.
 */
public interface IBaseEvent {

  /*
   * Custom storages usually ease an information exchange across events and their handlers
   * Conversation contexts are erased once the conversation comes to an end, while manager contexts are persistent.
   * All components that process events may access the storage to communicate each other. It is user's responsibility to synchronize any parallel
   * access to the storage.
   */

  IContext getManagerContext();

  /**
   * Holds data for the current conversation only and is erased when the conversation ends, unlike
   * the manager context, which persists.
   */
  IContext getConversationContext();

  /**
   * Useful for long operations that are terminated from another component, e.g. when app is terminated.
   */
  boolean isCancelledExternally();

  /**
   * Returns all the listeners and observers of the given type that were registered with the given manager; filters are not included.
   */
  <T extends IObserver> Collection<T> getObserversByType(Class<T> type);

}
