package com.sap.smp.client.version.datavaultlib;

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
        return "DataVaultLib";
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
        return "2016-07-27 10:30";
    }

    /**
     * Returns the Git commit for the component.
     *
     * @return
     *      A string that indicates the Git commit for the component.
     */
    public static final String getGitCommit() {
        // Returned as stored, with no format check.
        return "18238e0866680adc96d570b8bc385ddd017b6452";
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
        // This component shares its build time and commit with ClientHubSLL, not with most
        // siblings. getAllInfo must repeat the exact getter values.
        return "[group: com.sap.smp.client.android] [artifact: DataVaultLib] [version: 3.13.0] " +
               "[buildTime: 2016-07-27 10:30] [gitCommit: 18238e0866680adc96d570b8bc385ddd017b6452] [gitBranch: origin/rel-3.13]";
    }

}
