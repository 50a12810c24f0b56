/*
 * Finds the running Android application context without being handed one, so the file helpers can
 * reach app storage.
 */
package com.sap.xscript.core;

import android.content.Context;

/**
 * The Android application context for the file helpers.
 */
public abstract class AndroidSystem
{
    /**
     * The running application (android.app.ActivityThread.currentApplication, a hidden API read
     * by reflection); NullValueException if there is none.
     */
    public static Context getRequiredContext()
    {
        // Any reflective failure is swallowed and leaves null here, so every failure ends in
        // NullValueException from getValue.
        Context context = null;
        try
        {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            Ignore.valueOf_object(e);
        }
        return NullableObject.getValue(context);
    }
}
