/*
 * Holds the string constants shared by the plugin code: error codes, keys and their fixed values
 * for the logon context, registration context, passcode policy and logon state, and the names of
 * error domains. Every public member is a static final String set from a literal, so each is a
 * compile-time constant that Java copies into any class reading it. A changed value therefore
 * reaches other classes only after they are recompiled. Each key is usually followed by the values
 * that go with it, for example keyLogonStateStatus and its three status values.
 */
package com.sap.maf.html5.android;

public class PluginConstants {
	/**
	 * Error codes are strings rather than numbers, so callers must compare them with equals. The
	 * four values are distinct, so each code identifies a single case.
	 */
	public final static String errorCodeInitializationFailed = "1";
	public final static String errorCodeNotInitialized = "2";
	public final static String errorCodeNoInput = "3";
	public final static String errorCodeDataVaultLocked = "4";

	/**
	 * Key names are plain literals, and lookups by them are case-sensitive: "RegistrationContext"
	 * would not find what is stored under "registrationContext".
	 */
	public static final String keyLogonContextRegistrationContext = "registrationContext";

	public static final String keyLogonContextRegistrationReadOnly = "registrationReadOnly";
	
	public static final String keyPasscodePolicy = "passcodePolicy";
	public static final String keyLogonPolicyContextExpirationDays = "expirationDays";
	public static final String keyLogonPolicyContextLockTimeout = "lockTimeout";
	public static final String keyLogonPolicyContextRetryLimit = "retryLimit";
	
	/**
	 * Constants sharing the keyLogonRegistrationContext prefix are the names of registration
	 * settings, such as user, password, host, port and paths.
	 */
	public static final String keyLogonRegistrationContextUser = "user";
	public static final String keyLogonRegistrationContextPWDString = "password";
	public static final String keyLogonRegistrationContextHttps = "https";
	public static final String keyLogonRegistrationContextServerHost = "serverHost";
	public static final String keyLogonRegistrationContextServerPort = "serverPort";
	public static final String keyLogonRegistrationContextFarmId = "farmId";
	public static final String keyLogonRegistrationContextDomain = "domain";
	public static final String keyLogonRegistrationContextActivationCode = "activationCode";
	public static final String keyLogonRegistrationContextSecurityConfig = "securityConfig";
	public static final String keyLogonRegistrationContextGatewayClient = "gatewayClient";
	public static final String keyLogonRegistrationContextGatewayPingPath = "gatewayPingPath";
	public static final String keyLogonRegistrationContextResourcePath = "resourcePath";
	public static final String keyLogonRegistrationContextMobileUser = "mobileUser";

	public static final String keyLogonRegistrationContextRegistrationServiceVersion = "registrationServiceVersion";

	// Afaria Settings
	public static final String keyLogonContextAfariaRegistration = "afariaRegistration";
	/**
	 * These values follow the keyLogonContextAfariaRegistration key on the line above. Their text
	 * is lowercase, while the communicator id values further down are uppercase, so code comparing
	 * them must match the exact case.
	 */
	public static final String keyLogonContextAfariaRegistartionManual = "manual";
	public static final String keyLogonContextAfariaRegistartionAutomatic = "automatic";
	public static final String keyLogonContextAfariaRegistartionCertificate = "certificate";
	
	
	public static final String keyLogonContextPolicyContext = "policyContext";
	public static final String keyLogonContextPolicyReadOnly = "policyReadOnly";
		
	public static final String keyLogonContextApplicationConnectionId = "applicationConnectionId";
	public static final String keyLogonContextApplicationEndpointURL = "applicationEndpointURL";

	public static final String keyLogonRegistrationContextCommunicatorId = "communicatorId";
	/**
	 * Values paired with keyLogonRegistrationContextCommunicatorId are uppercase literals. Because
	 * String.equals is case-sensitive, "rest" would not match the REST constant.
	 */
	public static final String keyLogonRegistrationContextCommunicatorIdREST = "REST";
	public static final String keyLogonRegistrationContextCommunicatorIdIMO = "IMO";
	public static final String keyLogonRegistrationContextCommunicatorIdGateway = "GATEWAY";
	
	public static final String keyLogonRegistrationContextServiceVersionForRegistration = "serviceVersionForRegistration";
	
