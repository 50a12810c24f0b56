package com.sap.smp.client.httpc;

/**
 * {@link HttpConversationManager} configurator interface. An implementation of this class is expected to add manager-wide
 * settings into the specified manager instance.
 * 
 */
public interface IManagerConfigurator {

	/**
	 * Configures the specified manager instance.
	 * 
	 * @param manager
	 *            Manager instance to configure; cannot be {@code null}.
	 * 
	 * @return Updated manager instance, which is configured by calling this method; never {@code null}.
	 */
	HttpConversationManager configure(HttpConversationManager manager);
}
