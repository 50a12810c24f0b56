package com.sap.maf.tools.logon.core.reg;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implements a FeatureVectorPolicy for a policy in an applications settings object.
 */
public class FeatureVectorPolicy implements Serializable {

    private static final long serialVersionUID = 9003005030756748142L;

    /* Policy Name */
    private String name;

    /**
     * The policydata::pluginname
     */
    private String pluginName;

    /* Feature ID */
    private String id;

    /* Name of basis js module, which hosts this plugin */
    private String jsModule;

    /* Version of the feature */
    private String version;

    /* Name of Feature */
    private String displayName;

    private String whitelist;

    /* Additional properties by name */
    private HashMap<String, AppSettingsReadOnlyProperty> additionalProperties;

    /* Description for the feature */
    private String description;

    public String getName() {
        return name;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getId() {
        return id;
    }

    public String getJsModule() {
        return jsModule;
    }

    public String getVersion() {
        return version;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWhitelist() {
        return whitelist;
    }

    /**
     * Returns the held map itself, so callers changing it change this policy.
     */
    public HashMap<String, AppSettingsReadOnlyProperty> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * The description of the feature vector policy
     * @return the feature vector policy description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Setters are package-private so only code in this package fills a policy; outside callers see
     * it read-only.
     */
    void setName(String name) {
        this.name = name;
    }

    void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    void setId(String id) {
        this.id = id;
    }

    void setJsModule(String jsModule) {
        this.jsModule = jsModule;
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }

    void setAdditionalProperties(HashMap<String, AppSettingsReadOnlyProperty> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    /**
     * Sets the feature vector policy description
     * @param description The feature vector policy description
     */
    void setDescription(String description) {
        this.description = description;
    }
}
