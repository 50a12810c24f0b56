/*
 * beforeTest and prepareTest do nothing. afterTest clears the JVM's default cookie handler and
 * sets SAPCookieManager's force-override flag to true, since both outlive a single test in the
 * shared process.
 */
package tr.valrizo.fiori;

import android.app.Application;

import com.sap.smp.client.httpc.SAPCookieManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.net.CookieHandler;

/** The application of every Robolectric test (robolectric.properties): after each test it undoes what the app made process-wide. */
public class TestApplication extends Application implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The AuthProxy plug-in makes its cookie manager, bound to this test's web view, the JVM's cookie handler.
        CookieHandler.setDefault(null);
        SAPCookieManager.getInstance().setForceOverride(true);
    }
}
