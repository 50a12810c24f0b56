/*
 * Boxes one float as a DataValue with type code 11. Instances come only from of and ofNullable,
 * because the constructor is private and _new1 is the only place that sets value_. getFloat and
 * toNullable convert untyped objects back, and each checks the type code first. equals compares
 * the floats with ==, while hashCode hashes the text from SchemaFormat.formatFloat.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class FloatValue
    extends DataValue
{
    protected float value_;

    private FloatValue()
    {
    }

    /**
     * Compares the raw floats with == and <. For example, compare(1.5, 2.0) gives -1. Any
     * comparison involving NaN gives 1, because both tests are false. -0.0f and 0.0f give 0,
     * because == treats them as equal.
     */
    public static int compare(FloatValue x, FloatValue y)
    {
        float xValue = x.getValue();
        float yValue = y.getValue();
        return xValue == yValue ? 0 : (xValue < yValue ? -1 : 1);
    }

    /**
     * Two null operands count as equal. Exactly one null gives false. Otherwise the floats are
     * compared with !=, so two NaN values are not equal.
     */
    public static boolean equal(FloatValue x, FloatValue y)
    {
        boolean result = true;
        if (x != null && y != null)
        {
            // both operands are not NULL
            float xValue = x.getValue();
            float yValue = y.getValue();
            if (xValue != yValue)
                result = false;
        }
        else if ((x == null) != (y == null))
        {
            // one operand is NULL, the other is not NULL
            result = false;
        }
        return result;
    }

    public boolean equals(Object other)
    {
        // getFloat runs the type check on other after the instanceof test has passed, then
        // compares the floats with ==.
        return other instanceof FloatValue &&
            com.sap.xscript.data.FloatValue.getFloat(other) == getValue();
    }

    public DataType getDataType()
    {
        // Code 11 is the same code that getFloat checks against.
        return DataType.forCode(11);
    }

    public static float getFloat(Object value)
    {
        // Rejects any value that is not of type 11 before the cast below.
        DataValue.checkType(value, 11);
        return ((FloatValue)NullableObject.getValue(value)).getValue();
    }

    public float getValue()
    {
        return value_;
    }

    public int hashCode()
    {
        // The hash is taken from the formatted text and not from the float bits, so it depends on
        // SchemaFormat.formatFloat.
        return PearsonHashing.hashString(toString());
    }

    public static FloatValue of(float value)
    {
        return _new1(value);
    }

    public static FloatValue ofNullable(Float value)
    {
        // A null Float maps to a null FloatValue, and any other value is unboxed through
        // NullableFloat.getValue.
        return value == null ? null :
            _new1(NullableFloat.getValue(value));
    }

    public static Float toNullable(Object value)
    {
        // The reverse of ofNullable: a null stays null, and anything else is type-checked by
        // getFloat and boxed with NullableFloat.withValue.
        return value == null ? null :
            NullableFloat.withValue(com.sap.xscript.data.FloatValue.getFloat(value));
    }

    public String toString()
    {
        return SchemaFormat.formatFloat(getValue());
    }

    private static FloatValue _new1(float value)
    {
        FloatValue result = new FloatValue();
        result.value_ = value;
        return result;
    }
}
