/*
 * Wraps a boolean as a DataValue of type code 3, which BasicTypes registers as boolean. Static
 * helpers convert between the raw value, the wrapper and the nullable Boolean form, and equality,
 * ordering and hashing all derive from the stored flag.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * Wrapper for boolean values.
 */
public class BooleanValue
    extends DataValue
{
    private BooleanValue()
    {
    }

    public static int compare(BooleanValue x, BooleanValue y)
    {
        // Maps false to 0 and true to 1 and subtracts, so compare(true, false) is 1,
        // compare(false, true) is -1 and equal flags give 0; both arguments must be non-null.
        return (x.getValue() ? 1 : 0) - (y.getValue() ? 1 : 0);
    }

    public static boolean equal(BooleanValue x, BooleanValue y)
    {
        boolean z;
        if((x != null) && (y != null))
        {
            z = (x.getValue() == y.getValue());
        }
        else
        {
            // Two nulls are equal, while null against a value is not.
            z = ((x == null) == (y == null));
        }
        return z;
    }

    @Override
    public boolean equals(Object value)
    {
        return ((value instanceof BooleanValue)
            && (BooleanValue.getBoolean(value)) == getValue());
    }

    public static boolean getBoolean(Object value)
    {
        DataValue.checkType(value, BooleanValue.DATA_TYPE_CODE);
        return ((BooleanValue)NullableObject.getValue(value)).getValue();
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(BooleanValue.DATA_TYPE_CODE);
    }

    public boolean getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        // Hashes the formatted text, so wrappers holding the same flag share a hash, in line with
        // equals.
        return PearsonHashing.hashString(toString());
    }

    public static BooleanValue of(boolean value)
    {
        return create(value);
    }

    public static BooleanValue ofNullable(Boolean value)
    {
        return (value != null) ? create(NullableBoolean.getValue(value)) : null;
    }

    public static Boolean toNullable(Object value)
    {
        // Null passes through as null; any other value is read with getBoolean and boxed through
        // NullableBoolean.
        return (value != null) ? NullableBoolean.withValue(BooleanValue.getBoolean(value)) : null;
    }

    @Override
    public String toString()
    {
        return SchemaFormat.formatBoolean(getValue());
    }

    private static BooleanValue create(boolean value)
    {
        BooleanValue result = new BooleanValue();
        result.value_ = value;
        return result;
    }

    private static final int DATA_TYPE_CODE = 3;

    protected boolean value_;
}
