/*
 * Covers core runtime helpers: UntypedList growth and empty-case behaviour, JSON printing of typed
 * lists and maps, the null checks of the Nullable helpers, Pearson hashing consistency, and string
 * escaping and number formatting.
 */
package com.sap.xscript.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.StringList;

import org.junit.Test;

public class CoreRulesTest {
    @Test
    public void untypedListGrowsAndGivesNullWhenEmpty() {
        // Even with an extreme initial capacity the list starts empty, and first, last, pop and
        // shift return null instead of throwing.
        UntypedList list = new UntypedList(Integer.MAX_VALUE - 3);
        assertNull(list.first());
        assertNull(list.last());
        assertNull(list.pop());
        assertNull(list.shift());
        // Setting past the end grows the list and fills the gap with null, so setting index 3
        // gives length 4.
        list.set(3, "d");
        assertEquals(4, list.length());
        assertNull(list.get(2));
        assertEquals("[null,null,null,\"d\"]", list.toString());
        // insert at 0 makes the length 5. unshift puts z in front and returns the new length 6,
        // and shift removes z again.
        list.insert(0, "a");
        assertEquals(6, list.unshift("z"));
        assertEquals("z", list.shift());
        // Starting from [a,null,null,null,d], this removes indices 1 and 2 and leaves [a,null,d].
        list.removeRange(1, 3);
        assertEquals("[\"a\",null,\"d\"]", list.toString());
        // A start index past the end still finds d at 2, while indexOf starting at 3 finds nothing
        // and gives -1.
        assertEquals(2, list.lastIndexOf("d", Integer.MAX_VALUE));
        assertEquals(-1, list.indexOf("d", 3));
        try {
            list.get(3);
            fail();
        } catch (IndexOutOfBoundsException expected) {
            // past the end
        }
        try {
            // An UntypedList has no comparer, so sort throws UndefinedException.
            list.sort();
            fail();
        } catch (UndefinedException expected) {
            // no comparer installed
        }
    }

    @Test
    public void typedListSortsAndPrintsJson() {
        StringList names = new StringList();
        names.add("b").add("A\"").add("c");
        // Ignoring case, "A\"" sorts before "b", and toString escapes its quote.
        names.sortIgnoreCase();
        assertEquals("[\"A\\\"\",\"b\",\"c\"]", names.toString());
        UntypedMap map = new UntypedMap(Integer.MIN_VALUE);
        map.set(StringValue.of("k"), StringValue.of("v"));
        // A null value prints as null and still counts for has.
        map.set("n", null);
        assertEquals("{\"k\":\"v\",\"n\":null}", map.toString());
        assertEquals(true, map.has("n"));
        // delete reports whether the key was present, so the second call returns false.
        assertEquals(true, map.delete(StringValue.of("k")));
        assertEquals(false, map.delete(StringValue.of("k")));
    }

    @Test
    public void nullableGetValueRejectsNull() {
        assertEquals("x", NullableObject.getValue("x"));
        // The null is read from an array element rather than written as a literal.
        Object[] nulls = new Object[1];
        try {
            NullableObject.getValue(nulls[0]);
            fail();
        } catch (NullValueException expected) {
            // absent value
        }
        try {
            NullableInt.getValue(null);
            fail();
        } catch (NullValueException expected) {
            // absent value
        }
        assertEquals(false, NullableBoolean.hasValue(null, false));
        assertEquals(true, NullableString.equal(null, null));
    }

    @Test
    public void pearsonHashIsStableForEqualValues() {
        String a = "Connections";
        // Built at run time, so it is a separate String object with the same content as a; the
        // hash must depend on content only.
        String b = new StringBuilder("Connection").append('s').toString();
        assertEquals(PearsonHashing.hashString(a), PearsonHashing.hashString(b));
        // Case changes the hash, and a null string hashes to 0.
        assertNotEquals(PearsonHashing.hashString(a), PearsonHashing.hashString("connections"));
        assertEquals(0, PearsonHashing.hashString(null));
        DataValue v = StringValue.of(a);
        assertEquals(v.hashCode(), StringValue.of(b).hashCode());
        assertEquals(PearsonHashing.hashBinary(new byte[] {1, 2}), PearsonHashing.hashBinary(new byte[] {1, 2}));
        // Byte order matters: {1,2} and {2,1} hash differently.
        assertNotEquals(PearsonHashing.hashBinary(new byte[] {1, 2}), PearsonHashing.hashBinary(new byte[] {2, 1}));
    }

    @Test
    public void escapesStrings() {
        assertEquals("\"q\\\"b\\\\n\\n\\u001F\u00e9\"", StringFunction.toJSON("q\"b\\n\n\u001f\u00e9"));
        // A space becomes %20, é becomes its UTF-8 bytes %C3%A9, and + becomes %2B, while the
        // apostrophe and ~ stay as they are.
        assertEquals("a%20b'%C3%A9%2B~", StringFunction.percentEncode("a b'\u00e9+~"));
        // Decoding leaves a literal + as + instead of turning it into a space.
        assertEquals("a b'\u00e9+~", StringFunction.percentDecode("a%20b'%C3%A9+~"));
        assertEquals("U+00E9", CharFunction.unicodePlus('\u00e9'));
        // Whole numbers print without a fraction. Large values use an exponent with an explicit
        // sign, 1e-6 stays plain, and 1e-7 switches to exponent form.
        assertEquals("1", DoubleFunction.toString(1.0));
        assertEquals("1.5e+21", DoubleFunction.toString(1.5e21));
        assertEquals("0.000001", DoubleFunction.toString(1e-6));
        assertEquals("1e-7", DoubleFunction.toString(1e-7));
        // A float prints from its own shortest form, 0.1, not from its widened double value.
        assertEquals("0.1", FloatFunction.toString(0.1f));
        assertEquals("4.0", DoubleFunction.toFixed(4, 1));
        try {
            // G is not a hex digit, so the escape is malformed.
            StringFunction.percentDecode("%G1");
            fail();
        } catch (FormatException expected) {
            // malformed escape
        }
    }
}
