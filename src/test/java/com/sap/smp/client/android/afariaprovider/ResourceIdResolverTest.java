/*
 * Checks that ResourceIdResolver looks resources up by name in the app's R class. It finds the
 * provider's layout, each view id in it and a string, gives -1 for an unknown name and null for an
 * unknown styleable. The package name set on the resolver is static, so tearDown resets it to null
 * to keep it from reaching later tests.
 */
package com.sap.smp.client.android.afariaprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tr.valrizo.fiori.R;

/** The device-management provider's screen, found by name through the app's R as the provider looks it up. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdResolverTest {

    @After
    public void tearDown() {
        ResourceIdResolver.setPackageName(null);
    }

    @Test
    public void resolvesTheProviderScreenByNameAndGivesMinusOneForUnknownNames() {
        Application app = RuntimeEnvironment.getApplication();
        int layout = ResourceIdResolver.getResourceId(app, ResourceIdResolver.ResourceGroupEnum.layout, "cert_provider");
        assertEquals(R.layout.cert_provider, layout);
        // Inflating with a null parent is enough to look up each named view in the screen.
        View screen = LayoutInflater.from(app).inflate(layout, null);
        for (String id : new String[]{"cert_provider_title", "cert_provider_description", "cert_provider_error",
                "afariauser_input", "afariapassword_input", "cert_provider_get"}) {
            // The id's name is the assertion message, so a failure reports which view could not be
            // found.
            assertNotNull(id, screen.findViewById(ResourceIdResolver.getResourceId(app, ResourceIdResolver.ResourceGroupEnum.id, id)));
        }
        // The strings are compared by their text, and both ids must resolve to the same text.
        assertEquals(app.getString(R.string.cert_provider_get), app.getString(
                ResourceIdResolver.getResourceId(app, ResourceIdResolver.ResourceGroupEnum.string, "cert_provider_get")));

        assertEquals(-1, ResourceIdResolver.getResourceId(app, ResourceIdResolver.ResourceGroupEnum.layout, "no_such_layout"));
        assertNull(ResourceIdResolver.getStyleableIds(app, "NoSuchStyleable"));
        // Another package's R: that package has no R class here, so nothing resolves.
        ResourceIdResolver.setPackageName("com.example.none");
        assertEquals(-1, ResourceIdResolver.getResourceId(app, ResourceIdResolver.ResourceGroupEnum.layout, "cert_provider"));
    }
}
