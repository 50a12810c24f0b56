/*
 * Handles federation requests that other apps send by broadcast, one branch per action. Each
 * request passes the caller check, initializes Federation with the application context, and then
 * runs its branch with the .datavaultPin passcode. Answers and failures go into the broadcast's
 * result extras.
 */
package com.sap.smp.client.android.federation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVaultException;

import java.security.KeyStore;
import java.util.ArrayList;

/**
 * Answers the federation broadcasts of the other apps signed with the same developer certificate
 * (see {@link Federation}): discovery, the check of the SSO passcode against this app's federation
 * data vault, the certificate request, and the certificate update and delete notices. The answers
 * go into the result extras of the ordered broadcasts. The app's own broadcasts are left alone.
 */
public class FederationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String caller = intent.getStringExtra(".callerPackageName");
		String packageName = context.getPackageName();
		// A missing caller extra is ignored too, not only the app's own package.
		if (caller == null || caller.equals(packageName)) {
			return;
		}
		Federation federation = Federation.getInstance();
		federation.init(context.getApplicationContext());
		ClientLogger logger = Supportability.getInstance().getClientLogger(context,
				"com.sap.smp.client.android.federation");
		String action = intent.getAction();
		String pin = intent.getStringExtra(".datavaultPin");
		try {
			if (".discoverApplications".equals(action)) {
				if (federation.isDataVaultExists()) {
					Bundle result = getResultExtras(true);
					// Each receiver in the ordered broadcast appends its package to the list
					// earlier receivers left, so the list ends up naming every app with a vault.
					ArrayList<String> apps = result.getStringArrayList(".applicationPackageNames");
					if (apps == null) {
						apps = new ArrayList<String>();
					}
					apps.add(packageName);
					result.putStringArrayList(".applicationPackageNames", apps);
					setResultExtras(result);
				}
			} else if (".checkDataVaultPassword".equals(action)) {
				// The boolean answer is not used; only a DataVaultException thrown here reaches
				// the caller, as the error extra below.
				federation.isDataVaultPasswordCorrect(pin);
			} else if (".getCertificate".equals(action)) {
				// Answers only when the request names this package, so other receivers of the same
				// broadcast stay silent.
				if (packageName.equals(intent.getStringExtra(".calledPackageName"))) {
					Certificate certificate = federation.getCertificateFromDataVault(pin);
					if (certificate != null) {
						Bundle result = getResultExtras(true);
						result.putByteArray(".keyStoreByteArray",
								Federation.Util.serialize(certificate.keyStore, certificate.password.toCharArray()));
						result.putString(".keyStorePassword", certificate.password);
						setResultExtras(result);
					}
				}
			} else if (".updateCertificate".equals(action)) {
				ArrayList<String> clients = intent.getStringArrayListExtra(".registeredClientsList");
				byte[] keyStoreByteArray = intent.getByteArrayExtra(".keyStoreByteArray");
				String keyStorePassword = intent.getStringExtra(".keyStorePassword");
				// Stored only when this app is among the registered clients and both key store
				// extras are present; otherwise the notice is ignored.
				if (clients != null && clients.contains(packageName) && keyStoreByteArray != null
						&& keyStorePassword != null) {
					KeyStore keyStore = Federation.Util.deserialize(keyStoreByteArray, keyStorePassword.toCharArray());
					federation.storeCertificateInDataVault(pin, new Certificate(keyStore, keyStorePassword));
				}
			} else if (".deleteCertificate".equals(action)) {
				// The SSO passcode was reset in the calling app: the vault under the old one goes.
				federation.deleteDataVault();
			}
		} catch (DataVaultException e) {
			logger.logError("Federation request " + action + " from " + caller + " failed: " + e.getLocalizedMessage());
			// Result extras go back only on an ordered broadcast, so otherwise the failure is just
			// logged.
			if (!isOrderedBroadcast()) {
				return;
			}
			Bundle result = getResultExtras(true);
			result.putSerializable(".errorObject", new FederationErrorObject(e));
			setResultExtras(result);
		}
	}
}
