/*
 * Reports fixed build metadata for one component: six static getters each return a literal, and
 * getAllInfo joins them into one line, so no state is kept and calls may come in any order.
 */
package com.sap.smp.client.version.federationprovider;

/**
 * @exclude
 */
public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}

	public static final String getArtifact() {
		return "FederationProvider";
	}

	public static final String getVersion() {
		return "3.13.0";
	}

	public static final String getBuildTime() {
		return "2016-07-27 10:36";
	}

	public static final String getGitCommit() {
		return "cb1668233aeb915b15da903f0e3ba8422b067c93";
	}

	public static final String getGitBranch() {
		return "origin/rel-3.13";
	}

	/**
	 * Wraps each labelled value in brackets, separated by single spaces, giving "[group: ...]
	 * [artifact: FederationProvider] ...".
	 */
	public static final String getAllInfo() {
		return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion() + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: " + getGitBranch() + "]";
	}

}
