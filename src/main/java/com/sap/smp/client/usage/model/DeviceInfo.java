/*
 * Mutable bean that is either filled from the running app and device or set field by field.
 * Equality and hash code use only the four fields, so two instances describing the same app and
 * device compare equal.
 */
package com.sap.smp.client.usage.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Objects;

/**
 * The application and device a report was made on. Equality covers the four persisted fields, so a
 * new DeviceInfo row is stored only when one of them changed.
 */
public class DeviceInfo {
    /**
     * The platform is a constant and takes no part in equals or hashCode.
     */
    private static final String PLATFORM = "Android";

    private String application;
    private String applicationVersion;
    private String model;
    private String version;

    /**
     * Fills the fields from the running application and device: the application label, its
     * version name, the device model and the Android release.
     *
     * @param context - android context
     */
    public void fill(final Context context) {
        // The label is loaded through the package manager and turned into a string. String.valueOf
        // makes a null label the text "null".
        application = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        try {
            // Flag 0 asks for no extra package details, because only versionName is read.
            applicationVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version null. equals still works then, because
            // Objects.equals treats two nulls as equal.
            applicationVersion = null;
        }
        model = Build.MODEL;
        // These come from the static Build fields. They describe the device the code runs on, not
        // the values stored in an existing row.
        version = Build.VERSION.RELEASE;
    }

    /**
     * @return the platform, which is not persisted
     */
    public String getPlatform() {
        return PLATFORM;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(final String application) {
        this.application = application;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(final String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check makes a subclass instance never equal to a DeviceInfo.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        return Objects.equals(application, that.application)
                && Objects.equals(applicationVersion, that.applicationVersion)
                && Objects.equals(model, that.model)
                && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so equal instances always give the same
        // hash.
        return Objects.hash(application, applicationVersion, model, version);
    }
}
