/*
 * Serves constant build metadata for one component through six static getters returning literals;
 * getAllInfo calls each and joins the results into one line, with no fields kept and any call
 * order allowed.
 */
package com.sap.smp.client.version.xscriptparser;

/**
 * @exclude
 */
public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}

	public static final String getArtifact() {
		return "XscriptParser";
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
	 * Wraps all six values as "[label: value]" pairs separated by spaces, e.g. "[artifact:
	 * XscriptParser]".
	 */
	public static final String getAllInfo() {
		return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion() + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: " + getGitBranch() + "]";
	}

}
