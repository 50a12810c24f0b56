/*
 * Stand-in for another app of the same signer on the device, as the federation broadcasts reach it:
 * it holds an SSO passcode and a certificate (PKCS12 key store and its password), and answers the
 * discovery (adds its package name), the passcode check (an "Invalid Credentials" vault error, code 5,
 * for a wrong passcode) and the certificate request addressed to it. Registered by a test with the
 * federation permission, as the other app's receiver is.
 */
package com.sap.smp.client.android.federation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sybase.persistence.DataVaultException;

import java.security.KeyStore;
import java.util.ArrayList;

public final class OtherFederatedApp extends BroadcastReceiver {
    public final String packageName;
    private final String pin;
    private final KeyStore keyStore;
    private final String keyStorePassword;

    public OtherFederatedApp(String packageName, String pin, KeyStore keyStore, String keyStorePassword) {
        this.packageName = packageName;
        this.pin = pin;
        this.keyStore = keyStore;
        this.keyStorePassword = keyStorePassword;
    }

    public void register(Context context, String permission) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(".discoverApplications");
        filter.addAction(".checkDataVaultPassword");
        filter.addAction(".getCertificate");
        context.registerReceiver(this, filter, permission, null, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle result = getResultExtras(true);
        String action = intent.getAction();
        if (".discoverApplications".equals(action)) {
            ArrayList<String> apps = result.getStringArrayList(".applicationPackageNames");
            if (apps == null) apps = new ArrayList<>();
            apps.add(packageName);
            result.putStringArrayList(".applicationPackageNames", apps);
        } else if (!pin.equals(intent.getStringExtra(".datavaultPin"))) {
            result.putSerializable(".errorObject", new FederationErrorObject(new DataVaultException("Invalid Credentials", 5)));
        } else if (".getCertificate".equals(action) && packageName.equals(intent.getStringExtra(".calledPackageName"))) {
            result.putByteArray(".keyStoreByteArray", Federation.Util.serialize(keyStore, keyStorePassword.toCharArray()));
            result.putString(".keyStorePassword", keyStorePassword);
        }
        setResultExtras(result);
    }
}
