package com.sap.smp.client.httpc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class wraps a {@link Reader} and provide buffering support just like {@link BufferedReader} does. Supports long lines (max 50MB per line by
 * default).
 * 
 */
public class BoundedBufferedReader extends BufferedReader {
    private static final int LINE_BUF_SIZE = 1024;
    /**
     * Caps a single line at 50 * 1024 * 1024 = 52428800 characters; a longer line makes readLine
     * throw IOException.
     */
    private static final long MAX_LINE_SIZE = 50 * 1024 * 1024; // if a line is too long (> 50M), there must be something wrong in processing the request; an
                                                                // exception is thrown to stop the conversation.
    private List<String> finishedLineQueue;
    private StringBuilder unfinishedLine;
    private boolean skipLF;

    /**
     * Creates a buffering character-input stream that uses the default size for an input buffer.
     *
     * @param in
     *            A Reader
     */
    public BoundedBufferedReader(Reader in) {
        super(in);
    }

    /**
     * Creates a buffering character-input stream that uses an input buffer of the specified size.
     *
     * @param in
     *            A Reader
     * @param sz
     *            Input-buffer size
     *
     */
    public BoundedBufferedReader(Reader in, int sz) {
        super(in, sz);
    }

    @Override
    public String readLine() throws IOException {
        String line = null;
        // Lines already split off by an earlier read are handed out first, in arrival order,
        // before any new input is read.
        if (finishedLineQueue != null && !finishedLineQueue.isEmpty()) {
            Iterator<String> iterator = finishedLineQueue.iterator();
            line = iterator.next();
            iterator.remove();
            return line;
        }
        char[] buf = new char[LINE_BUF_SIZE];
        int size;
        // Reads chunks of 1024 characters until at least one complete line has been found or the
        // input ends.
        while ((size = super.read(buf)) >= 0) {
            int p1 = 0, p2 = 0;
            if (size > 0) {
                if (skipLF && buf[0] == '\n') {
                    p1 = 1;
                }
                skipLF = false;
            }
            // The loop runs one step past the data, i = size, so the tail after the last line
            // break can be saved as an unfinished line.
            for (int i = p1; i <= size; i++) {
                p2 = i - p1;
                if (i == size) {
                    // Only a non-empty tail is kept; the length check runs before appending so the
                    // total never goes past MAX_LINE_SIZE.
                    if (i > p1) {
                        if (unfinishedLine == null) {
                            unfinishedLine = new StringBuilder();
                        }
                        if (unfinishedLine.length() + (p2) > MAX_LINE_SIZE) {
                            throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");
                        }
                        unfinishedLine.append(buf, p1, p2);
                    }
                    continue;
                }
                if (buf[i] != '\r' && buf[i] != '\n') {
                    continue;
                }
                // p2 is the length of the text between the previous break and this one, so a bare
                // line break gives an empty line.
                String finishedLine = new String(buf, p1, p2);
                if (unfinishedLine != null) {
                    if (unfinishedLine.length() + (p2) > MAX_LINE_SIZE) {
                        throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");
                    }
                    unfinishedLine.append(finishedLine);
                    line = unfinishedLine.toString();
                    unfinishedLine = null;
                } else if (line == null) {
                    line = finishedLine;
                } else {
                    if (finishedLineQueue == null) {
                        finishedLineQueue = new LinkedList<String>();
                    }
                    finishedLineQueue.add(finishedLine);
                }
                // A CR followed by LF in the same chunk counts as one break; if the LF starts the
                // next chunk, it is skipped there.
                if (buf[i] == '\r' && (i + 1) < size && buf[i + 1] == '\n') {
                    i++;
                } else if (buf[i] == '\r' && (i + 1) == size) {
                    skipLF = true;
                }
                p1 = i + 1;
            }
            if (line != null) {
                break;
            }
        }
        // At end of input an unterminated last line is still returned; when nothing remains, the
        // result is null.
        if (size < 0 && unfinishedLine != null) {
            line = unfinishedLine.toString();
            unfinishedLine = null;
        }
        return line;
    }

}
