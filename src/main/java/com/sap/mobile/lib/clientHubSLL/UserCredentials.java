package com.sap.mobile.lib.clientHubSLL;

import java.security.KeyStore;

/**
 * Every string field starts as empty rather than null, so getters return "" until a setter runs,
 * unless a caller passes null.
 */
public class UserCredentials {

	private String username = "";
	private String passLabel = "";
	private String SSOToken = "";
	private String certificate = "";
	private String credentialType = "";
	private KeyStore keyStore = null;
	private String certificateKeystorePassword = "";

	
	//Clear all the credentials in memory
	protected void clearCredentials(){
		this.username = "";
		this.passLabel = "";
		this.SSOToken = "";
		this.certificate = "";
		this.credentialType = "";
		this.keyStore = null;
		this.certificateKeystorePassword = "";
	}

	//Username getter
	public String getUsername() {
		return username;
	}

	//Username setter
	public void setUsername(String username) {
		this.username = username;
	}

	//Password Getter
	public String getPassword() {
		// The password is kept in the field passLabel; this getter and setPassword are the only
		// access to it.
		return passLabel;
	}

	//Password setter
	public void setPassword(String password) {
		this.passLabel = password;
	}

	//SSO Token getter
	public String getSSOToken() {
		return SSOToken;
	}

	//SSO Token setter
	public void setSSOToken(String SSOToken) {
		this.SSOToken = SSOToken;
	}

	//X509 Certificate getter
	public String getCertificate() {
		return certificate;
	}

	//X509 Certificate setter
	public void setCertificate(String cert) {
		this.certificate = cert;
	}

	//Get credential type
	public String getCredentialType() {
		return credentialType;
	}

	//Set credential Type
	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	//Get Certificate Keystore
	public KeyStore getCertificateKeystore() {
		return keyStore;
	}

	//Set certificate keystore
	public void setCertificateKeystore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	//Get Certificate Keystore Password
	public String getCertificateKeystorePassword() {
		return certificateKeystorePassword;
	}

	//Set Certificate Keystore Password
	public void setCertificateKeystorePassword(String setCertificateKeystorePassword) {
		// The parameter name does not match the field but the value is stored unchanged.
		this.certificateKeystorePassword = setCertificateKeystorePassword;
	}
}
