package com.sap.smp.client.httpc.observers;

/**
 * Holds a sort of HTTP client setting and is usually used through the time-to-time filter and listener chains. The setting should not be technical in its
 * nature with no relation to HTTP modules. The term 'client' does not refer to the client side of HTTP; but rather to this module's users. For all kinds of
 * watchers and observers, there is no difference between handling several clients and in the case of a single one; since most of HTTP clients are not
 * multi-threaded by default, except for apps' components running within different processes or servers. Furthermore, these implementations are not
 * recommended to close or access the IO streams, but rather leave these operations to enclosing filters and listeners.
 * 
 */
public interface IObserver {

}
