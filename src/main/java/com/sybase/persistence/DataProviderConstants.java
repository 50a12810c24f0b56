/*
 * Holds the content URI of the shared vault rows; the private constructor keeps the class from
 * being instantiated.
 */
package com.sybase.persistence;

import android.net.Uri;

/**
 * Constants of the content provider that keeps the vaults shared between applications.
 */
public final class DataProviderConstants
{
    /**
     * Rows of the shared vaults: vault_id, item_key, is_config, item_value.
     */
    public static final Uri DATA_VAULT_CONTENT_URI =
        Uri.parse("content://com.sybase.persistence.shareddatavault/datavault");

    private DataProviderConstants()
    {
    }
}
