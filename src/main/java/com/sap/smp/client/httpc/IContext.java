package com.sap.smp.client.httpc;

import java.util.concurrent.ConcurrentMap;

/**
 * Represents context, that can be shared between UP and SMP.
 * 
 */
public interface IContext {

	/**
	 * Valid scopes
	 * 
	 */
	enum Scope {

		/**
		 * Scope, which lifetime is as lifetime of the corresponding HttpConversationManager
		 */
		MANAGER,

		/**
		 * Scope, which lifetime is as lifetime of the corresponding HttpConversation
		 */
		CONVERSATION

	}

	/**
	 * Returns the name of the context.
	 * 
	 * @return Name of the context.
	 */
	String getName();

	/**
	 * Returns the scope of the context
	 * 
	 * @return Scope of the context.
	 */
	Scope getScope();

	/**
	 * Gets the state map for specific key and creates it if necessary.
	 * 
	 * @param key Bucket key.
	 * @param create Indicates, whether bucket for specific key shall be created, if not yet present.
	 * 
	 * @return State map
	 */
	ConcurrentMap<String, Object> getStateMap(String key, boolean create);

}
