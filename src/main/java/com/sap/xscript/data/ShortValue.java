/*
 * Wraps one short as a DataValue whose data type has code 6. The private constructor means
 * instances come only from of and ofNullable. equals and equal compare by the wrapped number.
 * hashCode hashes the text from SchemaFormat.formatShort, so equal numbers also hash equally.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class ShortValue extends DataValue {

    /**
     * Returns -1, 0 or 1: comparing 3 with 7 gives -1. Both arguments must be non-null.
     */
    public static int compare(ShortValue x, ShortValue y) {
        short a = x.getValue();
        short b = y.getValue();
        return (a == b) ? 0 : ((a < b) ? -1 : 1);
    }

    /**
     * Two nulls count as equal and exactly one null as unequal: for x null and y non-null, (true
     * != false) selects false.
     */
    public static boolean equal(ShortValue x, ShortValue y) {
        return (x != null) && (y != null) ? x.getValue() == y.getValue()
                : ((x == null) != (y == null)) ? false : true;
    }

    @Override
	public boolean equals(Object value) {
        return (value instanceof ShortValue) ? getShort(value) == getValue()
                : false;
    }

    @Override
	public DataType getDataType() {
        return DataType.forCode(6);
    }

    /**
     * DataValue.checkType with code 6 runs before the cast, so a value of another type is rejected
     * there rather than by a cast failure.
     */
    public static short getShort(Object value) {
        DataValue.checkType(value, 6);
        return ((ShortValue) (NullableObject.getValue(value))).getValue();
    }

    public short getValue() {
        return value_;
    }

    @Override
	public int hashCode() {
        return PearsonHashing.hashString(toString());
    }

    public static ShortValue of(short value) {
        return _new1(value);
    }

    /**
     * A null Short maps to null instead of a ShortValue; toNullable does the reverse.
     */
    public static ShortValue ofNullable(Short value) {
        return (value == null) ? null
                : _new1(NullableShort.getValue(value));
    }

    public static Short toNullable(Object value) {
        return (value == null) ? null : NullableShort
                .withValue(getShort(value));
    }

    @Override
	public String toString() {
        return SchemaFormat.formatShort(getValue());
    }

    private static ShortValue _new1(short value) {
        ShortValue x = new ShortValue();
        x.value_ = value;
        return x;
    }

    private ShortValue() {
        super();
    }

    protected short value_;
}
