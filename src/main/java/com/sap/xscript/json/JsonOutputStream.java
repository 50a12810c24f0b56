/*
 * Serializes JSON values to characters. writeValue recurses through arrays and objects and hands
 * strings to writeString, which quotes and escapes them. Every character finally passes through
 * the abstract writeChar, or writeChars, that a subclass implements. withBuffer returns the
 * in-memory subclass, whose toString yields the text. Object fields are written in sorted key
 * order, so objects with equal contents serialize identically whatever their insertion order.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.data.StringList;

public abstract class JsonOutputStream {

    public static JsonOutputStream withBuffer() {
        return new JsonOutputStreamToBuffer();
    }

    public abstract void clear();
    public abstract int length();
    @Override
    public abstract String toString();
    public abstract void writeChar(char c);

    public void writeChars(String value) {
        int n = value.length();
        for (int i = 0; i < n; ++i) {
            char c = value.charAt(i);
            writeChar(c);
        }
    }

    /**
     * A quote or backslash gets a preceding backslash, and code units 32 to 126 or above 159 pass
     * through unchanged. Backspace, tab, newline, form feed and carriage return use their
     * two-character escapes. Every other unit below 32 or from 127 to 159 becomes backslash-u plus
     * four hex digits.
     */
    private void writeChunk(String s) {
        final int n = s.length();
        for (int i = 0; i < n; ++i) {
            char c = s.charAt(i);
            int u = c;
            if (c == '"') {
                writeChar('\\');
                writeChar('"');
            } else if (c == '\\') {
                writeChar('\\');
                writeChar('\\');
            } else if ((u >= 32 && u < 127) || (u > 159)) {
                writeChar(c);
            } else {
                switch (c) {
                case '\b':
                    writeChar('\\');
                    writeChar('b');
                    break;
                case '\t':
                    writeChar('\\');
                    writeChar('t');
                    break;
                case '\n':
                    writeChar('\\');
                    writeChar('n');
                    break;
                case '\f':
                    writeChar('\\');
                    writeChar('f');
                    break;
                case '\r':
                    writeChar('\\');
                    writeChar('r');
                    break;
                default:
                    writeChar('\\');
                    writeChar('u');
                    writeHex4(u);
                    break;
                }
            }
        }
    }

    /**
     * Splits h into four base-16 digits, most significant first, and writes each one through
     * Base16Binary.getIntAsChar. For example, h=31 gives h4=15, then h3=1, h2=0 and h1=0, so the
     * digits 0, 0, 1, 15 are written. writeChunk only passes values below 160, so h1 and h2 are 0
     * there.
     */
    private void writeHex4(int h) {
        int x = h;
        final int h4 = x %  16; x /= 16;
        final int h3 = x %  16; x /= 16;
        final int h2 = x %  16;
        final int h1 = x / 16;
        writeChar(Base16Binary.getIntAsChar(h1));
        writeChar(Base16Binary.getIntAsChar(h2));
        writeChar(Base16Binary.getIntAsChar(h3));
        writeChar(Base16Binary.getIntAsChar(h4));
    }

    public void writeString(String value) {
        writeChar('"');
        writeChunk(value);
        writeChar('"');
    }

    /**
     * A Java null writes null. Strings are quoted and escaped, and other tokens are written as
     * their toString text. Arrays and objects are written recursively with commas between
     * elements.
     */
    public void writeValue(Object value) {
        if (value == null) {
            writeChars("null");
        } else if (value instanceof JsonStringValue) {
            final JsonStringValue stringValue = (JsonStringValue) value;
            writeString(stringValue.getValue());
        } else if (value instanceof JsonToken) {
            final JsonToken token = (JsonToken) value;
            writeChars(ObjectFunction.toString(token));
        } else if (value instanceof JsonArray) {
            final JsonArray array = (JsonArray) value;
            writeChar('[');
            boolean first = true;
            final int item_count = array.length();
            for (int item_index = 0; item_index < item_count; ++item_index) {
                final Object item = array.get(item_index);
                if (first) {
                    first = false;
                } else {
                    writeChar(',');
                }
                writeValue(item);
            }
            writeChar(']');
        } else if (value instanceof JsonObject) {
            final JsonObject object = (JsonObject) value;
            writeChar('{');
            boolean first = true;
            // Sorting the keys makes the output independent of insertion order; for example keys
            // b, a are written as {"a":…,"b":…}.
            final StringList fields = object.keys();
            final StringList field_list = fields.sort();
            final int field_count = field_list.length();
            for (int field_index = 0; field_index < field_count; ++field_index) {
                final String field = field_list.get(field_index);
                final Object fieldValue = object.get(field);
                if (first) {
                    first = false;
                } else {
                    writeChar(',');
                }
                writeString(field);
                writeChar(':');
                writeValue(fieldValue);
            }
            writeChar('}');
        } else {
            // Any value that is not one of the JSON types above is rejected, including a plain
            // Java String or number.
            throw JsonException.withMessage(CharBuffer.append2("unexpected value: ", ObjectFunction.toString(value)));
        }
    }
}
