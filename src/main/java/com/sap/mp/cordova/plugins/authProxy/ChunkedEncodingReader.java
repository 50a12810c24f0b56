/*
 * Reassembles an HTTP chunked transfer-encoded body from pieces of any size passed to expectMore.
 * It alternates between parsing a hexadecimal size line and copying that many data bytes, plus the
 * CRLF that follows them, into cumulativeData. Bytes that the current step cannot use yet are kept
 * in lingeringBytes and prepended to the next input, whether that input comes in the same call or
 * a later one. Reading a size of zero ends the body.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Helper class to collect Chunked requests.
 */
class ChunkedEncodingReader {
    /**
     * chunkSize holds the size of the current chunk; lingeringBytes holds received bytes that have
     * not yet been consumed.
     */
    int chunkSize;
    boolean needChunkSize = true;
    byte[] lingeringBytes;
    byte[] cumulativeData = new byte[0];
    final byte[] endOfLine = "\r\n".getBytes(Charset.defaultCharset());

    /**
     * Feed bytes into the reader.
     * @param nextRawBodyBytes bytes to add.
     * @return true if more data is expected.
     */
    public boolean expectMore(byte[] nextRawBodyBytes) {
        if (nextRawBodyBytes != null) {
            boolean keepGoing = true;
            byte[] nextBytes = nextRawBodyBytes;
            // A step returns true only when leftover bytes remain for the next step.
            // lingeringBytes is cleared once those leftovers become the input, because both step
            // methods prepend lingeringBytes and would otherwise duplicate them.
            while (keepGoing) {
                if (needChunkSize) {
                    keepGoing = readChunkSize(nextBytes);
                } else {
                    keepGoing = readChunkData(nextBytes);
                }
                if (keepGoing) {
                    nextBytes = lingeringBytes;
                    lingeringBytes = null;
                }
            }
        }
        // This is false only after a size line reading 0 has been parsed. For example, after
        // "0\r\n", chunkSize is 0 and needChunkSize is false.
        return chunkSize != 0 || needChunkSize;
    }

    /**
     * Gets the current assembled request bytes. May be poked at as you go,
     * use expectMore() to determine if there is more data expected.
     *
     * @return current request body bytes.
     */
    public byte[] getRequestBodyBytes() {
        // A copy is returned, so callers cannot alter the buffer that later chunks are appended
        // to.
        return Arrays.copyOf(cumulativeData, cumulativeData.length);
    }

    private boolean readChunkSize(byte[] nextRawBodyBytes) {
        boolean hasChunkData = false;
        byte[] workingBytes;
        if (lingeringBytes != null) {
            workingBytes = new byte[lingeringBytes.length + nextRawBodyBytes.length];
            System.arraycopy(lingeringBytes, 0, workingBytes, 0, lingeringBytes.length);
            System.arraycopy(nextRawBodyBytes, 0, workingBytes, lingeringBytes.length, nextRawBodyBytes.length);
            lingeringBytes = null;
        } else {
            workingBytes = Arrays.copyOf(nextRawBodyBytes, nextRawBodyBytes.length);
        }
        int indexOfEOL = RequestWorker.firstIndexOf(workingBytes, endOfLine);
        // A negative index means no complete size line has arrived yet, so the whole buffer waits
        // in lingeringBytes.
        if (indexOfEOL >= 0) {
            byte[] chunkSizeBytes = new byte[indexOfEOL];
            System.arraycopy(workingBytes, 0, chunkSizeBytes, 0, indexOfEOL);
            String chunkSizeString = new String(chunkSizeBytes, Charset.defaultCharset());
            // The size is parsed as hexadecimal; for example, "1A\r\n" gives 26.
            chunkSize = Integer.parseInt(chunkSizeString.trim(), 16);
            needChunkSize = false;
            if (workingBytes.length > endOfLine.length + indexOfEOL) {
                lingeringBytes = new byte[workingBytes.length - (endOfLine.length + indexOfEOL)];
                System.arraycopy(workingBytes, endOfLine.length + indexOfEOL, lingeringBytes, 0, lingeringBytes.length);
            }
            // Data is processed in the same call only if bytes follow the size line and the size
            // is nonzero. A zero size stops here with needChunkSize false.
            if (lingeringBytes != null && chunkSize > 0) {
                hasChunkData = true;
            }
        } else {
            lingeringBytes = workingBytes;
        }
        return hasChunkData;
    }

    private boolean readChunkData(byte[] nextRawBodyBytes) {
        boolean keepReading = true;
        byte[] workingBytes;
        if (lingeringBytes != null) {
            workingBytes = new byte[lingeringBytes.length + nextRawBodyBytes.length];
            System.arraycopy(lingeringBytes, 0, workingBytes, 0, lingeringBytes.length);
            System.arraycopy(nextRawBodyBytes, 0, workingBytes, lingeringBytes.length, nextRawBodyBytes.length);
            lingeringBytes = null;
        } else {
            workingBytes = Arrays.copyOf(nextRawBodyBytes, nextRawBodyBytes.length);
        }
        // Data is copied only once the whole chunk and its trailing CRLF are present. With
        // chunkSize 5 and "hello\r\n3\r\nabc\r\n" (15 bytes), "hello" is copied and the 8 bytes
        // "3\r\nabc\r\n" are left over.
        if (workingBytes.length >= chunkSize + endOfLine.length) {
            byte[] updatedCumulativeData = new byte[cumulativeData.length + chunkSize];
            System.arraycopy(cumulativeData, 0, updatedCumulativeData, 0, cumulativeData.length);
            System.arraycopy(workingBytes, 0, updatedCumulativeData, cumulativeData.length, chunkSize);
            cumulativeData = updatedCumulativeData;
            if (workingBytes.length > chunkSize + endOfLine.length) {
                lingeringBytes = new byte[workingBytes.length - (chunkSize + endOfLine.length)];
                System.arraycopy(workingBytes, chunkSize + endOfLine.length, lingeringBytes, 0, lingeringBytes.length);
            }
            needChunkSize = true;
            // When nothing is left over, the loop stops; needChunkSize is already true, so the
            // next input starts with a size line.
            if (lingeringBytes == null || lingeringBytes.length <= 0) {
                keepReading = false;
            }
        } else {
            // A partial chunk is held whole until enough bytes arrive to complete it and its CRLF.
            lingeringBytes = workingBytes;
            keepReading = false;
        }
        return keepReading;
    }
}