	public static final String keyLogonPolicyContextMinLength = "minLength";
	public static final String keyLogonPolicyContextMinUniqueChars = "minUniqueChars";
	public static final String keyLogonPolicyContextHasUpperCaseLetters = "hasUpperCaseLetters";
	public static final String keyLogonPolicyContextHasLowerCaseLetters = "hasLowerCaseLetters";
	public static final String keyLogonPolicyContextHasSpecialLetters = "hasSpecialLetters";
	public static final String keyLogonPolicyContextHasDigits = "hasDigits";
	
	public static final String keyLogonPolicyContextDefaultOn = "defaultOn";
	public static final String keyLogonPolicyContextAlwaysOn = "alwaysOn";
	public static final String keyLogonPolicyContextAlwaysOff = "alwaysOff";
	public static final String keyLogonPolicyContextDefaultAllowed = "defaultAllowed";
	
	/**
	 * The three status values are distinct strings. A check for "registered" with equals does not
	 * match "fullRegistered", even though the second contains the first.
	 */
	public static final String keyLogonStateStatus = "status";
	public static final String keyLogonStateStatusNew = "new";
	public static final String keyLogonStateStatusFullRegistered = "fullRegistered";
	public static final String keyLogonStateStatusRegistered = "registered";
	
	/**
	 * The values for stateClientHub follow directly after the key, so all the states a reader may
	 * get are listed in one place.
	 */
	public static final String keyLogonStateStateClientHub = "stateClientHub";
	public static final String keyLogonStateStateClientHubMCIMSkipped = "skipped";
	public static final String keyLogonStateStateClientHubMCIMNotAvailable = "notAvailable";
	public static final String keyLogonStateStateClientHubMCIMAvailableNoSSOPin = "availableNoSSOPin";
	public static final String keyLogonStateStateClientHubMCIMAvailableInvalidSSOPin = "availableInvalidSSOPin";
	public static final String keyLogonStateStateClientHubMCIMAvailableValidSSOPin = "availableValidSSOPin";
	public static final String keyLogonStateStateClientHubMCIMError = "error";
	
	public static final String keyLogonStateSecureStoreOpen = "secureStoreOpen";	
	public static final String keyLogonStateSecureStoreAvailable = "hasSecureStore";
	
	public static final String keyLogonContextCredentialsByClientHub = "credentialsByClientHub";
	public static final String keyLogonStateAppId = "applicationId";

	/**
	 * This constant has no public modifier, so only classes in com.sap.maf.html5.android can
	 * reference it. The same holds for saml2AuthType.
	 */
	static final String keyProvidedContext = "%%providedContext";	
	    
	/**
	 * The values for stateAfaria follow directly after the key. The two keys after them,
	 * isAfariaCredentialsProvided and provisionDataUnavailable, are separate entries and not
	 * values of stateAfaria.
	 */
	public static final String keyLogonStateAfariaState = "stateAfaria";
	public static final String keyLogonStateAfariaStateAfariaInitializationNotStarted = "initializationNotStarted";
	public static final String keyLogonStateAfariaStateAfariaInitializationInProgress = "initializationInProgress";
	public static final String keyLogonStateAfariaStateAfariaInitializationSuccessful = "initializationSuccessful";
	public static final String keyLogonStateAfariaStateAfariaInitializationFailed = "initializationFailed";
	public static final String keyLogonStataAfariaStateAfariaCredentialNeeded = "credentialNeeded";
	public static final String keyLogonStateAfariaIsAfariaCredentialsProvided = "isAfariaCredentialsProvided";
	public static final String keyLogonStateAfariaProvisionDataUnavailable = "provisionDataUnavailable";	   
	    
	public static final String keyLogonAfariaUser = "afariaUser";
	public static final String keyLogonAfariaPWDString = "afariaPassword";		
	public static final String keyLogonStateDefaultPasscodeUsed = "defaultPasscodeUsed";	    
	public static final String keyLogonStateDefaultPasscodeAllowed = "defaultPasscodeAllowed";

	public static final String keyLogonPolicyContextPasscode = "passcode";	
	    
	static final String saml2AuthType = "saml2.web.post";

	/**
	 * logon error domains
	 */
	
	public static final String MAFLogonCoreErrorDomain = "MAFLogonCoreErrorDomain";
	
	/**
	 * Each error domain string equals its own constant name, so a domain received as text can be
	 * matched directly against these fields.
	 */
	public static final String MAFLogonCoreCDVPluginErrorDomain = "MAFLogonCoreCDVPluginErrorDomain";

	public static final String MAFSecureStoreManagerErrorDomain = "MAFSecureStoreManagerErrorDomain";
}
