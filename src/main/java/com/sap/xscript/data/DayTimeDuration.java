/*
 * Represents a signed duration of days, hours, minutes, seconds and nanoseconds. Instances are
 * built only through of, which checks that the sign is -1 or 1 and that every field is
 * non-negative; parse and normalize also go through of. Fields are stored as given rather than
 * carried, so PT90M keeps 90 minutes. compareTo, equals and hashCode work on the carried copy from
 * normalize, while the getters and toString show the stored fields. parse reads PnDTnHnMnS text
 * through a DateTimeParser, and toString writes the same shape back.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public
class DayTimeDuration extends DataValue {
    private DayTimeDuration() {}

    /**
     * Does no type check of its own, so a value of another type throws ClassCastException.
     */
    public static DayTimeDuration castNullable(Object value) {
        return ((value == null) ? null : ((DayTimeDuration)value));
    }

    /**
     * Left is dereferenced directly, so unlike equal this needs two non-null arguments.
     */
    public static int compare(DayTimeDuration left, DayTimeDuration right) {
        return left.compareTo(right);
    }

    /**
     * Orders by sign first, so any positive duration ranks above any negative one (1 - -1 = 2). It
     * then compares the normalized fields from days down to nanos. PT90M and PT1H30M both
     * normalize to 1 hour 30 minutes and compare as 0.
     */
    public int compareTo(DayTimeDuration other) {
        int c = (this.getMy_sign() - other.getMy_sign());
        if (c == 0) {
            // Normalizing both sides first is what makes PT60S compare equal to PT1M.
            DayTimeDuration a = this.normalize();
            DayTimeDuration b = other.normalize();
            c = (a.getMy_days() - b.getMy_days());
            if (c == 0) {
                c = (a.getMy_hours() - b.getMy_hours());
                if (c == 0) {
                    c = (a.getMy_minutes() - b.getMy_minutes());
                    if (c == 0) {
                        c = (a.getMy_seconds() - b.getMy_seconds());
                        if (c == 0) {
                            c = (a.getMy_nanos() - b.getMy_nanos());
                        }
                    }
                }
            }
            // A larger magnitude means a smaller value for negative durations.
            if (this.getMy_sign() == -1) {
                c = -c;
            }
        }
        return c;
    }


    /**
     * Two nulls are equal; one null and one value are not.
     */
    public static boolean equal(DayTimeDuration left, DayTimeDuration right) {
        boolean ok;
        if ((left != null) && (right != null)) {
            ok = (left.compareTo(right) == 0);
        } else {
            ok = ((left == null) == (right == null));
        }
        return ok;
    }

    /**
     * A null other fails instanceof, so the result is false.
     */
    public boolean equals(Object other) {
        boolean equals = false;
        if (other instanceof DayTimeDuration) {
            DayTimeDuration otherDuration = ((DayTimeDuration)NullableObject.getValue(other));
            equals = (this.compareTo(otherDuration) == 0);
        }
        return equals;
    }

    public DataType getDataType() {
        return DataType.forCode(26);
    }

    /**
     * Returns the stored field, not the normalized one: PT25H reports 0 days.
     */
    public int getDays() {
        return this.getMy_days();
    }

    public int getHours() {
        return this.getMy_hours();
    }

    public int getMinutes() {
        return this.getMy_minutes();
    }

    private int getMy_days() {
        return this.my_days;
    }

    private int getMy_hours() {
        return this.my_hours;
    }

    private int getMy_minutes() {
        return this.my_minutes;
    }

    private int getMy_nanos() {
        return this.my_nanos;
    }

    private int getMy_seconds() {
        return this.my_seconds;
    }

    private byte getMy_sign() {
        return this.my_sign;
    }

    public int getNanos() {
        return this.getMy_nanos();
    }

    public int getSeconds() {
        return this.getMy_seconds();
    }

    public int getSign() {
        return this.getMy_sign();
    }

    public boolean greaterEqual(DayTimeDuration other) {
        return (this.compareTo(other) >= 0);
    }

    public static boolean greaterEqual(DayTimeDuration left, DayTimeDuration right) {
        return (left.compareTo(right) >= 0);
    }

    public boolean greaterThan(DayTimeDuration other) {
        return (this.compareTo(other) > 0);
    }

    public static boolean greaterThan(DayTimeDuration left, DayTimeDuration right) {
        return (left.compareTo(right) > 0);
    }


    /**
     * Hashes the string form of the normalized value, so PT60S and PT1M hash alike, as equals
     * reports them equal.
     */
    public int hashCode() {
        return PearsonHashing.hashString(this.normalize().toString());
    }

    public boolean lessEqual(DayTimeDuration other) {
        return (this.compareTo(other) <= 0);
    }

    public static boolean lessEqual(DayTimeDuration left, DayTimeDuration right) {
        return (left.compareTo(right) <= 0);
    }

    public boolean lessThan(DayTimeDuration other) {
        return (this.compareTo(other) < 0);
    }

    public static boolean lessThan(DayTimeDuration left, DayTimeDuration right) {
        return (left.compareTo(right) < 0);
    }

    /**
     * Carries upward from nanos to days, leaving days unbounded and the sign unchanged. For
     * PT25H61M, minutes 61 become 1 with a carry of 1, and hours 26 become 2 with a carry of 1,
     * giving P1DT2H1M.
     */
    public DayTimeDuration normalize() {
        int new_nanos = (int)(this.getMy_nanos() % 1000000000L);
        int carry = (int)(this.getMy_nanos() / 1000000000L);
        int s = (this.getMy_seconds() + carry);
        int new_seconds = (s % 60);
        carry = (s / 60);
        int m = (this.getMy_minutes() + carry);
        int new_minutes = (m % 60);
        carry = (m / 60);
        int h = (this.getMy_hours() + carry);
        int new_hours = (h % 24);
        carry = (h / 24);
        int new_days = (this.getMy_days() + carry);
        return DayTimeDuration.of(this.getMy_sign(), new_days, new_hours, new_minutes, new_seconds, new_nanos);
    }


    /**
     * Unlike the static notEqual, this form needs a non-null other.
     */
    public boolean notEqual(DayTimeDuration other) {
        return (this.compareTo(other) != 0);
    }

    /**
     * A null argument gives true only when exactly one side is null.
     */
    public static boolean notEqual(DayTimeDuration left, DayTimeDuration right) {
        boolean ok;
        if ((left != null) && (right != null)) {
            ok = (left.compareTo(right) != 0);
        } else {
            ok = ((left == null) != (right == null));
        }
        return ok;
    }


    /**
     * Fields need not be normalized; each condition is checked separately through Assert.isTrue
     * with its own label.
     */
    public static DayTimeDuration of(int sign, int days, int hours, int minutes, int seconds, int nanos) {
        Assert.isTrue(
            (sign == -1) || (sign == 1),
            "CalendarTypes.xs:2442:9"
        );
        Assert.isTrue(days >= 0, "CalendarTypes.xs:2443:9");
        Assert.isTrue(hours >= 0, "CalendarTypes.xs:2444:9");
        Assert.isTrue(minutes >= 0, "CalendarTypes.xs:2445:9");
        Assert.isTrue(seconds >= 0, "CalendarTypes.xs:2446:9");
        Assert.isTrue(nanos >= 0, "CalendarTypes.xs:2447:9");
        // The arguments are reordered to match the parameter list of _new1.
        return DayTimeDuration._new1(minutes, seconds, days, hours, nanos, (byte)sign);
    }

    /**
     * Accepts an optional '-', then 'P', then days with 'D' and/or a 'T' part holding hours,
     * minutes and seconds in that order. For "-P1DT2H" the sign is -1 and the days are 1. After
     * 'T' it reads 2, sees 'H' and returns early because the text ends.
     */
    public static DayTimeDuration parse(String text) {
        DateTimeParser dtp = DateTimeParser.getInstance("DayTimeDuration", text);
        int parse_sign;
        if (dtp.lookingAt('-')) {
            parse_sign = -1;
        } else {
            parse_sign = +1;
        }
        dtp.assertNext('P');
        int parse_days = 0;
        int parse_hours = 0;
        int parse_minutes = 0;
        boolean seenT = false;
        // When no 'T' follows at once, a day count is required, so a bare "P" fails in
        // nextNumberP.
        if (!dtp.lookingAt('T')) {
            parse_days = dtp.nextNumberP();
            dtp.assertNext('D');
        } else {
            seenT = true;
        }
        DayTimeDuration duration;
        // seenT records a 'T' already consumed above; otherwise a 'T' may still follow the days.
        if (seenT || dtp.lookingAt('T')) {
            // Each number is read before its designator, and the letter after it decides which
            // field it fills.
            int n = dtp.nextNumberP();
            if (dtp.lookingAt('H')) {
                parse_hours = n;
                // Text that ends right after H or M is complete; otherwise another number must
                // follow.
                if (!dtp.hasMore()) {
                    return DayTimeDuration.of(parse_sign, parse_days, parse_hours, 0, 0, 0);
                }
                n = dtp.nextNumberP();
            }
            if (dtp.lookingAt('M')) {
                parse_minutes = n;
                if (!dtp.hasMore()) {
                    return DayTimeDuration.of(parse_sign, parse_days, parse_hours, parse_minutes, 0, 0);
                }
                n = dtp.nextNumberP();
            }
            // A number not followed by 'S' must be whole seconds with a fraction. For "PT1.5S" it
            // reads 1, then '.', then 500000000 nanos, then 'S'; "PT5" fails at assertNext('.').
            if (!dtp.lookingAt('S')) {
                int parse_seconds = n;
                dtp.assertNext('.');
                n = dtp.nextNumberN();
                dtp.assertNext('S');
                dtp.assertDone();
                duration = DayTimeDuration.of(parse_sign, parse_days, parse_hours, parse_minutes, parse_seconds, n);
            } else {
                int parse_seconds = n;
                dtp.assertDone();
                duration = DayTimeDuration.of(parse_sign, parse_days, parse_hours, parse_minutes, parse_seconds, 0);
            }
        } else {
            // Days only, as in "P3D"; any text after the 'D' is rejected.
            dtp.assertDone();
            duration = DayTimeDuration.of(parse_sign, parse_days, 0, 0, 0, 0);
        }
        return duration;
    }

    private void setMy_days(int value) {
        this.my_days = value;
    }

    private void setMy_hours(int value) {
        this.my_hours = value;
    }

    private void setMy_minutes(int value) {
        this.my_minutes = value;
    }

    private void setMy_nanos(int value) {
        this.my_nanos = value;
    }

    private void setMy_seconds(int value) {
        this.my_seconds = value;
    }

    private void setMy_sign(byte value) {
        this.my_sign = value;
    }

    public String toJSON() {
        return StringFunction.toJSON(this.toString());
    }

    /**
     * Writes the stored fields, skips zero fields, and writes nanos through nanoAppend. Sign -1
     * with 1 hour and 30 minutes gives "-PT1H30M"; 1 second with 500000000 nanos gives "PT1.500S".
     */
    public String toString() {
        CharBuffer b = new CharBuffer();
        if (this.getMy_sign() == -1) {
            b.add('-');
        }
        b.add('P');
        if (this.getMy_days() != 0) {
            b.append(IntFunction.toString(this.getMy_days()));
            b.add('D');
        }
        if ((this.getMy_hours() != 0) || (this.getMy_minutes() != 0) || (this.getMy_seconds() != 0) || (this.getMy_nanos() != 0)) {
            b.add('T');
            if (this.getMy_hours() != 0) {
                b.append(IntFunction.toString(this.getMy_hours()));
                b.add('H');
            }
            if (this.getMy_minutes() != 0) {
                b.append(IntFunction.toString(this.getMy_minutes()));
                b.add('M');
            }
            if ((this.getMy_seconds() != 0) || (this.getMy_nanos() != 0)) {
                b.append(IntFunction.toString(this.getMy_seconds()));
                if (this.getMy_nanos() != 0) {
                    DateTimeFormat.nanoAppend(b, this.getMy_nanos());
                }
                b.add('S');
            }
        }
        String s = b.toString();
        // Only an all-zero duration leaves "P" or "-P"; both become "PT0S", which drops the minus.
        if ((StringOperator.equal(s ,"P")) || (StringOperator.equal(s ,"-P"))) {
            s = "PT0S";
        }
        return s;
    }

    /**
     * The magnitude fields are all non-negative, as of checks; the direction lives only in
     * my_sign, which is -1 or 1.
     */
    private int my_days;

    private int my_hours;

    private int my_minutes;

    private int my_nanos;

    private int my_seconds;

    private byte my_sign;

    
    private static DayTimeDuration _new1(int minutes, int seconds, int days, int hours, int nanos, byte sign) {
        DayTimeDuration x = new DayTimeDuration();
        x.setMy_minutes(minutes);
        x.setMy_seconds(seconds);
        x.setMy_days(days);
        x.setMy_hours(hours);
        x.setMy_nanos(nanos);
        x.setMy_sign(sign);
        return x;
    }
}
