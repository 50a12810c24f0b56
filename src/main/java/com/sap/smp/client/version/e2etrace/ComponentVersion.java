package com.sap.smp.client.version.e2etrace;

/**
 * The purpose of this utility class is to provide access to the version information for the component.
 */
public final class ComponentVersion {

    /**
     * Returns the group for the component.
     *
     * @return
     *      A string that indicates the group for the component.
     */
    public static final String getGroup() {
        return "com.sap.smp.client.android";
    }

    /**
     * Returns the artifact for the component.
     *
     * @return
     *      A string that indicates the artifact for the component.
     */
    public static final String getArtifact() {
        return "E2ETrace";
    }

    /**
     * Returns the version for the component.
     *
     * @return
     *      A string that indicates the version for the component.
     */
    public static final String getVersion() {
        return "3.13.0";
    }

    /**
     * Returns the build time for the component.
     *
     * @return
     *      A string that indicates the build time for the component.
     */
    public static final String getBuildTime() {
        return "2016-07-27 10:36";
    }

    /**
     * Returns the Git commit for the component.
     *
     * @return
     *      A string that indicates the Git commit for the component.
     */
    public static final String getGitCommit() {
        // A literal repeated in getAllInfo; keep both copies the same.
        return "cb1668233aeb915b15da903f0e3ba8422b067c93";
    }

    /**
     * Returns the Git branch for the component.
     *
     * @return
     *      A string that indicates the Git branch for the component.
     */
    public static final String getGitBranch() {
        return "origin/rel-3.13";
    }

    /**
     * Returns all info for the component.
     *
     * @return
     *      A string that indicates all the relevant info for the component.
     */
    public static final String getAllInfo() {
        // A hand-kept duplicate of the getter literals in a fixed "[key: value]" order. Update it
        // whenever any getter changes, or it will contradict them.
        return "[group: com.sap.smp.client.android] [artifact: E2ETrace] [version: 3.13.0] " +
               "[buildTime: 2016-07-27 10:36] [gitCommit: cb1668233aeb915b15da903f0e3ba8422b067c93] [gitBranch: origin/rel-3.13]";
    }

}
