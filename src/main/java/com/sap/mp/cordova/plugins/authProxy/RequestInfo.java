/*
 * Mutable holder for one HTTP request: method, URL, headers, a string or byte body, credentials,
 * timeout, certificate source, and flags for challenge handling, caching and redirects. It also
 * carries counters for retries and redirects plus a redirect status, which only code in the same
 * package can change, through the increment and set methods. Each of the three constructors fills
 * a different subset of fields, and the rest keep their defaults.
 */
package com.sap.mp.cordova.plugins.authProxy;

import org.json.JSONObject;

public class RequestInfo {
	
	private String _method = null;
	private String _url = null;
	private JSONObject _headers = null;
	private String _requestBodyString = null;
	private byte[] _requestBodyBytes = null;
	private String _userName = null;
	private String _password = null;
	/**
	 * The default of 60 holds only with the no-argument constructor, since every other constructor
	 * overwrites it.
	 */
	private int _timeout = 60;
	private CertSource _certSource = null;
	private boolean _handleChallenges = false;
	/**
	 * Caching and redirect following start on, and no constructor changes them; only the setters
	 * do.
	 */
	private boolean _useCache = true;
	private boolean _followRedirects = true;
	private int _retryCount = 0;
	private int _redirectCount = 0;
	/**
	 * Starts as NONE and can be changed only from within the package.
	 */
	private BasicAuthCredentialSource _basicAuthCredentialSource = BasicAuthCredentialSource.NONE;
	private int _redirectStatus = 0;
	private AuthConfiguration _authConfiguration;
 
	public RequestInfo() {}
	
	/**
	 * Leaves user name, password and cert source null, and takes handleChallenges and the auth
	 * configuration from the caller.
	 */
	public RequestInfo(String method, String url, JSONObject headers, String requestBody, int timeout, boolean handleChallenges, AuthConfiguration authConfiguration)
	{
		_method = method;
		_url = url;
		_headers = headers;
		_requestBodyString = requestBody;
		_timeout = timeout;
		_handleChallenges = handleChallenges;
		_authConfiguration = authConfiguration;
	}
	
	/**
	 * Sets credentials and cert source but leaves handleChallenges false and the auth
	 * configuration null.
	 */
	public RequestInfo(String method, String url, JSONObject headers, String requestBody, String userName, String password, int timeout, CertSource certSource)
	{
		_method = method;
		_url = url;
		_headers = headers;
		_requestBodyString = requestBody;
		_userName = userName;
		_password = password;
		_timeout = timeout;
		_certSource = certSource;
	}

	public RequestInfo (String method, String url, JSONObject headers, String requestBody, String userName, String password, int timeout, CertSource certSource, boolean handleChallenges)
	{
		_method = method;
		_url = url;
		_headers = headers;
		_requestBodyString = requestBody;
		_userName = userName;
		_password = password;
		_timeout = timeout;
		_certSource = certSource;
		_handleChallenges = handleChallenges;
	}
	
	String getMethod() {
		return _method;
	}
	
	String getUrl( ) {
		return _url;
	}
	
	JSONObject getHeaders() {
		return _headers;
	}
	
	String getRequestBody() {
		return _requestBodyString;
	}
	
	/**
	 * No constructor fills the byte body. It stays null until setRequestBodyBytes is called,
	 * independently of the string body.
	 */
	byte[] getRequestBodyBytes() {
		return _requestBodyBytes;
	}
	
	String getUserName( ) {
		return _userName;
	}
	
	String getPassword() {
		return _password;
	}
	
	int getTimeout() {
		return _timeout;
	}
	
	CertSource getCertSource() {
		return _certSource;
	}
	
	boolean getHandleChallenges() {
		return _handleChallenges;
	}
	
	boolean getUseCache() {
		return _useCache;
	}
	
	AuthConfiguration getAuthConfiguration() {
		return _authConfiguration;
	}
	
	boolean getFollowRedirects() {
		return _followRedirects;
	}
	
	int getRetryCount() {
		return _retryCount;
	}
	
	BasicAuthCredentialSource getBasicAuthCredentialSource()
	{
		return _basicAuthCredentialSource;
	}
	
	int getRedirectCount() {
		return _redirectCount;
	}
	
	int getRedirectStatus() {
		return _redirectStatus;
	}
	
	public void setMethod(String method)
	{
		_method = method;
	}
	
	public void setUrl(String url)
	{
		_url = url;
	}
	
	public void setHeaders(JSONObject headers)
	{
		_headers = headers;
	}
	
	public void setRequestBody(String requestBody)
	{
		_requestBodyString = requestBody;
	}
	
	public void setRequestBodyBytes(byte[] requestBody)
	{
		_requestBodyBytes = requestBody;
	}
	
	public void setUserName(String userName)
	{
		_userName = userName;
	}
	
	public void setPassword(String password)
	{
		_password = password;
	}
	
	public void setTimeout(int timeout)
	{
		_timeout = timeout;
	}
	
	public void setCertSource(CertSource certSource)
	{
		_certSource = certSource;
	}
	
	public void setHandleChallenges(boolean handleChallenges)
	{
		_handleChallenges = handleChallenges;
	}
	
	public void setUseCache(boolean useCache)
	{
		_useCache = useCache;
	}
	
	public void setAuthConfiguration(AuthConfiguration authConfiguration)
	{
		_authConfiguration = authConfiguration;
	}
	
	public void setFollowRedirects(boolean followRedirects)
	{
		_followRedirects = followRedirects;
	}
	
	/**
	 * The counters only grow and nothing here resets them, so a RequestInfo that is reused keeps
	 * its earlier counts.
	 */
	void incrementRetryCount()
	{
		_retryCount++;
	}
	
	void setBasicAuthCredentialSource(BasicAuthCredentialSource basicAuthSource)
	{
		_basicAuthCredentialSource = basicAuthSource;
	}

	void incrementRedirectCount() {
		_redirectCount++;
	}

	void setRedirectStatus(int status) {
		_redirectStatus = status;
	}
}
