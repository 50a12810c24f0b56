/*
 * An in-memory JsonOutputStream that appends every character to a CharBuffer. toString returns
 * everything written since creation or the last clear, and length reports that character count.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;

class JsonOutputStreamToBuffer extends JsonOutputStream {

    private CharBuffer buffer = new CharBuffer();

    public JsonOutputStreamToBuffer() {
    }

    @Override
    public void clear() {
        getBuffer().clear();
    }
    private CharBuffer getBuffer() {
        return buffer;
    }

    @Override
    public int length() {
        return getBuffer().getLength();
    }

    private void setBuffer(CharBuffer value) {
        buffer = value;
    }

    @Override
    public String toString() {
        return getBuffer().toString();
    }

    @Override
    public void writeChar(char c) {
        getBuffer().add(c);
    }

    /**
     * Appends straight to the buffer instead of calling writeChar once per character; the
     * resulting text is the same.
     */
    @Override
    public void writeChars(String s) {
        CharBuffer b = getBuffer();
        final int n = s.length();
        for (int i = 0; i < n; ++i) {
            char c = s.charAt(i);
            b.add(c);
        }
    }
}
