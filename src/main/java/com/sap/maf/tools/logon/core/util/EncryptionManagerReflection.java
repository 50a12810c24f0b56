/*
 * Loads the encryption key manager class by name, creates an instance of it and caches its
 * declared methods in a map keyed by signature text, then calls the key setter and getter through
 * that map. Reflection failures from those calls are caught and logged as errors, via MAFLogger
 * or, with supportability on, via an SMP client logger obtained from the Context passed in;
 * getEncryptionKey then returns null. Construction throws if the class is missing or cannot be
 * instantiated.
 */
package com.sap.maf.tools.logon.core.util;

import android.content.Context;

import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Class, which uses reflection to access the encryption key manager methods.
 *
 */
public class EncryptionManagerReflection {

	private static final String EncryptionManagerClassName = "com.sap.mobile.lib.persistence.EncryptionKeyManager";
	private volatile HashMap<String, Method> EncryptionManagerClassMethods;
	private static final String LOG_TAG = "EncryptionKeyManagerReflectionHandler";

	private static final String CAUSE = " Cause: ";

	/**
	 * Static, so every EncryptionManagerReflection shares one target object, and each new
	 * construction replaces it with a fresh instance.
	 */
	private static Object EncryptionManager;

	public EncryptionManagerReflection() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<?> EncryptionManagerClass = Class.forName(EncryptionManagerClassName);
		// newInstance needs an accessible no-argument constructor; otherwise
		// InstantiationException or IllegalAccessException reaches the caller.
		EncryptionManager = EncryptionManagerClass.newInstance();
		initializeMethodCache(EncryptionManagerClass.getDeclaredMethods());
	}

	/**
	 * Caches the methods keyed by their signature, e.g. "name(type1,type2)".
	 * @param methods
	 */
	private void initializeMethodCache(final Method[] methods) {
		// Example: a declared method setEncryptionKey(String, Context) gets the key
		// "setEncryptionKey(java.lang.String,android.content.Context)", the exact text the setter
		// looks up; a method with no parameters becomes "name()".
		this.EncryptionManagerClassMethods = new HashMap<String, Method>();
		for (Method m : methods) {
			StringBuilder sb = new StringBuilder();
			sb.append(m.getName()).append('(');
			Type[] params = m.getGenericParameterTypes();
			for (int j = 0; j < params.length; j++) {
				String name;
				// Plain classes use getName, giving fully qualified names such as
				// java.lang.String; generic types such as type variables or parameterised types
				// fall back to toString.
				if (params[j] instanceof Class) {
					name = ((Class<?>) params[j]).getName();
				} else {
					name = params[j].toString();
				}
				// For a varargs method only the last parameter is rewritten, replacing a trailing
				// "[]" in its name with "...".
				if (m.isVarArgs() && (j == params.length - 1)) {
					name = name.replaceFirst("\\[\\]$", "...");
				}
				sb.append(name);
				if (j < (params.length - 1)) {
					sb.append(',');
				}
			}
			sb.append(')');
			this.EncryptionManagerClassMethods.put(sb.toString(), m);
		}
	}

	public void setEncryptionKey(String eKey, Context ctx) {
	  // The logger is fetched from ctx on every call and is used only when supportability is on.
	  ClientLogger smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
		try {
			// An exception thrown inside the key manager arrives as InvocationTargetException
			// whose cause carries the manager's own exception, which is why each catch also logs
			// getCause.
			this.EncryptionManagerClassMethods.get("setEncryptionKey(java.lang.String,android.content.Context)").invoke(
					EncryptionManager, eKey, ctx);
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				MAFLogger.e(LOG_TAG, " Cause: " + e.getCause());
			} else {
				smpLogger.logError(e.getLocalizedMessage() + " Cause: " + e.getCause());
			}
		} catch (IllegalArgumentException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				MAFLogger.e(LOG_TAG, " Cause: " + e.getCause());
			} else {
				smpLogger.logError(e.getLocalizedMessage() + " Cause: " + e.getCause());
			}
		} catch (InvocationTargetException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				MAFLogger.e(LOG_TAG, " Cause: " + e.getCause());
			} else {
				smpLogger.logError(e.getLocalizedMessage() + " Cause: " + e.getCause());
			}
		}
	}

	public String getEncryptionKey(Context ctx) {
	  ClientLogger smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
	  String result = null;
		try {
			// The cast expects the looked-up method to return a String; result stays null if any
			// of the three caught exceptions occurs.
			result = (String) this.EncryptionManagerClassMethods.get("getEncryptionKey(android.content.Context)").invoke(
					EncryptionManager, ctx);
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				MAFLogger.e(LOG_TAG, " Cause: " + e.getCause());
			} else {
				smpLogger.logError(e.getLocalizedMessage() + " Cause: " + e.getCause());
			}
		} catch (IllegalArgumentException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				MAFLogger.e(LOG_TAG, " Cause: " + e.getCause());
			} else {
				smpLogger.logError(e.getLocalizedMessage() + " Cause: " + e.getCause());
			}
		} catch (InvocationTargetException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				MAFLogger.e(LOG_TAG, " Cause: " + e.getCause());
			} else {
				smpLogger.logError(e.getLocalizedMessage() + " Cause: " + e.getCause());
			}
		}
		return result;
	}
}
