/*
 * Turns doubles into JavaScript-style number text: toString handles the specials and hands Java's
 * shortest text to numberText, which lays its digits out in plain or exponent form; toFixed rounds
 * to a fixed count of fraction digits.
 */
package com.sap.xscript.core;

import java.math.BigDecimal;

public abstract class DoubleFunction
{
    /**
     * JavaScript toFixed: exactly the given number of fraction digits, the exact binary value
     * rounded half up (so 1.005 gives "1.00", as 1.005 is stored a little below).
     */
    public static String toFixed(double value, int digits)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return toString(value);
        }
        // new BigDecimal(double) takes the exact binary value, so rounding sees what is stored
        // rather than the shortest decimal text.
        return new BigDecimal(value).setScale(digits, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Shortest text that reads back as the same value, in the JavaScript number form: "1" rather
     * than "1.0", plain digits from 1e-6 up to 1e21 and an exponent like "1.5e+21" outside that
     * range. The specials are "INF", "-INF" and "NaN", as SchemaFormat reads them.
     */
    public static String toString(double value)
    {
        if (Double.isNaN(value))
        {
            return "NaN";
        }
        if (Double.isInfinite(value))
        {
            return (value > 0) ? "INF" : "-INF";
        }
        return numberText(Double.toString(value));
    }

    /**
     * Rewrites Java's shortest text (e.g. "1.0E-7") in the JavaScript number form.
     */
    static String numberText(String javaText)
    {
        BigDecimal d = new BigDecimal(javaText);
        // Zero of either sign gives "0", so -0.0 never prints a minus.
        if (d.signum() == 0)
        {
            return "0";
        }
        d = d.stripTrailingZeros();
        // After stripping, 1.5E21 has unscaled value 15 and scale -20, so digits is "15" and n
        // becomes 2 + 20 = 22.
        String digits = d.unscaledValue().abs().toString();
        // The value is 0.digits * 10^n.
        int n = digits.length() - d.scale();
        int k = digits.length();
        StringBuilder b = new StringBuilder();
        if (d.signum() < 0)
        {
            b.append('-');
        }
        // Whole number of at most 21 digits: "100.0" gives digits "1" and n 3, padded with two
        // zeros to "100".
        if (k <= n && n <= 21)
        {
            b.append(digits);
            for (int i = k; i < n; i++)
            {
                b.append('0');
            }
        }
        else if (0 < n && n <= 21)
        {
            b.append(digits, 0, n).append('.').append(digits, n, k);
        }
        else if (-6 < n && n <= 0)
        {
            // Small values with at most five zeros after the point: 1E-6 has n -5 and gives
            // "0.000001".
            b.append("0.");
            for (int i = n; i < 0; i++)
            {
                b.append('0');
            }
            b.append(digits);
        }
        else
        {
            // All else puts one digit before the point: 1.0E-7 has n -6, outside the plain range,
            // and gives "1e-7"; 1.5E21 gives "1.5e+21".
            b.append(digits.charAt(0));
            if (k > 1)
            {
                b.append('.').append(digits, 1, k);
            }
            b.append('e').append((n - 1 >= 0) ? "+" : "-").append(Math.abs(n - 1));
        }
        return b.toString();
    }
}
