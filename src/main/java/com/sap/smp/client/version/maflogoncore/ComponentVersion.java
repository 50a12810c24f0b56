/*
 * Returns constant build metadata for one component via static getters that each yield a literal
 * string; getAllInfo reads all six and forms one summary line, with no stored state or required
 * call order.
 */
package com.sap.smp.client.version.maflogoncore;

/**
 * @exclude
 */
public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.mobile.maf.tools.android";
	}

	public static final String getArtifact() {
		return "maflogoncore";
	}

	public static final String getVersion() {
		return "1.213.0";
	}

	public static final String getBuildTime() {
		return "2016-07-27 11:11";
	}

	public static final String getGitCommit() {
		return "f2686b52f91b52afa7a433c8c16c61f77ba22e92";
	}

	public static final String getGitBranch() {
		return "origin/rel-1.213";
	}

	/**
	 * Each value appears as a bracketed "label: value" pair, separated by spaces, e.g. "[artifact:
	 * maflogoncore]".
	 */
	public static final String getAllInfo() {
		return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion() + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: " + getGitBranch() + "]";
	}

}
