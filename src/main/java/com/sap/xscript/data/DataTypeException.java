/*
 * Builds the exception raised when a data value's type does not match the expected one; callers
 * create it through withMessage, which supplies no cause.
 */
package com.sap.xscript.data;

public class DataTypeException extends DataException
{
    /** Creates an exception. */
    protected DataTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    protected DataTypeException()
    {
    }
    
    public static DataTypeException withMessage(String message)
    {
        return create(message);
    }
    
    private static DataTypeException create(String message)
    {
        DataTypeException x = new DataTypeException(message, null);
        // Stores the text in the inherited message field as well as passing it to the constructor.
        x.message_ = message;
        return x;
    }
}
