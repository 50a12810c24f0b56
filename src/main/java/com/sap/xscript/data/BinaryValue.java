/*
 * Wraps a byte array as a DataValue of type code 2, the code BasicTypes registers as binary.
 * Equality and hashing both depend on contents: equals compares bytes through
 * BinaryOperator.equal, and hashCode hashes the hexadecimal text from toString, so equal arrays
 * give equal hashes.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.NullableBinary;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

/**
 * Wrapper for binary values (byte[]).
 */
public class BinaryValue
    extends DataValue
{
    private BinaryValue()
    {
    }

    /**
     * Both arguments must be non-null, since getValue is called on each directly; equal is the
     * null-aware alternative.
     */
    public static int compare(BinaryValue x, BinaryValue y)
    {
        return BinaryFunction.compareTo(x.getValue(), y.getValue());
    }

    public static boolean equal(BinaryValue x, BinaryValue y)
    {
        boolean z;
        if((x != null) && (y != null))
        {
            z = BinaryOperator.equal(x.getValue(), y.getValue());
        }
        else
        {
            // Reached when at least one side is null: two nulls are equal, and one null against a
            // value is not.
            z = ((x == null) == (y == null));
        }
        return z;
    }

    @Override
    public boolean equals(Object value)
    {
        return ((value instanceof BinaryValue)
                && BinaryOperator.equal(getBinary(value), getValue()));
    }

    public static byte[] getBinary(Object value)
    {
        DataValue.checkType(value, BinaryValue.DATA_TYPE_CODE);
        return ((BinaryValue)NullableObject.getValue(value)).getValue();
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(BinaryValue.DATA_TYPE_CODE);
    }

    public byte[] getValue()
    {
        return value_;
    }

    @Override
    public int hashCode()
    {
        return PearsonHashing.hashString(toString());
    }

    public static BinaryValue of(byte[] value)
    {
        return create(value);
    }

    public static BinaryValue ofNullable(byte[] value)
    {
        return (value != null) ? create(NullableBinary.getValue(value)) : null;
    }

    @Override
    public String toJSON()
    {
        return StringFunction.toJSON(toString());
    }

    public static byte[] toNullable(Object value)
    {
        return (value != null) ? getBinary(value) : null;
    }

    @Override
    public String toString()
    {
        return Base16Binary.format(getValue());
    }

    /**
     * The array is stored by reference, so later changes to it show through this value and alter
     * its hash.
     */
    private static BinaryValue create(byte[] value)
    {
        BinaryValue result = new BinaryValue();
        result.value_ = value;
        return result;
    }

    private static final int DATA_TYPE_CODE = 2;

    protected byte[] value_;
}
