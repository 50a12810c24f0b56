/*
 * Resolves the Afaria seed-data classes, their methods and a two-String credentials constructor by
 * reflection once, when the singleton is first requested, and records in isAfaria whether all
 * lookups succeeded. The public methods then call those cached handles: init first, then
 * createAfariaCredential builds the credentials object that getSeedDataLocation and
 * getX509Certificate pass on, and getErrorCode reads the code from a caught library exception.
 * Failures inside the library reach callers wrapped in InvocationTargetException.
 */
package com.sap.maf.tools.logon.core.util;

import android.content.Context;

import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Convenience class, which retrieves Afaria classes and their methods via reflection,
 * thus allowing no explicit dependency on the Afaria SLL.
 *
 */
public class AfariaAccessHelper {

  private static final String LOG_TAG = "AFARIA_ACCESS_HELPER";

  public static final String SEED_DATA_API = "com.sybase.afaria.SeedDataAPI";
  public static final String SEED_DATA_API_EXCEPTION = "com.sybase.afaria.SeedDataAPI$SeedDataAPIException";
  public static final String SEED_DATA_CREDENTIALS = "com.sybase.afaria.SeedDataCredentials";

  private Class<?> SeedDataApi_REF = null;
  private Class<?> SeedDataAPIException_REF = null;
  private Class<?> SeedDataCredentials_REF = null;

  private Method seedInit = null;
  private Method seedRetrieve = null;
  private Method getErrorCode = null;
  private Method certRetrieve = null;
  private Constructor<?> seedCreds = null;

  /**
   * Starts true and is cleared by any of the three catch blocks, so false means some class or
   * method could not be resolved and some handles below are still null.
   */
  private boolean isAfaria = true;

  private ClientLogger smpLogger = null;

  private AfariaAccessHelper() {

    //get SMP Logger instance
    final Context ctx = 
        MAFLogonCoreSupportabilitySettings.getInstance().getApplicationContext();
    // smpLogger stays null when no application context is set yet; the warning branches below then
    // fall back to MAFLogger.
    if (ctx != null) smpLogger = 
        Supportability.getInstance().getClientLogger(ctx, 
            "com.sap.smp.logoncore");

    try {

      SeedDataApi_REF = Class.forName(SEED_DATA_API);
      SeedDataAPIException_REF = Class.forName(SEED_DATA_API_EXCEPTION);
      // Must be loaded before the lookups of retrieveSeedData and retrieveUserCertificate, which
      // use this class as a parameter type.
      SeedDataCredentials_REF = Class.forName(SEED_DATA_CREDENTIALS);

      seedInit = SeedDataApi_REF.getMethod("initialize", Context.class);
      seedRetrieve = SeedDataApi_REF.getMethod("retrieveSeedData", SeedDataCredentials_REF);
      // getConstructor finds only a public constructor taking exactly two Strings, matching the
      // user and password passed by createAfariaCredential.
      seedCreds = SeedDataCredentials_REF.getConstructor(String.class, String.class);
      getErrorCode = SeedDataAPIException_REF.getMethod("getErrorCode");
      certRetrieve = SeedDataApi_REF.getMethod("retrieveUserCertificate", RSAPublicKey.class,
          RSAPrivateKey.class, SeedDataCredentials_REF, String.class);

    } 
    catch (ClassNotFoundException e) {
      isAfaria = false;

      String msg = "Afaria client library isn't found!";
      if (smpLogger == null || !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.w(LOG_TAG, msg);
      }
      else {
        smpLogger.logWarning(msg);
      }
    } 
    catch (NoSuchMethodException e) {
      isAfaria = false;

      String msg = "Afaria client library methods couldn't be accessed!";
      if (smpLogger == null || !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.w(LOG_TAG, msg);
      }
      else {
        smpLogger.logWarning(msg);
      }
    } 
    catch (SecurityException e) {
      isAfaria = false;

      String msg = "Afaria client library security exception!";
      if (smpLogger == null || !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.w(LOG_TAG, msg);
      }
      else {
        smpLogger.logWarning(msg);
      }
    }
  }

  /**
   * 
   * @return singleton instance
   */
  public static AfariaAccessHelper getInstance() {
    return SingletonHolder.HELPER;
  }

  /**
   * @return is Afaria client library present
   */
  public boolean isAfaria() {
    return isAfaria;
  }

  public void init(Context ctx) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // Invoked with a null receiver, so initialize must be a static method of the library class;
    // seedInit is null when isAfaria() is false, so callers check that first.
    seedInit.invoke(null, ctx);
  }

  public Object createAfariaCredential(final String aUser, final String aPwd) 
      throws InstantiationException, IllegalAccessException, IllegalArgumentException, 
      InvocationTargetException {
    // String.valueOf turns a null argument into the text "null", so a null user or password
    // reaches the library as those four characters rather than as null.
    return seedCreds.newInstance(String.valueOf(aUser), String.valueOf(aPwd));
  }

  public String getSeedDataLocation(Object cred) throws IllegalAccessException, 
      IllegalArgumentException, InvocationTargetException {
    return (String) seedRetrieve.invoke(null, cred);
  }

  public X509Certificate getX509Certificate(final RSAPublicKey pubKey,
      final RSAPrivateKey privKey, Object cert) throws IllegalAccessException, 
      IllegalArgumentException, InvocationTargetException {
    // The third argument fills the SeedDataCredentials slot, so cert must be an object from
    // createAfariaCredential; the trailing String argument is always passed as null.
    return (X509Certificate) certRetrieve.invoke(null, new Object[] { pubKey, privKey,
        cert, null });
  }

  public int getErrorCode(Throwable e) throws IllegalAccessException, IllegalArgumentException, 
      InvocationTargetException {
    // e must be an instance of the library's SeedDataAPIException class, otherwise invoke throws
    // IllegalArgumentException; the returned Integer is unboxed to int.
    return ((Integer) getErrorCode.invoke(e));
  }

  private static class SingletonHolder {
    private static AfariaAccessHelper HELPER = new AfariaAccessHelper();
  }
}
