package com.sap.smp.client.httpc.events;

/**
 * Notifies about request cancellation that is performed by a component.
 * 
 */
public interface ICancellationEvent extends IBaseEvent {

  /**
   * Null is permissible.
   */
  Object getResult();

}
