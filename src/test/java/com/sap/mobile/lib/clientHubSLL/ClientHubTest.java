/*
 * Checks that ClientHub.isAvailable returns false, and does not block, when a package named like
 * the client hub is installed but never answers. The call runs on a daemon thread that is joined
 * for at most 15 s, so a hung call fails the first assertion instead of hanging the test run.
 */
package com.sap.mobile.lib.clientHubSLL;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientHubTest {

	@Test
	public void isAvailableIsFalseWhenTheInstalledClientHubDoesNotReply() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PackageInfo clientHub = new PackageInfo();
		clientHub.packageName = "com.sap.mobile.clientHub";
		shadowOf(ctx.getPackageManager()).installPackage(clientHub);
		ClientHub.initInstance("app", ctx);
		// A one-element array lets the lambda hand its result back. It starts at true, so the last
		// assertion passes only if isAvailable really returned false.
		final boolean[] available = {true};
		Thread call = new Thread(() -> available[0] = ClientHub.getInstance().isAvailable());
		// As a daemon, a thread still stuck after the join cannot keep the JVM from exiting.
		call.setDaemon(true);
		call.start();
		call.join(15000);
		assertFalse("isAvailable still waits for a reply", call.isAlive());
		assertFalse(available[0]);
	}
}
