/*
 * Gives fixed build metadata for one component: each static getter returns a literal, and
 * getAllInfo merges all six into one readable line; there is no state, so calls are independent of
 * each other.
 */
package com.sap.smp.client.version.maflogger;

/**
 * @exclude
 */
public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.mobile.maf.tools.android";
	}

	public static final String getArtifact() {
		return "maflogger";
	}

	public static final String getVersion() {
		return "1.213.0";
	}

	public static final String getBuildTime() {
		return "2016-07-27 10:43";
	}

	public static final String getGitCommit() {
		return "814d29f55e948f24ef3046dfba115c66593a7929";
	}

	public static final String getGitBranch() {
		return "origin/rel-1.213";
	}

	/**
	 * Joins the six values in getter order, each shown as "[label: value]", e.g. "[artifact:
	 * maflogger]".
	 */
	public static final String getAllInfo() {
		return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion() + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: " + getGitBranch() + "]";
	}

}
