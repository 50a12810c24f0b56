/*
 * Keeps strings by storing each one wrapped in a StringValue in the untyped list inherited from
 * ListBase, unwrapping with StringValue.getString on read. Search methods wrap the probe the same
 * way, so matches rely on StringValue comparing by text. Static helpers split text on a separator
 * or into lines, while join, joinLines and concat build text back from the items after sizing a
 * CharBuffer. Mutators such as add, reverse and sort return this for chaining; copy, slice,
 * dropEmpty and trimAll return new lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringComparer;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class StringList extends ListBase implements Iterable<String> {
    public StringList() {
        this(4);
    }

    public StringList(int capacity) {
        super(capacity);
    }

    public StringList add(final String item) {
        // Wrapping here is what lets get and the search methods treat every stored element as a
        // StringValue.
        getUntypedList().add(StringValue.of(item));
        return this;
    }

    public StringList addAll(final StringList list) {
        // Copies the other list's stored StringValue elements directly, so no rewrapping is
        // needed.
        getUntypedList().addAll(list.getUntypedList());
        return this;
    }

    /**
     * Two passes: the first sums item lengths to size the buffer exactly, the second appends; for
     * ["ab", "c"] the capacity is 3 and the result is "abc".
     */
    public String concat() {
        final int n = length();
        int total = 0;
        for (int i = 0; i < n; i++) {
            final String item = get(i);
            total += item.length();
        }
        final CharBuffer buffer = new CharBuffer(total);
        for (int i = 0; i < n; i++) {
            final String item = get(i);
            buffer.append(item);
        }
        return buffer.toString();
    }

    public StringList copy() {
        return slice(0);
    }

    public StringList dropEmpty() {
        final StringList result = new StringList();
        final int item_count = this.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            final String item = get(item_index);
            // Only zero-length items are dropped; an item holding only spaces is kept.
            if (item.length() == 0) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    public String first() {
        return StringValue.getString(getUntypedList().first());
    }

    public static StringList from(final ListBase source) {
        final StringList result = new StringList();
        final UntypedList list = source.getUntypedList();
        final int count = list.length();
        for (int index = 0; index < count; index++) {
            final Object item = list.get(index);
            // Elements of any other type are skipped, so the result may be shorter than the
            // source.
            if (item instanceof StringValue) {
                final String typedItem = StringValue.getString(NullableObject.getValue(item));
                result.add(typedItem);
            }
        }
        return result;
    }

    public String get(final int index) {
        return StringValue.getString(getUntypedList().get(index));
    }

    public static StringList getEmpty() {
        return StringList.empty_;
    }

    public boolean includes(final String item) {
        return indexOf(item) != -1;
    }

    public int indexOf(final String item) {
        return indexOf(item, 0);
    }

    public int indexOf(final String item, final int start) {
        // A fresh StringValue is built for the probe, so a match depends on value equality rather
        // than identity.
        return getUntypedList().indexOf(StringValue.of(item), start);
    }

    public void insert(final int index, final String item) {
        getUntypedList().insert(index, StringValue.of(item));
    }

    public void insertAll(final int index, final StringList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    @Override
    public Iterator<String> iterator() {
        return toGeneric().iterator();
    }

    public String join(final String separator) {
        final int n = length();
        int total = 0;
        for (int i = 0; i < n; i++) {
            final String item = get(i);
            total += item.length();
        }
        // n - 1 separators sit between n items; for ["a", "bc"] with ", " the total is 3 + 2 = 5,
        // giving "a, bc".
        if (n > 1) {
            total += (n - 1) * separator.length();
        }
        final CharBuffer buffer = new CharBuffer(total);
        for (int i = 0; i < n; i++) {
            final String item = get(i);
            if (i > 0) {
                buffer.append(separator);
            }
            buffer.append(item);
        }
        return buffer.toString();
    }

    public String joinLines() {
        String result = join("\n");
        // Every line, the last included, ends in a newline: ["a", "b"] gives a\nb\n, while an
        // empty list gives an empty string.
        if (length() != 0) {
            result = CharBuffer.append2(result, "\n");
        }
        return result;
    }

    public String last() {
        return StringValue.getString(getUntypedList().last());
    }

    public int lastIndexOf(final String item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(final String item, final int start) {
        return getUntypedList().lastIndexOf(StringValue.of(item), start);
    }

    /**
     * Normalizes CRLF to LF and makes sure the text ends in LF before splitting, so the split
     * always ends with one empty item, which is asserted and popped. For a\r\nb the steps give
     * a\nb\n, then [a, b, ""], then [a, b]; an empty text becomes a single LF and yields one empty
     * line.
     */
    public static StringList lines(final String text) {
        final String value = StringFunction.replaceAll(text, "\r\n", "\n");
        final String value2 = StringFunction.endsWith(value, "\n") ? value : CharBuffer.append2(value, "\n");
        final StringList result = StringList.split(value2, "\n");
        Assert.isTrue(result.last().length() == 0, "BasicLists.xs:169:9");
        result.pop();
        return result;
    }

    public String pop() {
        return StringValue.getString(getUntypedList().pop());
    }

    public int push(final String item) {
        return getUntypedList().push(StringValue.of(item));
    }

    public StringList reverse() {
        getUntypedList().reverse();
        return this;
    }

    public void set(final int index, final String item) {
        getUntypedList().set(index, StringValue.of(item));
    }

    public static StringList share(final ListBase list) {
        final StringList result = StringList.from(list);
        result.shareWith(list);
        return result;
    }

    public String shift() {
        return StringValue.getString(getUntypedList().shift());
    }

    public StringList slice(final int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public StringList slice(final int start, final int end) {
        final StringList result = new StringList(end - start);
        result.getUntypedList().addRange(getUntypedList(), start, end);
        return result;
    }

    public StringList sort() {
        getUntypedList().sort();
        return this;
    }

    public StringList sortIgnoreCase() {
        sortWith(StringComparer.getIgnoreCase());
        return this;
    }

    public static StringList split(final String value, final String separator) {
        return split(value, separator, Integer.MAX_VALUE);
    }

    /**
     * Cuts value at up to limit separators, and whatever follows the last cut becomes one final
     * item. Traced: ("a,b,c", ",", 1) gives [a, "b,c"]; ("a,b,", ",") gives [a, b, ""]; ("", ",")
     * gives an empty list.
     */
    public static StringList split(final String value, final String separator, final int limit) {
        final StringList result = new StringList();
        int startPos = 0;
        int n = 0;
        while (n < limit) {
            final int foundPos = StringFunction.indexOf(value, separator, startPos);
            if (foundPos == -1) {
                break;
            }
            final String item = StringFunction.substring(value, startPos, foundPos);
            result.add(item);
            startPos = foundPos + separator.length();
            ++n;
            // A separator right at the end yields a trailing empty item only while the limit is
            // not used up; with limit 1, "a," gives just [a].
            if (startPos == value.length() && n < limit) {
                result.add("");
                return result;
            }
        }
        // Any text after the last cut, including all of value when no separator was found, becomes
        // the last item.
        if (startPos < value.length()) {
            final String item = StringFunction.substring(value, startPos, value.length());
            result.add(item);
        }
        return result;
    }

    public List<String> toGeneric() {
        return new GenericList.OfString(this);
    }

    /**
     * Returns a new list; this list is left unchanged.
     */
    public StringList trimAll() {
        final StringList result = new StringList();
        final int item_count = this.length();
        for (int item_index = 0; item_index < item_count; item_index++) {
            final String item = get(item_index);
            result.add(StringFunction.trim(item));
        }
        return result;
    }

    public int unshift(final String item) {
        return getUntypedList().unshift(StringValue.of(item));
    }

    /**
     * Single shared instance returned by getEmpty.
     */
    private static StringList empty_ = new StringList(Integer.MIN_VALUE);
}
