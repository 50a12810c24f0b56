/*
 * Registers the app through one of three logon channels and builds an Afaria-provisioned client
 * certificate. register lets ChannelSelector choose the channel when none or REST is set, then
 * hands registration to an SMP, Gateway or reflection-loaded IMO channel; a failing channel can
 * switch once to IMO through fallbacktoIMO. downloadCert generates an RSA key pair, gets a
 * certificate for it from Afaria, and wraps the certificate and a SHA-512/RSA signature over it in
 * a DER blob. It then stores that blob Base64-encoded on the context and keeps the key and
 * certificate as PKCS12 keystore bytes. init must run first, since it sets the Android context,
 * logger and IMO helper that the other methods use.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.util.AfariaAccessHelper;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.X509KeyManager;

public class RegistrationManager {
	
	private final static String LOG_TAG = "REGISTRATION_MANAGER";
	/**
	 * Alias under which getAfariaCertificate stores the key and certificate in MyX509KeyManager;
	 * downloadCert reads both back by this same alias.
	 */
	private final static String KEY_ALIAS_AFARIA = "MAF_LOGON";
	private final static String AFARIA_ERROR = "Afaria library access error!";
	/**
	 * Key type passed to getClientAliases in downloadCert; MyX509KeyManager ignores it and returns
	 * every stored alias.
	 */
	private final static String PKI_RSA = "RSA";
	

	/**
	 * Key manager holding one private key and a one-element chain (just the leaf certificate)
	 * under a single alias, so TLS picks that alias whatever key type, issuers or socket are
	 * offered.
	 */
	public static class MyX509KeyManager implements X509KeyManager {

		private Map<String, PrivateKey> pKeys = new HashMap<String, PrivateKey>();
		private Map<String, X509Certificate[]> certChains = new HashMap<String, X509Certificate[]>();
		private String alias;

		public MyX509KeyManager(String alias, PrivateKey pKey, X509Certificate cert) {
			this.alias = alias;
			pKeys.put(alias, pKey);
			certChains.put(alias, new X509Certificate[] { cert });
		}

		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			return alias;
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return alias;
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			return certChains.get(alias);
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			// Sized from pKeys, which the constructor fills with exactly one entry; downloadCert
			// relies on this when it checks for a single alias.
			String[] aliases = new String[pKeys.size()];
			pKeys.keySet().toArray(aliases);
			return aliases;
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			return pKeys.get(alias);
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return new String[] { alias };
		}
		
	}
	
	/**
	 * Null until downloadCert obtains an Afaria certificate or setCertificate supplies one; init
	 * resets it so the next downloadCert generates a fresh key and certificate.
	 */
	private X509KeyManager keyManager;
	private Map<String, Object> regPrefs;
	private LogonCoreListener lcListener;
	private URLValidationListener urlValidationListener;
	private Context ctx;
	private LogonChannel logonChannel;
	/**
	 * Set by register and cleared after one fallback or when init finds the IMO library missing,
	 * so each register call allows at most one switch to IMO.
	 */
	private boolean fallbackEnabled;
	/**
	 * Reflection helper for the optional IMO library; stays null when its construction throws,
	 * which disables the IMO channel in createChannel and fallbacktoIMO.
	 */
	private IMOChannelReflection imoChannel;
	private String appId;
	private LogonCoreContext lgcCtx;
	// using supportability
	private ClientLogger smpLogger;
	// keyStore as byteArray
	private byte[] keyStoreArray;

	/**
	 * Stores the context and app id for later channel creation, then lets the created channel run
	 * the registration; a null channel is reported to the listener as failure code -3.
	 */
	public void register(LogonCoreContext lgcCtx, String appId) {

		this.lgcCtx = lgcCtx;
		this.appId = appId;
		// Only an unset or REST channel is handed to ChannelSelector, which gets the Android
		// context; an explicit GATEWAY or IMO choice is kept as is.
		if (lgcCtx.getChannel() == null || LogonCore.Channel.REST.equals(lgcCtx.getChannel())) {
			ChannelSelector.selectChannel(ctx, lgcCtx);
		}
		// Re-armed on every register call so a new attempt may fall back to IMO again.
		fallbackEnabled = true;

		logonChannel = createChannel(lgcCtx.getChannel());
		if (logonChannel != null) {
			logonChannel.register(lgcCtx);
		} else {

			lcListener.registrationFinished(false, "No IMO library!", -3, null);

		}
	}

	public void setLogonCoreListener(LogonCoreListener listener) {
		lcListener = listener;
	}

	public void setUrlValidationListener(URLValidationListener urlValidationListener) {
		this.urlValidationListener = urlValidationListener;
	}

	/**
	 * REST and GATEWAY always yield a channel and receive the registration preferences and URL
	 * validation listener; IMO yields one only when the reflection helper exists. Otherwise this
	 * returns null, which callers must handle. Each channel gets this manager as a back reference.
	 */
	private LogonChannel createChannel(LogonCore.Channel ch) {
		LogonChannel channel = null;
		
		switch (ch) {
		case REST:
			channel = new SMPChannel(ctx, appId, lcListener, this, urlValidationListener, regPrefs);
			MAFLogger.i(LOG_TAG, "SMPChannel selected");
			break;
		case GATEWAY:
			channel = new GatewayChannel(ctx, lgcCtx, appId, lcListener, this, urlValidationListener, regPrefs);
			MAFLogger.i(LOG_TAG, "Gateway selected");
			break;
		case IMO:
			if (imoChannel != null) {
				channel = imoChannel.getIMOChannelInstance(ctx, lgcCtx, appId, lcListener, this);
				MAFLogger.i(LOG_TAG, "IMO selected");
			}
			break;
		default:
			MAFLogger.w(LOG_TAG, "Enum not handled in switch: " + ch);
			break;
		}
		return channel;
	}

	/**
	 * Reuses the channel from register or builds one from the context's channel; any exception,
	 * including a NullPointerException when no channel can be built, is reported as a failed
	 * deregistration.
	 */
	public void deregister(LogonCoreContext lgcCtx) {
		try {
			if (logonChannel == null) {
				logonChannel = createChannel(lgcCtx.getChannel());
			}
			logonChannel.deregister(lgcCtx);
		} catch (Exception e) {
			lcListener.deregistrationFinished(false);
		}
	}

	/**
	 * Switches the context to IMO and registers again through a new IMO channel, then disables
	 * further fallback. It returns false without side effects when fallback was already used, was
	 * never armed by register, or the IMO library is absent.
	 */
	public boolean fallbacktoIMO() {
		boolean result = false;
		if (fallbackEnabled && imoChannel != null) {
			lgcCtx.setChannel(LogonCore.Channel.IMO);
			logonChannel = imoChannel.getIMOChannelInstance(ctx, lgcCtx, appId, lcListener, this);
			MAFLogger.i(LOG_TAG,"Falling back from Rest to IMO");
			logonChannel.register(lgcCtx);
			fallbackEnabled = false;
			result = true;
		}
		return result;
	}

	/**
	 * Creates the channel lazily from the context's channel; may still return null for IMO without
	 * the library.
	 */
	public LogonChannel getLogonChannel() {
		if (logonChannel == null) {
			logonChannel = createChannel(lgcCtx.getChannel());
		}
		return logonChannel;
	}

	/**
	 * Init the RegistrationManager
	 * 
	 * @param context Application context
	 */
	public void init(Context context, String appId, LogonCoreContext lgcCtx) {
		
		ctx = context;
		this.appId = appId;
		this.lgcCtx = lgcCtx;
		keyManager = null;
		
		// logging to SMP logging Framework
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");

		// get the IMO Channel if the library is present
		try {
			// Building the helper and asking for one instance probes whether the IMO library is
			// present; the returned instance is discarded.
			imoChannel = new IMOChannelReflection();
			imoChannel.getIMOChannelInstance(context, lgcCtx, appId, lcListener, this);
			
		} catch (ClassNotFoundException e) {
			// A missing IMO library disables fallback, but a later register call sets it true
			// again; the other reflection errors below are only logged.
			fallbackEnabled = false;
			String msg = e.getLocalizedMessage() + " library is missing.";			
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, msg);
			} 
			else {
				smpLogger.logInfo(msg);
			}
		} catch (InstantiationException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} 
			else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} 
			else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		} catch (IllegalArgumentException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} 
			else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Downloads the X509 certificate from the Afaria Data container
	 * @param context Application Context
	 * @param lgCtx LogonCore Context
	 */
	public void downloadCert(Context context, LogonCoreContext lgCtx) {

		// With no key manager a new certificate is provisioned; otherwise the existing one is only
		// checked.
		if (keyManager == null) {

			//Generate provisioning certificate
			keyManager = getAfariaCertificate(context, lgCtx);

			byte[] md = null;

			if(keyManager != null){
				// Index 0 is the leaf certificate; a MyX509KeyManager chain holds only that one
				// entry.
				final X509Certificate cert = keyManager.getCertificateChain(KEY_ALIAS_AFARIA)[0];
				PrivateKey privateKey = keyManager.getPrivateKey(KEY_ALIAS_AFARIA);
				byte[] encoded;
				try {
					encoded = cert.getEncoded();
				} catch (CertificateEncodingException e) {

					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				}

				try {
					md = makeCertBlob(encoded, privateKey);
				} catch (IOException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				} catch (GeneralSecurityException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				}			
				// Base64.DEFAULT breaks lines every 76 characters, so the line breaks are stripped
				// to give a single-line value.
				String res = new String(Base64.encode(md, Base64.DEFAULT), Charset.forName("UTF-8"));
				String cert_b64flat = res.replaceAll("[\n\r]", "");
				String msg = "Certificate succesfully created.";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, msg);
				} 
				else {
					smpLogger.logInfo(msg);
				}
				//Set to LogonCoreContext
				try {
					// Failure here is only logged; the keystore below is still built.
					lgcCtx.setCertificate(cert_b64flat);
				} catch (LogonCoreException e1) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e1.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e1.getLocalizedMessage());
					}

				}
				//Create KeyStore with certificate
				KeyStore ks;
				try {
					ks = KeyStore.getInstance("PKCS12");

					// Loading from a null stream creates an empty PKCS12 keystore.
					ks.load(null, lgcCtx.getBackendPassword().toCharArray());
					// Both entries use the backend user as alias, and setKeyEntry overwrites the
					// certificate entry under that alias, leaving one key entry whose chain is the
					// certificate.
					ks.setCertificateEntry(lgcCtx.getBackendUser(),cert);
					Certificate[] chain = {cert};
					ks.setKeyEntry(lgcCtx.getBackendUser(), privateKey, lgcCtx.getBackendPassword().toCharArray(), chain);
					//create KeyStore byte[] for future updates
					ByteArrayOutputStream bous = new ByteArrayOutputStream();
					ks.store(bous, lgCtx.getBackendPassword().toCharArray());
					// Kept only in memory here; setKeyStoreArray is what puts a copy into the
					// secure store.
					keyStoreArray = bous.toByteArray();
				} catch (KeyStoreException e) {

					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}

				} catch (NoSuchAlgorithmException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}

				} catch (CertificateException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}

				} catch (IOException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}

		
				}
				catch (LogonCoreException e) {

					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} 
					else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				}
			}

		} else {

			// check for the provisioning certificate
			String[] aliases = keyManager.getClientAliases(PKI_RSA, null);

			if (aliases.length != 1) {

				String msg = "Exactly a single alias should be present in the X509KeyManager!";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg);
				} 
				else {
					smpLogger.logError(msg);
				}				
				// Dropping an invalid manager makes the next downloadCert call provision a new
				// certificate.
				keyManager = null;
			}
		}
	}

	/**
	 * generate the provisioning certificate
	 * @param context - application context
	 */
	private X509KeyManager getAfariaCertificate(Context context, LogonCoreContext lgCtx) {

		X509KeyManager kMan = null;
		// read from the preferences file - get the preference for usage of
		// Afaria and the keysize
		SharedPreferences prefs = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		// Without stored preferences, Afaria use is on and keys are 2048 bits.
		boolean enableAfaria = prefs.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USEAFARIA.toString(), true);
		int keySize = prefs.getInt(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_KEYSIZE.toString(), 2048);

		AfariaAccessHelper afariaHelper = AfariaAccessHelper.getInstance();

		// Requires both the Afaria library and the preference; otherwise null is returned and
		// downloadCert does nothing further.
		if (afariaHelper.isAfaria() && enableAfaria) {
			
			String msg_1 = "Afaria client library is accessible.";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, msg_1);
			} 
			else {
				smpLogger.logInfo(msg_1);
			}
			
			try {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
				if (kpg != null) {
					// A key size the provider rejects raises InvalidParameterException, caught
					// below.
					kpg.initialize(keySize);
					KeyPair kp = kpg.generateKeyPair();

					RSAPublicKey publicKey = (RSAPublicKey) kp.getPublic();
					RSAPrivateKey privateKey = (RSAPrivateKey) kp.getPrivate();

					afariaHelper.init(context);

					char[] aUser = null, aPwd = null;
					try {
						aUser = lgcCtx.getAfariaUser();
						aPwd = lgcCtx.getAfariaPassword();
					}
					catch (LogonCoreException e) {
						String msg = "Empty Afaria credentials!";
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.w(LOG_TAG, msg);
						} 
						else {
							smpLogger.logWarning(msg);
						}
					}

					Object sdc;
					// Both credentials must be non-empty; if either is missing or the getters
					// threw, a credential with null user and password is created instead.
					if (aUser != null && aPwd != null && aUser.length > 0 && aPwd.length > 0) {
						sdc = afariaHelper.createAfariaCredential(String.valueOf(aUser), String.valueOf(aPwd));
					} else {
						sdc = afariaHelper.createAfariaCredential(null, null);
					}
				
					// A null certificate leaves kMan null, and the generated key pair is
					// discarded.
					X509Certificate cert = afariaHelper.getX509Certificate(publicKey, privateKey, sdc);

					if (cert != null) {
						kMan = new MyX509KeyManager(KEY_ALIAS_AFARIA, privateKey, cert);
					}
				}
			} catch (InvalidParameterException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, e.getMessage());
				} 
				else {
					smpLogger.logError(e.getMessage(), e);
				}
				
			} catch (NoSuchAlgorithmException e) {
				String msg = "Error in initializing KeyPairGenerator";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg, e);
				} 
				else {
					smpLogger.logError(msg, e);
				}
				
			} catch (IllegalAccessException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} 
				else {
					smpLogger.logError(AFARIA_ERROR);
				}

			} catch (IllegalArgumentException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} 
				else {
					smpLogger.logError(AFARIA_ERROR);
				}

			} catch (InvocationTargetException e) {
				// Only an Afaria SeedDataAPIException marks the credentials as not provided and is
				// logged; other causes are ignored. Comparing by class name needs no compile-time
				// reference to the Afaria class.
				Throwable cause = e.getCause();
				if (cause.getClass().getName().equals("com.sybase.afaria.SeedDataAPI$SeedDataAPIException")) {
					lgCtx.getLogonState().setIsAfariaCredentialsProvided(false);
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, cause.getMessage(), cause);
					} 
					else {
						smpLogger.logError(cause.getMessage(), cause);
					}	
				}
			} catch (InstantiationException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} 
				else {
					smpLogger.logError(AFARIA_ERROR);
				}

			}
		} else {

			String msg_2 = "Afaria client library isn't accessible!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, msg_2);
			} 
			else {
				smpLogger.logInfo(msg_2);
			}
		}
		return kMan;
	}
	
	/**
	 * Builds the same single-line Base64 certificate blob as downloadCert, but only returns it,
	 * touching neither the context nor the keystore. Returns null if encoding or signing fails.
	 */
	public String encodeCertificate(X509Certificate cert, PrivateKey privateKey){

		String cert_b64flat = null;
		byte[] abEncodedCert;
		try {
			abEncodedCert = cert.getEncoded();
			byte[] md = null;
			if(abEncodedCert != null){
				md = makeCertBlob(abEncodedCert, privateKey);
				if(md != null){
					String res = new String(Base64.encode(md, Base64.DEFAULT), Charset.forName("UTF-8"));
					cert_b64flat = res.replaceAll("[\n\r]", "");
				}
			}		
		} catch (CertificateEncodingException e) {				

			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} 
			else {
				smpLogger.logError(e.getLocalizedMessage());
			}

		} catch (IOException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} 
			else {
				smpLogger.logError(e.getLocalizedMessage());
			}

		} catch (GeneralSecurityException e) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} 
			else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		}		

		return cert_b64flat;

	}


	/**
	 * Makes a "certificate blob" that contains the supplied certificate and a signature over it.
	 * 
	 * @param abCert
	 *            certificate to be signed
	 * @param oPriv
	 *            signing key for the certificate
	 * @return byte array, which can be base64 encoded and sent to the backend
	 * @throws IOException
	 *             IO or ASN.1 DER encoding error
	 * @throws GeneralSecurityException
	 *             security-related exceptions relating to the signing of the certificate
	 */
	private static byte[] makeCertBlob(byte[] abCert, PrivateKey oPriv) throws IOException, GeneralSecurityException {
		byte[] abSig;

		abSig = signBytes(oPriv, abCert);
		// Everything is an ASN1 structure so:
		// Convert the certificate and signature to their ASN1 encoding
		// Then put it all together as a sequence of octet strings, followed by an integer
		int iAlgorithmLen = 2;
		byte[] abCertLenBytes = getAsn1LengthBytes(abCert.length);
		byte[] abSigLenBytes = getAsn1LengthBytes(abSig.length);

		// Each element adds a tag byte, its length bytes and its content. Example: a 900-byte
		// certificate (length 82 03 84) and a 256-byte signature from a 2048-bit key (82 01 00)
		// give 1+3+900+1+3+256+1+2 = 1167, encoded as 82 04 8F, for 1171 bytes in total.
		int iSeqLen = 1 + abCertLenBytes.length + abCert.length + 1 + abSigLenBytes.length + abSig.length + 1 + iAlgorithmLen;
		byte[] abSeqLenBytes = getAsn1LengthBytes(iSeqLen);

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		final int iSEQ = 0x30;
		final int iOS = 0x04;
		final int iInt = 0x02;

		os.write(iSEQ);
		os.write(abSeqLenBytes);

		os.write(iOS);
		os.write(abCertLenBytes);
		os.write(abCert);

		os.write(iOS);
		os.write(abSigLenBytes);
		os.write(abSig);

		// signing algorithm identifier
		byte[] abAlgorithm = { 1 };
		os.write(iInt);
		os.write(1);
		os.write(abAlgorithm);

		return os.toByteArray();
	}

	/**
	 * Encodes an ASN.1 length in DER format
	 * 
	 * @param iLengthVal
	 *            the length value being encoded
	 * @return encoded length as a byte array
	 */
	private static byte[] getAsn1LengthBytes(int iLengthVal) {

		byte[] abOut;

		// Lengths here are array sizes, so never negative. Below 128 the DER short form is the
		// length itself in one byte.
		if (iLengthVal < 0x80) {
			abOut = new byte[1];
			abOut[0] = (byte) iLengthVal;
		} else {
			// Long form: the first byte is 0x80 plus the number of length bytes, followed by the
			// length big-endian. Example: 300 = 0x12C needs 2 bytes, giving 82 01 2C; the second
			// loop fills indices 2 then 1.
			int iCount = 0;
			for (int iTmp = iLengthVal; iTmp != 0; iTmp >>= 8) {
				iCount++;
			}
			abOut = new byte[iCount + 1];
			abOut[0] = (byte) (iCount | 0x80);

			for (int iTmp = iLengthVal; iTmp != 0; iTmp >>= 8) {
				abOut[iCount--] = (byte) (iTmp & 0xFF);
			}
		}
		return abOut;
	}

	/**
	 * Sign bytes using RSA / SHA-512
	 * 
	 * @param oPriv
	 *            RSA private key used for signing
	 * @param abBytes
	 *            bytes to be signed
	 * @return The signed bytes
	 * @throws GeneralSecurityException
	 *             if the key is not an RSA key or signing fails
	 */
	private static byte[] signBytes(PrivateKey oPriv, byte[] abBytes) throws GeneralSecurityException {
		// Non-RSA keys fail here with NoSuchAlgorithmException, which callers catch as
		// GeneralSecurityException.
		if (!oPriv.getAlgorithm().equals("RSA")) {
			throw new NoSuchAlgorithmException();
		}
		byte[] abDigest;

		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(abBytes, 0, abBytes.length);
		abDigest = md.digest();

		// Encrypting the 64-byte SHA-512 digest with the private key under PKCS#1 padding produces
		// a signature as long as the modulus, e.g. 256 bytes for a 2048-bit key.
		Cipher oRSA = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		oRSA.init(Cipher.ENCRYPT_MODE, oPriv);
		byte[] abResult = oRSA.doFinal(abDigest);

		return abResult;
	}
	
	/**
	 * Prefers the VK_KEYSTORE entry in the secure store when one is available; otherwise, or if
	 * that entry is null, returns the in-memory bytes from downloadCert, which may also be null.
	 */
	public byte[] getKeyStoreArray() throws LogonCoreException {
		byte[] retVal = keyStoreArray;
		
		if (LogonCore.getInstance().isStoreAvailable()) {
			retVal = LogonCore.getInstance().getByteObjectFromStore("VK_KEYSTORE");
			if (retVal == null) {
				retVal = keyStoreArray;
			}
			
		} else if (retVal == null) {
			retVal = keyStoreArray;
		}
		
		return retVal;
	}

	/**
	 * With a secure store the bytes go only there and the in-memory field keeps its old value;
	 * without one they replace the field.
	 */
	public void setKeyStoreArray(byte[] keyStoreArray) throws LogonCoreException {
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_KEYSTORE", keyStoreArray);
		} else {
			this.keyStoreArray = keyStoreArray;			
		}
	}
	
	/**
	 * Zeroes the array before dropping it so key material does not stay in memory; anyone still
	 * holding the same array sees zeros, and the secure store copy is untouched.
	 */
	public void cleanKeyStoreArray(){
		if(keyStoreArray != null){
			// clean the keyStore array
			Arrays.fill(keyStoreArray, (byte) 0);
			keyStoreArray = null;
		}		
	}

	/**
	 * Once set, downloadCert only checks this manager for exactly one client alias and does not
	 * provision a new one.
	 */
	public void setCertificate(X509KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	public X509KeyManager getCertificate() {
		return keyManager;
	}

	/**
	 * Only channels created after this call receive the map; an existing channel keeps the map it
	 * was given.
	 */
	public void addRegistrationPreferences(Map<String, Object> regPrefs) {
		this.regPrefs = regPrefs;
	}
	
	/**
	 * May create the channel lazily through getLogonChannel before applying the settings.
	 */
	public void setAppSettings(AppSettings applicationSettings) {
		getLogonChannel().setApplicationSettings(applicationSettings);
	}
}
