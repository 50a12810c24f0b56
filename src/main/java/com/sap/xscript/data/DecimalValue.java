/*
 * Wraps one BigDecimal as a DataValue. Equality and ordering go through DecimalOperator rather
 * than BigDecimal.equals. hashCode and toString use the text from SchemaFormat.formatDecimal.
 * getDecimal unwraps any object after DataValue.checkType, and the nullable helpers map null to
 * null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.NullableDecimal;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigDecimal;

public
class DecimalValue extends DataValue {
    private DecimalValue() {}

    /**
     * Returns exactly -1, 0 or 1; neither argument may be null.
     */
    public static int compare(DecimalValue x, DecimalValue y) {
        BigDecimal a = x.getValue();
        BigDecimal b = y.getValue();
        return (DecimalOperator.equal(a, b) ? 0 :
                    (DecimalOperator.lessThan(a, b) ? -1 : 1));
    }

    /**
     * Two nulls are equal; one null and one value are not.
     */
    public static boolean equal(DecimalValue x, DecimalValue y) {
        boolean ok;
        if ((x != null) && (y != null)) {
            ok = DecimalOperator.equal(x.getValue(), y.getValue());
        } else {
            ok = ((x == null) == (y == null));
        }
        return ok;
    }

    /**
     * A null or a value of another type gives false before getDecimal is reached, because && stops
     * at the failed instanceof test.
     */
    public boolean equals(Object value) {
        return ((value instanceof DecimalValue) && DecimalOperator.equal(DecimalValue.getDecimal(value), this.getValue()));
    }

    public DataType getDataType() {
        return DataType.forCode(10);
    }

    /**
     * Checks the value's type against the same code getDataType reports, then casts and unwraps.
     */
    public static BigDecimal getDecimal(Object value) {
        DataValue.checkType(value, 10);
        return ((DecimalValue)NullableObject.getValue(value)).getValue();
    }

    public BigDecimal getValue() {
        return this.value_;
    }


    /**
     * The hash comes from the formatted text, not from the BigDecimal object itself.
     */
    public int hashCode() {
        return PearsonHashing.hashString(this.toString());
    }


    public static DecimalValue of(BigDecimal value) {
        return DecimalValue._new1(value);
    }

    public static DecimalValue ofNullable(BigDecimal value) {
        return ((value == null) ? null : DecimalValue._new1(NullableDecimal.getValue(value)));
    }

    public static BigDecimal toNullable(Object value) {
        return ((value == null) ? null : NullableDecimal.withValue(DecimalValue.getDecimal(value)));
    }

    public String toString() {
        return SchemaFormat.formatDecimal(this.getValue());
    }

    /**
     * Within this class, the field is assigned only in _new1.
     */
    protected BigDecimal value_;

    
    private static DecimalValue _new1(BigDecimal value) {
        DecimalValue x = new DecimalValue();
        x.value_ = value;
        return x;
    }
}
