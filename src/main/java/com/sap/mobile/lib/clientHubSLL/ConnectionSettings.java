/*
 * Holds the parameters for reaching a server: host, port, farm id, relay URL suffix, domain, HTTPS
 * flag and security configuration. Setters are protected, so only the package or subclasses can
 * change values, while getters are public. Each string setter trims surrounding whitespace and
 * stores null unchanged.
 */
package com.sap.mobile.lib.clientHubSLL;

public class ConnectionSettings {
	private String host;
	private String port;
	private String farmId;
	private String relayServerURLsuffix;
	private String domain;
	private Boolean isHttps;
	private String securityConfig;

	public String getHost() {
		return host;
	}

	/**
	 * Trimming turns " example.com " into "example.com"; a null host is stored as null instead of
	 * throwing.
	 */
	protected void setHost(String host) {
		if (host != null) {
			this.host = host.trim();
		} else {
			this.host = host;
		}
	}

	public String getPort() {
		return port;
	}

	protected void setPort(String port) {
		if (port != null) {
			this.port = port.trim();
		} else {
			this.port = port;
		}
	}

	public String getFarmId() {
		return farmId;
	}

	protected void setFarmId(String farmId) {
		if (farmId != null) {
			this.farmId = farmId.trim();
		} else {
			this.farmId = farmId;
		}
	}

	public String getRelayServerURLsuffix() {
		return relayServerURLsuffix;
	}

	protected void setRelayServerURLsuffix(String relayServerURLsuffix) {
		if (relayServerURLsuffix != null) {
			this.relayServerURLsuffix = relayServerURLsuffix.trim();
		} else {
			this.relayServerURLsuffix = relayServerURLsuffix;
		}
	}

	public String getDomain() {
		return domain;
	}

	protected void setDomain(String domain) {
		if (domain != null) {
			this.domain = domain.trim();
		} else {
			this.domain = domain;
		}
	}

	public Boolean getIsHttps() {
		return isHttps;
	}

	protected void setIsHttps(Boolean isSSL) {
		this.isHttps = isSSL;
	}

	public String getSecurityConfig() {
		return securityConfig;
	}

	protected void setSecurityConfig(String securityConfig) {
		if (securityConfig != null) {
			// The value is trimmed before the comparison, so " Default " also becomes the empty
			// string; any other value is stored trimmed.
			if (securityConfig.trim().equalsIgnoreCase("default")) {
				this.securityConfig = "";
			} else {
				this.securityConfig = securityConfig.trim();
			}
		} else {
			this.securityConfig = securityConfig;
		}
	}
}
