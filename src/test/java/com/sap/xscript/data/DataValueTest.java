/*
 * Checks data value formatting and parsing: URL literals that round-trip under two context version
 * codes, typed shared empty lists, UTF-8 stream reading, date-time arithmetic, duration text, and
 * refusal of malformed literals. The context helper supplies a DataContext whose lookups all
 * return null, with only the version code set, for both roundTrip and the rejection test.
 */
package com.sap.xscript.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.xscript.core.FormatException;
import com.sap.xscript.core.GUID;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataValueTest {
    /**
     * All lookups return null, so only values that need no schema metadata can be formatted or
     * parsed with it.
     */
    static DataContext context(int version) {
        DataContext c = new DataContext() {
            public ComplexType getComplexType(String name) { return null; }
            public Object getDocument(DataType type, String content) { return null; }
            public EntitySet getEntitySet(String name) { return null; }
            public EntityType getEntityType(String name) { return null; }
        };
        c.setVersionCode(version);
        return c;
    }

    /**
     * Formats, parses back with the value's own type, and compares through DataEquality; the
     * literal doubles as the failure message.
     */
    private static void roundTrip(DataValue value, int version, String literal) {
        DataContext c = context(version);
        assertEquals(literal, UrlConventions.formatDataValue(value, c));
        DataValue back = UrlConventions.parseDataValue(literal, value.getDataType(), c);
        assertTrue(literal, DataEquality.getSingleton().equal(value, back));
    }

    @Test
    public void formatsAndParsesUrlLiterals() {
        // Version 300 wraps values in prefixed quotes or suffixes (datetime'…', 0.25D, -12.340M),
        // while 400 writes them bare; fractional seconds .5 come out as .500.
        roundTrip(LocalDateTime.parse("2020-02-29T13:45:30.5"), 300, "datetime'2020-02-29T13:45:30.500'");
        roundTrip(LocalTime.of(7, 5, 0, 0), 400, "07:05:00");
        roundTrip(DayTimeDuration.parse("P1DT2H3M4.5S"), 300, "time'P1DT2H3M4.500S'");
        roundTrip(DecimalValue.of(new BigDecimal("-12.340")), 300, "-12.340M");
        roundTrip(DoubleValue.of(-1.5e-7), 400, "-1.5e-7");
        roundTrip(DoubleValue.of(0.25), 300, "0.25D");
        // 32 undashed mixed-case hex digits come out lowercase and grouped 8-4-4-4-12.
        roundTrip(GuidValue.of(GUID.fromString("0123456789ABCDEF0123456789abcdef")), 300,
            "guid'01234567-89ab-cdef-0123-456789abcdef'");
        // Bytes 0, 31 and 255 format as the hex pairs 00, 1F and FF.
        roundTrip(BinaryValue.of(new byte[] {0, 31, (byte) 255}), 300, "X'001FFF'");
        // The quote is doubled, and the space and slash are percent-encoded.
        roundTrip(StringValue.of("it's a/b"), 400, "'it''s%20a%2Fb'");
        // 23:59:59.9 plus 0.1 s rolls past the leap day into March 1.
        assertEquals("2020-03-01T00:00:00", LocalDateTime.parse("2020-02-29T23:59:59.9").plusNanos(100000000L).toString());
        // 2021-03-02 was a Tuesday, so 2 fits days numbered from Monday as 1.
        assertEquals(2, LocalDateTime.parse("2021-03-02T00:00:00").getDayOfWeek());
        // 31 days of January plus 29 of February gives day 60.
        assertEquals(60, LocalDateTime.parse("2020-02-29T00:00:00").getDayOfYear());
    }

    @Test
    public void sharedEmptyListsCarryTheListType() {
        int code = DataType.listOf(DataType.forCode(50)).getCode();
        assertEquals(code, DataValueList.getEmpty().getDataType().getCode());
        assertEquals(code, EntityValueList.getEmpty().getDataType().getCode());
        assertEquals(code, ComplexValueList.getEmpty().getDataType().getCode());
    }

    @Test
    public void readsUtf8StreamAboveBmp() {
        // The surrogate pair is one code point above the BMP, four UTF-8 bytes, which must decode
        // back into two chars.
        String text = "a\uD83D\uDE00b";
        assertEquals(text, CharStream.fromInput(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).readString());
    }

    @Test
    public void subtractsWholeDayInNanos() {
        // 86400000000000 ns is 24 hours, so stepping back from March 1 lands on the leap day.
        assertEquals("2020-02-29T00:00:00Z", GlobalDateTime.parse("2020-03-01T00:00:00Z").plusNanos(-86400000000000L).toString());
    }

    @Test
    public void parsesYearMonthDurationText() {
        // Each text must come back unchanged, including the leading minus and the omitted zero
        // parts.
        for (String text : new String[] {"P1Y", "P3M", "P1Y2M", "-P2Y"}) {
            assertEquals(text, YearMonthDuration.parse(text).toString());
        }
    }

    @Test
    public void rejectsBadLiterals() {
        DataContext c = context(400);
        // Each pair is a literal and a type code for forCode; for example, February 30 does not
        // exist and 24:00:00 has hour 24.
        String[][] bad = {{"2020-02-30T00:00:00", "24"}, {"24:00:00", "23"}, {"12:00", "23"}, {"1.2.3", "10"},
            {"zz", "12"}, {"0123-4567", "18"}, {"128", "5"}, {"binary'A'", "2"}};
        for (String[] b : bad) {
            try {
                UrlConventions.parseDataValue(b[0], DataType.forCode(Integer.parseInt(b[1])), c);
                // Reached only if parsing accepted the literal, which is then named in the
                // failure.
                fail(b[0]);
            } catch (FormatException expected) {
                // rejected by the type's lexical check
            }
        }
    }
}
