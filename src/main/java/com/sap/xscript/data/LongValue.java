package com.sap.xscript.data;

import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * Boxed <code>long</code> value.
 */
public class LongValue extends DataValue {
	private LongValue() {
	}

	@Override
	public boolean equals(Object value) {
		// Only another LongValue can be equal. Values are compared numerically after unwrapping
		// through getLong.
		return (value instanceof LongValue) && getLong(value) == getValue();
	}

	@Override
	public DataType getDataType() {
		return DataType.forCode(8);
	}

	/** Returns a value of a boxed <code>long</code> object. */
	public static long getLong(Object value) {
		// Type code 8 is the same code getDataType reports for this class.
		checkType(value, 8);
		return ((LongValue)NullableObject.getValue(value)).getValue();
	}

	/** Returns a primitive value associated with this wrapper. */
	public long getValue() {
		return value_;
	}

	@Override
	public int hashCode() {
		// The hash is taken from the formatted text, so values that are equal by equals also hash
		// equally.
		return PearsonHashing.hashString(toString());
	}

	/** Creates a boxed <code>long</code> object holding a given value. */
	public static LongValue of(long value) {
		return create(value);
	}

	/** Creates a boxed <code>long</code> object holding a given value. */
	public static LongValue ofNullable(Long value) {
		// A null input yields null rather than a boxed zero.
		return (value == null)? null : create(NullableLong.getValue(value));
	}

	/**
	 * Returns the value of a boxed <code>long</code> object, converting it to a
	 * nullable <code>Long</code> object.
	 */
	public static Long toNullable(Object value) {
		return (value == null)? null : NullableLong.withValue(getLong(value));
	}

	/** Formats this value as a string. */
	@Override
	public String toString() {
		return SchemaFormat.formatLong(getValue());
	}

	/**
	 * Compares two <code>long</code> values held by boxed objects.
	 */
	public static int compare(LongValue x, LongValue y) {
		long xValue = x.getValue();
		long yValue = y.getValue();
		// An explicit three-way test always yields -1, 0 or 1. Subtracting two longs could
		// overflow and report the wrong sign.
		return xValue == yValue ? 0 : xValue < yValue ? -1 : 1;
	}

	/** Checks two boxed <code>long</code> objects for value equality. */
	public static boolean equal(LongValue x, LongValue y) {
		// Two nulls count as equal. A null paired with a non-null value does not.
		boolean result = true;
		if (x == null || y == null) {
			if ((x == null) != (y == null)) {
				result = false;
			}
		} else {
			if (x.getValue() != y.getValue()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * This is the only place value_ is set, since the constructor is private.
	 */
	private static LongValue create(long value) {
		LongValue result = new LongValue();
		result.value_ = value;
		return result;
	}

	protected long value_;
}
