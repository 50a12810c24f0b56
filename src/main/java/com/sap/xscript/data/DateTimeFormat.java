/*
 * Writes parts of date and time values into a CharBuffer as zero-padded ASCII digits: dates as
 * yyyy-mm-dd, times as hh:mm:ss with an optional fraction, and zone offsets as Z or a signed
 * hh:mm. dateAppend and timeAppend are built from append2, append4 and nanoAppend. nanoLength and
 * zoneLength give the number of characters that nanoAppend and zoneAppend write. All members are
 * static and keep no state.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;

abstract
class DateTimeFormat {
    /**
     * Always writes two characters, so x must be 0..99: 7 gives "07".
     */
    public static void append2(CharBuffer b, int x) {
        b.add(digit(x / 10));
        b.add(digit(x % 10));
    }

    /**
     * x must be 0..999: 45 goes to append2 as 4, which writes "04", and then "5" is added.
     */
    public static void append3(CharBuffer b, int x) {
        append2(b, x / 10);
        b.add(digit(x % 10));
    }

    /**
     * Pads 0..9999 to four digits, so 987 gives "0987"; above 9999 the full decimal text is
     * written. Callers strip the sign first, as dateAppend does.
     */
    public static void append4(CharBuffer b, int y) {
        if (y > 9999) {
            b.append(IntFunction.toString(y));
        } else {
            int d1 = y / 1000;
            int r1 = y % 1000;
            int d2 = r1 / 100;
            int r2 = r1 % 100;
            int d3 = r2 / 10;
            int d4 = r2 % 10;
            b.add(digit(d1));
            b.add(digit(d2));
            b.add(digit(d3));
            b.add(digit(d4));
        }
    }

    public static void dateAppend(CharBuffer b, int y, int m, int d) {
        if (y < 0) {
            b.add('-');
            append4(b, -y);
        } else {
            append4(b, y);
        }
        b.add('-');
        append2(b, m);
        b.add('-');
        append2(b, d);
    }

    public static char digit(int n) {
        return (char)(n + 48);
    }

    /**
     * Writes nothing for zero; otherwise a dot and 3, 6 or 9 digits, using the fewest groups of
     * three that keep every nonzero digit: 120000000 gives ".120" and 1500 gives ".000001500".
     */
    public static void nanoAppend(CharBuffer b, int n) {
        if (n != 0) {
            b.add('.');
            int milli = n / 1000000;
            int more = n % 1000000;
            int micro = more / 1000;
            int nano = more % 1000;
            if (nano != 0) {
                append3(b, milli);
                append3(b, micro);
                append3(b, nano);
            } else if (micro != 0) {
                append3(b, milli);
                append3(b, micro);
            } else {
                append3(b, milli);
            }
        }
    }

    /**
     * Counts the dot too, matching nanoAppend: 4, 7 or 10.
     */
    public static int nanoLength(int n) {
        return (n == 0) ? 0 :
                   (n % 1000000 == 0) ? 4 :
                       (n % 1000 == 0) ? 7 : 10;
    }

    public static void timeAppend(CharBuffer b, int h, int m, int s, int n) {
        append2(b, h);
        b.add(':');
        append2(b, m);
        b.add(':');
        append2(b, s);
        nanoAppend(b, n);
    }

    /**
     * z is an offset in minutes; -330 gives "-05:30".
     */
    public static void zoneAppend(CharBuffer b, int z) {
        if (z != 0) {
            int abs_z = IntMath.abs(z);
            if (z < 0) {
                b.add('-');
            } else {
                b.add('+');
            }
            append2(b, abs_z / 60);
            b.add(':');
            append2(b, abs_z % 60);
        } else {
            b.add('Z');
        }
    }

    public static int zoneLength(int z) {
        return (z == 0) ? 1 : 6;
    }
}
