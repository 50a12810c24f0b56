package com.sap.kapsel.browser.cache;

public class FioriUrlHelper {
    private final static String CACHE_BUSTER_URL_PART = "sap-ui-cachebuster-info.json";
    private final static String UI5_CACHE_BUSTER_URL_PART = "/sap/public/bc/ui5_ui5/" + "sap-ui-cachebuster";

    /**
     * Returns the cache buster url for the specified url
     *
     * @param urlString - the url
     * @return the cache buster url
     */
    public static String getCacheBusterUrl(final String urlString) {
        final int idx = urlString.lastIndexOf("/");
        String url = null;
        if (idx != -1) {
            url = urlString.substring(0, idx) + "/" + CACHE_BUSTER_URL_PART;
        }
        return url;
    }

    /**
     * Returns the UI5 cache buster url for the given url
     *
     * @param urlString - the url
     * @return The UI5 url
     */
    public static String getCacheBusterUrlForUI5(final String urlString) {
        String url = null;
        // find the first "/" after the scheme prefix
        final int idx = urlString.indexOf("/", 8);
        if (idx != -1) {
            // cut off the urlString after host and port number
            url = urlString.substring(0, idx) + UI5_CACHE_BUSTER_URL_PART;
        }
        return url;
    }
}
