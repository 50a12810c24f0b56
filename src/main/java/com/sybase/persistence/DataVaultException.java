/*
 * An unchecked exception that carries a numeric error code and, for policy errors, the policy that
 * was broken. The public constructors all pass through the private one, which sets the code and
 * leaves the policy null unless the policy constructor was used.
 */
package com.sybase.persistence;

/**
 * Error of a data vault operation. The error code tells what went wrong: 2 conversion, 3 vault does not
 * exist or was deleted, 4 invalid argument or context, 5 wrong password, 6 decryption, 7 encryption,
 * 8 vault locked, 12 type mismatch, 51 vault already exists, 57 password policy violated or password
 * expired (the exception then carries the policy).
 */
public class DataVaultException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    private final DataVault.DVPasswordPolicy dvPasswordPolicy;

    public DataVaultException(String message, int errorCode)
    {
        // No cause and no policy.
        this(message, errorCode, null, null);
    }

    public DataVaultException(String message, int errorCode, Throwable cause)
    {
        this(message, errorCode, cause, null);
    }

    /**
     * @param policy The password policy that the password breaks (error code 57).
     */
    public DataVaultException(String message, int errorCode, DataVault.DVPasswordPolicy policy)
    {
        this(message, errorCode, null, policy);
    }

    private DataVaultException(String message, int errorCode, Throwable cause, DataVault.DVPasswordPolicy policy)
    {
        super(message, cause);
        this.errorCode = errorCode;
        // Stays null for every constructor except the one taking a policy.
        this.dvPasswordPolicy = policy;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * @return The policy the password was checked against, or {@code null} if the error is not a policy error.
     */
    public DataVault.DVPasswordPolicy getDvPasswordPolicy()
    {
        return dvPasswordPolicy;
    }
}
