/*
 * Holds a cursor over one input string for the date and time parsers: text_ is the input, index_
 * the next position to read and kind_ the type name put into error messages. lookingAt consumes a
 * character only if it is there and assertNext demands it. The nextNumber methods read a digit run
 * and check it against limits, and assertDone demands that the whole text be consumed. Every
 * failed check ends in badValue, which throws a FormatException carrying kind and text.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.FormatException;

class DateTimeParser {
    private DateTimeParser() {}

    /**
     * Called after the last field so that trailing characters are rejected.
     */
    public void assertDone() {
        int i = this.getIndex();
        int n = this.getText().length();
        if (i != n) {
            this.badValue();
        }
    }

    /**
     * The index moves past c only on a match, because badValue throws before the increment.
     */
    public void assertNext(char c) {
        String s = this.getText();
        int i = this.getIndex();
        int n = s.length();
        if ((i == n) || (s.charAt(i) != c)) {
            this.badValue();
        }
        this.setIndex(i + 1);
    }

    public void badValue() {
        throw FormatException.badFormat(this.getKind(), this.getText());
    }

    public int getIndex() {
        return this.index_;
    }

    public static DateTimeParser getInstance(String kind, String text) {
        return _new1(text, kind, 0);
    }

    public String getKind() {
        return this.kind_;
    }

    public String getText() {
        return this.text_;
    }

    public boolean hasMore() {
        int i = this.getIndex();
        int n = this.getText().length();
        return i < n;
    }

    /**
     * On a mismatch or at the end the index stays put, so callers can test for another character.
     */
    public boolean lookingAt(char c) {
        String s = this.getText();
        int i = this.getIndex();
        int n = s.length();
        boolean ok;
        if ((i < n) && (s.charAt(i) == c)) {
            this.setIndex(i + 1);
            ok = true;
        } else {
            ok = false;
        }
        return ok;
    }

    public int nextNumber(int minCount, int maxCount, int minValue, int maxValue) {
        return this.nextNumberX(minCount, maxCount, minValue, maxValue, false);
    }

    /**
     * Reads a fraction as nanoseconds: digits are padded on the right to nine, so "5" yields
     * 500000000.
     */
    public int nextNumberN() {
        return this.nextNumberX(1, 9, 0, 999999999, true);
    }

    public int nextNumberP() {
        return this.nextNumberX(1, 9, 0, 999999999, false);
    }

    /**
     * The whole digit run is read before the checks, so a run longer than maxCount fails the count
     * test whatever value holds. Without getNanos, an empty run gives count 0 and fails a minCount
     * of 1.
     */
    public int nextNumberX(int minCount, int maxCount, int minValue, int maxValue, boolean getNanos) {
        String s = this.getText();
        int i = this.getIndex();
        int n = s.length();
        int count = 0;
        int value = 0;
        for (; i < n; ++i) {
            char c = s.charAt(i);
            if (!CharFunction.isDigit(c)) {
                break;
            }
            int d = (c - 48);
            value = ((value * 10) + d);
            ++count;
        }
        if (getNanos) {
            while (count < 9) {
                value *= 10;
                ++count;
            }
        }
        if ((count < minCount) || (count > maxCount) || (value < minValue) || (value > maxValue)) {
            this.badValue();
        }
        // The index is committed only after every check passes.
        this.setIndex(i);
        return value;
    }

    public void setIndex(int value) {
        this.index_ = value;
    }

    public void setKind(String value) {
        this.kind_ = value;
    }

    public void setText(String value) {
        this.text_ = value;
    }

    protected int index_;

    protected String kind_;


    protected String text_;


    
    private static DateTimeParser _new1(String text, String kind, int index) {
        DateTimeParser x = new DateTimeParser();
        x.setText(text);
        x.setKind(kind);
        x.setIndex(index);
        return x;
    }
}
