/*
 * Represents a signed span of whole years and months. It is built through of or parse, and
 * toString renders it in forms like "-P1Y2M". Values are stored unnormalized, so compareTo, equals
 * and hashCode all work through normalize, which folds each 12 months into a year; this makes P12M
 * equal to P1Y. Ordering compares sign first, then normalized years and months, and the result is
 * flipped for negative values. Of the comparison helpers, only the static equal and notEqual
 * accept null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class YearMonthDuration extends DataValue {

	public static YearMonthDuration castNullable(Object object) {
		// A non-null object of another type throws ClassCastException rather than yielding null.
		return object == null ? null : (YearMonthDuration) object;
	}

	public static int compare(YearMonthDuration lhs, YearMonthDuration rhs) {

		// lhs must be non-null, because compareTo is called on it directly.
		return lhs.compareTo(rhs);
	}

	public int compareTo(YearMonthDuration rhs) {

		int diff;

		// Signs are only -1 or 1, so this difference is -2, 0 or 2, and any negative duration
		// orders before any positive one.
		diff = getMy_sign() - rhs.getMy_sign();

		if (diff == 0) {
			YearMonthDuration ymLhs, ymRhs;

			ymLhs = normalize();
			ymRhs = rhs.normalize();

			diff = ymLhs.getMy_years() - ymRhs.getMy_years();

			if (diff == 0) {
				diff = ymLhs.getMy_months() - ymRhs.getMy_months();
			}

			// Both sides share this sign here, so multiplying reverses magnitude order for
			// negatives: -P2Y against -P1Y gives 1 * -1 = -1, so -P2Y is smaller.
			diff = diff * getMy_sign();
		}

		return diff;
	}

	public static boolean equal(YearMonthDuration lhs, YearMonthDuration rhs) {
		boolean result;

		if (lhs == null || rhs == null) {
			result = (lhs == null) == (rhs == null);
		} else {
			result = lhs.compareTo(rhs) == 0;
		}

		return result;
	}

	@Override
	public boolean equals(Object object) {
		boolean result;

		if (!(object instanceof YearMonthDuration)) {
			result = false;
		} else {
			YearMonthDuration rhs = (YearMonthDuration) NullableObject.getValue(object);

			result = compareTo(rhs) == 0;
		}

		return result;
	}

	public DataType getDataType() {
		return DataType.forCode(27);
	}

	public int getMonths() {
		return getMy_months();
	}

	@Override
	public int hashCode() {

		// Hashes the normalized text form, so P12M and P1Y give the same hash, as equals treats
		// them as equal.
		return PearsonHashing.hashString(normalize().toString());
	}

	public int getSign() {
		return getMy_sign();
	}

	public int getYears() {
		return getMy_years();
	}

	public boolean greaterEqual(YearMonthDuration rhs) {
		return this.compareTo(rhs) >= 0;
	}

	public static boolean greaterEqual(YearMonthDuration lhs, YearMonthDuration rhs) {
		return lhs.compareTo(rhs) >= 0;
	}

	public boolean greaterThan(YearMonthDuration rhs) {
		return this.compareTo(rhs) > 0;
	}

	public static boolean greaterThan(YearMonthDuration lhs, YearMonthDuration rhs) {
		return lhs.compareTo(rhs) > 0;
	}

	public boolean lessEqual(YearMonthDuration rhs) {
		return this.compareTo(rhs) <= 0;
	}

	public static boolean lessEqual(YearMonthDuration lhs, YearMonthDuration rhs) {
		return lhs.compareTo(rhs) <= 0;
	}

	public boolean lessThan(YearMonthDuration rhs) {
		return this.compareTo(rhs) < 0;
	}

	public static boolean lessThan(YearMonthDuration lhs, YearMonthDuration rhs) {
		return lhs.compareTo(rhs) < 0;
	}

	/** Normalizes a YearMonthDuration. */
	public YearMonthDuration normalize() {
		YearMonthDuration result;
		int new_months, new_years;

		// Example: 1 year and 27 months becomes 27 % 12 = 3 months and 1 + 27 / 12 = 3 years, with
		// the sign unchanged.
		new_months = getMy_months() % 12;
		new_years = (getMy_years()) + (getMy_months() / 12);
		result = YearMonthDuration.of(getMy_sign(), new_years, new_months);
		return result;
	}

	public boolean notEqual(YearMonthDuration rhs) {
		return this.compareTo(rhs) != 0;
	}

	public static boolean notEqual(YearMonthDuration lhs, YearMonthDuration rhs) {
		boolean result;

		if (lhs == null || rhs == null) {
			result = (lhs == null) != (rhs == null);
		} else {
			result = lhs.compareTo(rhs) != 0;
		}

		return result;
	}

	public static YearMonthDuration of(int sign, int years, int months) {
		// The sign carries the direction, so years and months must both be zero or more.
		Assert.isTrue(sign == -1 || sign == 1, "CalendarTypes.xs:2831:9");
		Assert.isTrue(years >= 0, "CalendarTypes.xs:2832:9");
		Assert.isTrue(months >= 0, "CalendarTypes.xs:2833:9");

		// createWithValues takes months before years, the reverse of the argument order here.
		return YearMonthDuration.createWithValues(months, years, (byte) sign);
	}

	public static YearMonthDuration parse(String str) {
		DateTimeParser dtp = DateTimeParser.getInstance("YearMonthDuration", str);
		
		int parse_sign;
		// A leading '-' is consumed when present and makes the whole duration negative.
		if (dtp.lookingAt('-'))
			parse_sign = -1;
		else
			parse_sign = 1;
		
		dtp.assertNext('P');
		
		int n = dtp.nextNumberP();
		int parse_years = 0;
		int parse_months;
		
		// The first number counts years only if 'Y' follows it; otherwise it is taken as months
		// and an optional 'M' after it is consumed.
		if (dtp.lookingAt('Y')) {
			parse_years = n;
			parse_months = 0;
			// The test looks at the whole input, so "P1Y" stops after the years, while "P1Y2M"
			// requires a further number and 'M', giving 1 year and 2 months.
			if (!str.endsWith("Y")) {
				parse_months = dtp.nextNumberP();
				dtp.assertNext('M');
			}
		} else {
			parse_months = n;
			dtp.lookingAt('M');
		}
		
		// Fails on trailing input, so only forms like "P1Y2M", "P1Y", "P3M", "P3" and "-P1Y2M"
		// are accepted.
		dtp.assertDone();
		
		return YearMonthDuration.of(parse_sign, parse_years, parse_months);
	}

	public String toJSON() {
		return StringFunction.toJSON(toString());
	}

	@Override
	public String toString() {
		CharBuffer b;
		String s;

		b = new CharBuffer();
		if (getMy_sign() == -1) {
			b.add('-');
		}
		b.add('P');
		if (getMy_years() != 0) {
			b.append(IntFunction.toString(getMy_years()));
			b.add('Y');
		}
		if (getMy_months() != 0) {
			b.append(IntFunction.toString(getMy_months()));
			b.add('M');
		}
		s = b.toString();
		// With zero years and zero months nothing follows 'P', so both signs of zero print as
		// "P0M".
		if (StringOperator.equal(s, "P") || StringOperator.equal(s, "-P")) {
			s = "P0M";
		}
		return s;
	}

	/**
	 * No range checks are done here; of is the path that validates sign, years and months.
	 */
	private static YearMonthDuration createWithValues(int months, int years, byte sign) {
		YearMonthDuration self = new YearMonthDuration();

		self.setMy_months(months);
		self.setMy_years(years);
		self.setMy_sign(sign);
		return self;
	}

	private YearMonthDuration() {
	}

	private int getMy_months() {
		return my_months;
	}

	private byte getMy_sign() {
		return my_sign;
	}

	private int getMy_years() {
		return my_years;
	}

	private void setMy_months(int value) {
		my_months = value;
	}

	private void setMy_sign(byte value) {
		my_sign = value;
	}

	private void setMy_years(int value) {
		my_years = value;
	}

	private int my_months;
	private byte my_sign;
	private int my_years;
}
