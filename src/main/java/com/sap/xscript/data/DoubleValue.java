package com.sap.xscript.data;

import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * Represents an instance of the JavaScript Double object.
 * 
 */
public class DoubleValue extends DataValue {
    /**
     * Compares a {@link DoubleValue} instance with another specified {@link DoubleValue} object. The return value
     * indicates the relative values of these instances.
     * 
     * @param x
     *            The first object to compare
     * @param y
     *            The second object to compare
     * @return A signed number that indicates the relative values of these objects. Less than 0 indicates that x
     *         precedes y. Greater than 0 indicates that x follows y.
     */
    public static int compare(DoubleValue x, DoubleValue y) {
        // Values are unboxed from both sides, so a null x or y fails at this point.
        double a = x.getValue();
        double b = y.getValue();
        // If either value is NaN, both == and < are false, so the result is +1 whichever side
        // holds the NaN.
        return a == b ? 0 : a < b ? -1 : +1;
    }

    /**
     * Determines whether the specified values are equal.
     * 
     * @param x
     *            The first object to compare
     * @param y
     *            The second object to compare
     * @return The return value is true if x and y are both null or have equal values; otherwise, false.
     */
    public static boolean equal(DoubleValue x, DoubleValue y) {
        // Two nulls count as equal and a single null as unequal. Non-null values are compared with
        // ==, so NaN never equals NaN, while 0.0 and -0.0 are equal.
        return (x != null && y != null) ? x.getValue() == y.getValue() : (x == null) == (y == null);
    }

    /**
     * Determines whether the specified object is equal to this instance.
     * 
     * @param value
     *            The object to compare
     * @return The return value is a value indicating whether this instance is equal to value.
     */
    public boolean equals(Object value) {
        // equals uses == on the doubles, but hashCode hashes the formatted string. Values that are
        // == yet format differently, such as 0.0 and -0.0 if SchemaFormat keeps the sign, could
        // then be equal while having different hash codes.
        return value instanceof DoubleValue && getDouble(value) == getValue();
    }

    /**
     * Gets the data type of the value.
     */
    public DataType getDataType() {
        // The type code 12 here must be the same code that getDouble passes to checkType.
        return DataType.forCode(12);
    }

    /**
     * Gets the double value of the value argument.
     * 
     * @param value
     *            The double object to return the value
     * @return The double value of value.
     */
    public static double getDouble(Object value) {
        // checkType with code 12 runs before the cast, so a value of another type fails there
        // rather than at the cast.
        DataValue.checkType(value, 12);
        return ((DoubleValue) NullableObject.getValue(value)).getValue();
    }

    /**
     * Gets the double value.
     * 
     * @return The double value of this instance.
     */
    public double getValue() {
        return value_;
    }

    /**
     * Returns the hash code for this instance.
     */
    public int hashCode() {
        // The hash is computed from the formatted text, so it follows SchemaFormat.formatDouble
        // rather than the raw bits.
        String string = toString();
        return PearsonHashing.hashString(string);
    }

    /**
     * Creates a new data object for the specified double value.
     * 
     * @param value
     *            The double value to create a data object
     */
    public static DoubleValue of(double value) {
        return DoubleValue._new1(value);
    }

    /**
     * Creates a new data object for the specified double value.
     * 
     * @param value
     *            The double object to create a data object
     */
    public static DoubleValue ofNullable(Double value) {
        // A null input gives null instead of a DoubleValue.
        return value == null ? null : DoubleValue._new1(NullableDouble.getValue(value));
    }

    /**
     * Gets the nullable double value of the specified double object.
     * 
     * @param value
     *            The double object to return the value
     * @return The nullable double value of value.
     */
    public static Double toNullable(Object value) {
        // A null input gives null; any other value goes through the type check in getDouble.
        return value == null ? null : NullableDouble.withValue(DoubleValue.getDouble(value));
    }

    /**
     * Converts the numeric value of this instance to its equivalent string representation.
     */
    public String toString() {
        return SchemaFormat.formatDouble(getValue());
    }

    /**
     * This is the only way to create an instance, because the constructor is private.
     */
    private static DoubleValue _new1(double value) {
        DoubleValue x = new DoubleValue();
        x.value_ = value;
        return x;
    }

    private DoubleValue() {
    }

    protected double value_;
}
