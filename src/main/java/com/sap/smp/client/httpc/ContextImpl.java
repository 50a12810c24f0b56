/*
 * Keeps named buckets of state in a concurrent map of concurrent maps, so filters and listeners on
 * different threads can look up or create the same bucket by key without locking.
 */
package com.sap.smp.client.httpc;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Key/value store shared by the filters and listeners of a manager or of one conversation.
 */
final class ContextImpl implements IContext {

	/**
	 * Name of the manager or conversation; set directly by the manager.
	 */
	volatile String name;

	private final Scope scope;
	private final ConcurrentMap<String, ConcurrentMap<String, Object>> stateMaps = new ConcurrentHashMap<String, ConcurrentMap<String, Object>>();

	ContextImpl(final Scope scope) {
		this.scope = scope;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Scope getScope() {
		return this.scope;
	}

	/**
	 * Returns the bucket stored under the key. When it is absent it is created if <code>create</code> is
	 * <code>true</code>, otherwise <code>null</code> is returned.
	 */
	@Override
	public ConcurrentMap<String, Object> getStateMap(final String key, final boolean create) {
		ConcurrentMap<String, Object> map = this.stateMaps.get(key);
		if (map == null && create) {
			final ConcurrentMap<String, Object> newMap = new ConcurrentHashMap<String, Object>();
			// When two threads create the same bucket at once, putIfAbsent keeps the first map,
			// and the losing thread returns that map instead of its own, so both use one bucket.
			map = this.stateMaps.putIfAbsent(key, newMap);
			if (map == null) {
				map = newMap;
			}
		}
		return map;
	}
}
