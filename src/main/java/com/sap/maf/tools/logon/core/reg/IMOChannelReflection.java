/*
 * Loads a named class at runtime by reflection, creates one instance of it and caches that class's
 * declared methods under signature strings built from each method's name and parameter type names.
 * Each wrapper method looks up an exact signature in the cache and invokes it on the stored
 * instance. The constructor must run first: it throws when the class cannot be loaded, which lets
 * callers test for its presence. getInstanceChannel-style setup in getIMOChannelInstance also sets
 * the supportability logger that the later wrappers check for null. Reflection failures are
 * logged, not returned to the caller.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Reflection class to handle access to the IMOChannel class. This is required
 * because IMOChannel might not be available and we need to test for its
 * availability at runtime.
 * Reflection is used to perform this test and to navigate requests.
 */
public class IMOChannelReflection {

	private static final String LOG_TAG = "IMOReflectionHandler";

	/**
	 * Static, so every instance of this wrapper shares one target object, and each constructor
	 * call replaces it.
	 */
	private static Object IMOChannel;

	/**
	 * Maps signature strings such as "deleteIMOUser()" to methods; initializeMethodCache replaces
	 * it with a new map.
	 */
	private volatile HashMap<String, Method> IMOClassMethods;

	private static final String IMOChannelClassName = "com.sap.maf.tools.logon.imo.IMOChannel";

	private ClientLogger smpLogger;

	/**
	 * Class constructor, it initializes the methods' cache.
	 */
	public IMOChannelReflection() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		Class<?> IMOChannelClass;

		// If the class is absent, ClassNotFoundException propagates out of the constructor before
		// any field is set.
		IMOChannelClass = Class.forName(IMOChannelClassName); // throws
																// ClassNotFoundException

		IMOChannel = IMOChannelClass.newInstance();

		// getDeclaredMethods returns only methods declared on that class, including non-public
		// ones, and no inherited ones.
		initializeMethodCache(IMOChannelClass.getDeclaredMethods());
	}

	/**
	 * Stores the java.lang.reflect.Method for every method in the cache.
	 * 
	 * @param methods
	 */
	private void initializeMethodCache(Method[] methods) {

		String mName;
		Type[] mParameterTypes;

		IMOClassMethods = new HashMap<String, Method>();

		// for every method in the supplied @methods, obtain a "signature" to be
		// used as key
		// in the cache and store the "Method".
		for (Method m : methods) {

			// Builds the key as name, '(', comma-separated type names, ')'; a method take(String,
			// int) gives "take(java.lang.String,int)".
			StringBuilder sb = new StringBuilder();
			sb.append(m.getName()).append('(');
			mParameterTypes = m.getGenericParameterTypes();

			for (int j = 0; j < mParameterTypes.length; j++) {
				// handling the varargs declaration
				String t;
				// Plain classes use getName, so arrays appear in JVM form such as "[I"; generic
				// types use toString, such as "java.util.List<java.lang.String>".
				if (mParameterTypes[j] instanceof Class) {
					Class<?> cType = (Class<?>) mParameterTypes[j];
					t = cType.getName();
				} else {
					t = mParameterTypes[j].toString();
				}

				// Only type text ending in "[]" is rewritten, so the key ends with "..." just when
				// the last parameter's text has that form.
				if (m.isVarArgs() && j == mParameterTypes.length - 1) {
					// this is the last parameter of a varargs method, replace
					// last '[]' with '...'
					t = t.replaceFirst("\\[\\]$", "...");
				}

				sb.append(t);

				// No space after the comma, so lookup keys elsewhere must use the same compact
				// form.
				if (j < mParameterTypes.length - 1) {
					sb.append(',');
				}
			}

			sb.append(')');
			mName = sb.toString();

			// Two methods yielding the same key keep only the last one put.
			IMOClassMethods.put(mName, m);
		}
	}

	public LogonChannel getIMOChannelInstance(Context ctx,
			LogonCoreContext logonContext, String appId,
			LogonCoreListener lcListener, RegistrationManager regMan) {

		LogonChannel retValue = null;

		// Until this method runs, smpLogger stays null; the other wrappers null-check it before
		// logging.
		smpLogger = Supportability.getInstance().getClientLogger(ctx,
				"com.sap.smp.logoncore");

		try {
			// The key must match the built signature exactly; a missing key makes get return null
			// before invoke is reached. On any caught reflection error the method returns null.
			retValue = (LogonChannel) IMOClassMethods
					.get("getInstance(android.content.Context,com.sap.maf.tools.logon.core.LogonCoreContext,java.lang.String,com.sap.maf.tools.logon.core.LogonCoreListener,com.sap.maf.tools.logon.core.reg.RegistrationManager)")
					.invoke(IMOChannel, ctx, logonContext, appId, lcListener,
							regMan);
		} catch (IllegalArgumentException e) {
			// Logs through MAFLogger when supportability logging is off, otherwise through the
			// client logger.
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		}

		return retValue;
	}

	/**
	 * Deletes the IMO user through the IMOChannel.
	 */
	public void deleteIMOUser() {

		try {
			// Invoked with no arguments, matching the empty parameter list in the key.
			IMOClassMethods.get("deleteIMOUser()").invoke(IMOChannel);
		} catch (IllegalArgumentException e) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null)
				smpLogger.logError(e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null)
				smpLogger.logError(e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null)
				smpLogger.logError(e.getLocalizedMessage());
		}
	}

	/**
	 * Runs the HTTPS procedure of the IMOChannel with the given listener.
	 */
	public void httpsProcedure(LogonCoreListener lgcl) {

		try {
			// Passes the listener as the single argument of the invoked method.
			IMOClassMethods.get(
					"httpsProcedure(com.sap.maf.tools.logon.core.LogonCoreListener)")
					.invoke(IMOChannel, lgcl);
		} catch (IllegalArgumentException e) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null)
				smpLogger.logError(e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null)
				smpLogger.logError(e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null)
				smpLogger.logError(e.getLocalizedMessage());
		}
	}

	public void startClient() throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {

		try {
			// Reflection errors are caught and logged here, so they do not reach the caller.
			IMOClassMethods.get("startClient()").invoke(IMOChannel);
		} catch (IllegalArgumentException e) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null) {
				smpLogger.logError(e.getLocalizedMessage());
			}
		} catch (IllegalAccessException e) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null) {
				smpLogger.logError(e.getLocalizedMessage());
			}
		} catch (InvocationTargetException e) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else if (smpLogger != null) {
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
	}

}
