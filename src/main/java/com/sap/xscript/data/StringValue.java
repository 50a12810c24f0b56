/*
 * Wraps a single string as a DataValue with type code 1, the same code getString checks with
 * DataValue.checkType before unwrapping. Instances come only from of and ofNullable, which both
 * call the private create. equals compares text and hashCode hashes the text returned by toString,
 * so equal strings give equal hashes and behave alike as keys in the untyped maps and sets.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class StringValue extends DataValue {
    public static int compare(final StringValue x, final StringValue y) {
        return StringFunction.compareTo(x.getValue(), y.getValue());
    }

    /**
     * Two nulls count as equal, one null against a value does not, and two values are compared by
     * text.
     */
    public static boolean equal(final StringValue x, final StringValue y) {
        boolean z = true;
        if (x != null && y != null) {
            z = StringOperator.equal(x.getValue(), y.getValue());
        } else if ((x == null) != (y == null)) {
            z = false;
        }
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof StringValue) && StringOperator.equal(getString(other), getValue());
    }
    
    @Override
    public DataType getDataType() {
        return DataType.forCode(1);
    }

    public static String getString(final Object obj) {
        DataValue.checkType(obj, 1);
        return ((StringValue)NullableObject.getValue(obj)).getValue();
    }

    public String getValue() {
        return value_;
    }

    @Override
    public int hashCode() {
        return PearsonHashing.hashString(toString());
    }

    public static StringValue of(final String text) {
        return StringValue.create(text);
    }

    public static StringValue ofNullable(final String text) {
        // Null text stays null rather than becoming a StringValue that holds null.
        return text == null ? null : StringValue.create(NullableString.getValue(text));
    }

    @Override
    public String toJSON() {
        return StringFunction.toJSON(getValue());
    }

    public static String toNullable(final Object obj) {
        // Null maps straight to null; anything else goes through getString and its type check.
        return obj == null ? null : StringValue.getString(obj);
    }

    @Override
    public String toString() {
        return getValue();
    }

    private StringValue() {
        super();
    }

    private static StringValue create(final String value) {
        final StringValue result = new StringValue();
        result.value_ = value;
        return result;
    }

    protected String value_;
}
