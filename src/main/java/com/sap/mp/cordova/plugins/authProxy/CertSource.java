/*
 * Wraps a JSON object that describes a certificate source and exposes its fields through static
 * getters. Those getters return null both for a null CertSource and for a missing key, so callers
 * never deal with JSONException. The same seven string fields drive both equals and hashCode,
 * which keeps the two consistent. create maps null JSON to a null CertSource rather than to an
 * empty one.
 */
package com.sap.mp.cordova.plugins.authProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class CertSource {

    private JSONObject _jsonObject;

    static final String CERT_SOURCE = "Source";
    static final String CERT_PATH = "Path";
    static final String CERT_PASSWORD = "Password";
    static final String CERT_KEY = "CertificateKey";
    static final String CERT_CN = "CN";
    /**
     * These four strings are the values expected under CERT_SOURCE; nothing in this class checks
     * them.
     */
    static final String CERT_FROM_LOGON_MANAGER = "LOGON";
    static final String CERT_FROM_SYSTEM = "SYSTEM";
    static final String CERT_FROM_FILE = "FILE";
    static final String CERT_ALL_PURPOSE_MANAGER = "ALL_PURPOSE";
    static final String CERT_CHALLENGE = "ChallengeCode";
    static final String CERT_APP_ID = "AppID";
    
    public static CertSource create(JSONObject jso) throws AuthProxyException {
        return jso == null ? null : new CertSource(jso);
    }

    private CertSource(JSONObject jso) throws AuthProxyException {
        _jsonObject = jso;
    }

    private String getStringFromJSONObject(String field) {
        String result = null;

        // A missing key makes getString throw; the exception is swallowed, so the field reads as
        // null.
        try { result = _jsonObject.getString(field); } catch (JSONException e) { }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        // Any non-CertSource, including null, fails the instanceof test and compares as unequal.
        if(obj instanceof CertSource) {
            CertSource right = (CertSource)obj;

            // AppID is compared here as well, since it is also hashed below.
            if(compareField(getCertSourceType(this), getCertSourceType(right))
                    && compareField(getCertPath(this), getCertPath(right))
                    && compareField(getCertPassword(this), getCertPassword(right))
                    && compareField(getCertAlias(this), getCertAlias(right))
                    && compareField(getCertCN(this), getCertCN(right))
                    && compareField(getCertChallengeCode(this), getCertChallengeCode(right))
                    && compareField(getCertAppID(this), getCertAppID(right))) {
                result = true;
            }
        }

        return result;
    }

    private static boolean compareField(String lh, String rh) {
        // Two nulls count as equal, while null against a non-null value does not.
        return lh != null ? lh.equals(rh) : rh == null;
    }

    @Override
    public int hashCode() {
        // The hash is the product of the hash codes of the non-null fields, starting at 1. For
        // example, a source hash of 3 and a path hash of 5, with every other field null, give
        // 1*3=3 and then 3*5=15.
        int result = 1;
        String field;

        field = getCertSourceType(this);
        if(field != null) {
            result *= field.hashCode();
            // A zero product, whether from a field hash of 0 or from an overflowing multiplication
            // that wraps to 0, would stay zero for every later factor, so it is reset to 1.
            if(result == 0) { result = 1; }
        }

        field = getCertPath(this);
        if(field != null) {
            result *= field.hashCode();
            if(result == 0) { result = 1; }
        }

        field = getCertPassword(this);
        if(field != null) {
            result *= field.hashCode();
            if(result == 0) { result = 1; }
        }

        field = getCertAlias(this);
        if(field != null) {
            result *= field.hashCode();
            if(result == 0) { result = 1; }
        }

        field = getCertCN(this);
        if(field != null) {
            result *= field.hashCode();
            if(result == 0) { result = 1; }
        }

        field = getCertChallengeCode(this);
        if(field != null) {
            result *= field.hashCode();
            if(result == 0) { result = 1; }
        }

        field = getCertAppID(this);
        if(field != null) {
            result *= field.hashCode();
            if(result == 0) { result = 1; }
        }

        return result;
    }

    /**
     * Gets the certificate source type.
     * @param cs The parameter specifies a CertSource object.
     * @return the source type, or null if not set
     */
    static String getCertSourceType(CertSource cs) {
        return getCertSourceProperty(cs, CERT_SOURCE);
    }

    static String getCertPath(CertSource cs) {
        return getCertSourceProperty(cs, CERT_PATH);
    }

    static String getCertPassword(CertSource cs) {
        return getCertSourceProperty(cs, CERT_PASSWORD);
    }

    static String getCertAlias(CertSource cs) {
        // The alias is stored under the key "CertificateKey".
        return getCertSourceProperty(cs, CERT_KEY);
    }

    static String getCertCN(CertSource cs) {
        return getCertSourceProperty(cs, CERT_CN);
    }

    static String getCertChallengeCode(CertSource cs) {
        return getCertSourceProperty(cs, CERT_CHALLENGE);
    }

    static String getCertAppID(CertSource cs) {
        return getCertSourceProperty(cs, CERT_APP_ID);
    }

    private static String getCertSourceProperty(CertSource cs, String propname) {
        return cs == null ? null : cs.getStringFromJSONObject(propname);
    }
}
