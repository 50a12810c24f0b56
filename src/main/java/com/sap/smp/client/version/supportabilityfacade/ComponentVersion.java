/*
 * Publishes constant build metadata for one component: every static getter returns a literal, and
 * getAllInfo concatenates the other six into a single line, so there is no shared state and no
 * ordering between calls.
 */
package com.sap.smp.client.version.supportabilityfacade;

/**
 * @exclude
 */
public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}

	public static final String getArtifact() {
		return "SupportabilityFacade";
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
	 * Produces six bracketed pairs in fixed order separated by spaces, for example "[artifact:
	 * SupportabilityFacade]".
	 */
	public static final String getAllInfo() {
		return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion() + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: " + getGitBranch() + "]";
	}

}
