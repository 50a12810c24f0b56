/*
 * Checks for and deletes vaults kept in a shared content provider, keyed by vault ID. init must
 * run first: it stores the application's ContentResolver in a static field and also initialises
 * SharedDataVaultLegacy. Every later call passes through checkContext, which throws code 4 while
 * that field is still null. All use of the resolver is serialised on one static lock. A vault
 * exists only when a row with its ID and is_config = 1 is found, and a null cursor counts as no
 * vault.
 */
package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

/**
 * Access to the vaults kept in the shared vault content provider ({@link DataProviderConstants#DATA_VAULT_CONTENT_URI}).
 * When no application on the device provides it, no shared vault exists.
 */
public class SharedDataVault extends DataVault
{
    /**
     * Held by init, vaultExists and deleteVault, so init cannot replace the resolver while a query
     * or delete is using it.
     */
    private static final Object lockObject = new Object();

    private static ContentResolver contentResolver = null;

    /**
     * Initialize the shared vaults with the application context, before any other call.
     */
    public static void init(Context context) throws DataVaultException
    {
        if (context == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            contentResolver = context.getContentResolver();
            SharedDataVaultLegacy.init(context);
        }
    }

    /**
     * @param vaultID ID of the vault.
     * @return {@code true} if the shared vault exists.
     */
    public static boolean vaultExists(String vaultID) throws DataVaultException
    {
        if (vaultID == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            checkContext();
            Cursor curs = contentResolver.query(DataProviderConstants.DATA_VAULT_CONTENT_URI, new String[] {"vault_id"},
                "vault_id = ? and is_config = 1", new String[] {vaultID}, null);
            // null: there is no provider
            if (curs == null)
                return false;
            try
            {
                // moveToFirst returns true only when at least one matching config row came back.
                return curs.moveToFirst();
            }
            finally
            {
                // The cursor is closed on every path, including when moveToFirst throws.
                curs.close();
            }
        }
    }

    /**
     * Deletes the shared vault with all its data.
     *
     * @param vaultID ID of the vault.
     */
    public static void deleteVault(String vaultID) throws DataVaultException
    {
        if (vaultID == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            // vaultExists takes the same lock again, which Java monitors allow. It also runs
            // checkContext, so a delete before init throws instead of calling a null resolver. The
            // delete then removes every row with this ID, not only the config row.
            if (vaultExists(vaultID))
                contentResolver.delete(DataProviderConstants.DATA_VAULT_CONTENT_URI, "vault_id = ?", new String[] {vaultID});
        }
    }

    private static void checkContext() throws DataVaultException
    {
        if (contentResolver == null)
            throw new DataVaultException("Context not initialized", 4);
    }
}
