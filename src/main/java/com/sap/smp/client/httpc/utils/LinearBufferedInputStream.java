package com.sap.smp.client.httpc.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * This class is a wrapped input stream which provides buffering feature. It is different from {@link java.io.BufferedInputStream} which the underlying buffer array
 * will dynamically increases its size in order to cache more data. This is a required feature when this implementation is wrapped by another stream which
 * does repeatitive requests of small bulk of bytes.
 * </p>
 */
public class LinearBufferedInputStream extends FilterInputStream {

    /**
     * Internal buffer array.
     */
    private byte[] buf;

    /**
     * Reused by read() so that reading one byte does not allocate a new array.
     */
    private final byte[] singleByteReadBuf = new byte[1];

    /**
     * The number of valid bytes in the buffer. This value is always in the range <code>0</code> through <code>buf.length</code>
     * <code>elements</code> in <code>buf</code> at or beyond index <code>count</code> are unused data.
     */
    private int count;

    /**
     * The current position in the buffer. This is the index of the next byte to be read from the <code>buf</code> buffer.
     * <p>
     * The valid region in the buffer is from <code>pos</code> to <code>count-1</code>. Whenever <code>pos</code> is equal to <code>count</code>, then the
     * buffer is empty and the next read operation will cause new bytes to be read from the contained input stream into the <code>buf</code> buffer.
     * 
     * @see java.io.BufferedInputStream#buf
     */
    private int pos;

    /**
     * The current limit, which when passed, invalidates the buffer's mark if there is one. When mark is set, this field is positive; otherwise it is -1.
     */
    private int readLimit = -1;

    /**
     * The size of the internal buffer.
     */
    private final int bufferSize;

    /**
     * Buffer constructor.
     * 
     * @param in
     *            Stream to be wrapped
     * @param size
     *            Buffer size
     */
    public LinearBufferedInputStream(InputStream in, int size) {
        super(in);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size is not positive: " + size);
        }
        bufferSize = size;
        buf = new byte[size];
    }

    /**
     * Reads a byte from the stream. This method is always implemented to make use of the buffering feature by calling <code>read(single-byte-buffer)</code>.
     * 
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException {
        int result = read(singleByteReadBuf);
        // The byte is masked to 0..255 so that a value of 0xFF is not mistaken for -1 at end of
        // stream.
        result = result > 0 ? singleByteReadBuf[0] & 0xFF : -1;
        return result;
    }

    /**
     * Reads bytes from the stream up to the size defined in argument.
     * 
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int numRead = 0;
        int numberBufferRemained; // size of copiable data in the current "this.buf";

        // Without a mark the buffer stays at a fixed size; when a mark is set it may grow to hold
        // all bytes since the mark.
        if (readLimit <= 0) // mark() is not called or mark is invalid
        {
            // The buffer is refilled only for requests smaller than it; larger requests drain what
            // is left and then read straight into the caller's array.
            if (pos == count && length < bufferSize) // the current buffer has no more remaining data, reading data from the underline buffer to refill the
                                                     // "this.buf"
            {
                // A null stream marks end of input, so later reads return -1 without touching the
                // closed stream.
                if (in == null) // available data is read out, luckily, this input stream can be closed in the following close() call
                {
                    return -1;
                }
                int remained = in.read(buf); // read data from the underline buffer to fill up the "this.buf"
                if (remained > 0) {
                    pos = 0;
                    count = remained; // update member variables which are used to denote size of valid data in this.buf
                } else {
                    in = null; // end of underline buffer
                    return -1;
                }
            }

            // try to copy data from remained data in this.buf
            numberBufferRemained = count - pos;
            int lengthWillReadFromBuffer = Math.min(length, numberBufferRemained);
            if (lengthWillReadFromBuffer > 0) {
                System.arraycopy(buf, pos, buffer, offset, lengthWillReadFromBuffer); // copy from this.buf to buffer provided as method parameter
                numRead += lengthWillReadFromBuffer;
                pos += lengthWillReadFromBuffer; // update member variables which are used to denote size of valid data in this.buf

                offset += lengthWillReadFromBuffer;
                length -= lengthWillReadFromBuffer;
            }

            // still not satisfied, call underline buffer API directly
            if (length > 0 && in != null) {
                int underlineBufferRemainedLen = in.read(buffer, offset, length);
                if (underlineBufferRemainedLen > 0) {
                    numRead += underlineBufferRemainedLen;
                } else {
                    in = null;
                }
            }
        } else // mark() is called before
        {
            numberBufferRemained = count - pos;

            int lengthWillReadFromBuffer = Math.min(length, numberBufferRemained);
            if (lengthWillReadFromBuffer > 0) {
                System.arraycopy(buf, pos, buffer, offset, lengthWillReadFromBuffer); // copy from this.buf to buffer provided as method parameter
                numRead += lengthWillReadFromBuffer;
                pos += lengthWillReadFromBuffer; // update member variables which are used to denote size of valid data in this.buf

                offset += lengthWillReadFromBuffer;
                length -= lengthWillReadFromBuffer;
                // Reading past the limit drops the mark and moves any unread bytes to the front of
                // a buffer of the base size.
                if (pos > readLimit) // invalidate mark and reset the internal buffer "this.buf"
                {
                    // reset this.buf
                    byte[] newBuf = null;
                    if (buf.length == bufferSize || count - pos > bufferSize) {
                        newBuf = buf;
                    } else {
                        newBuf = new byte[bufferSize];
                    }
                    count -= pos; // use this line instead of "count = 0;"
                    if (count > 0) // unprocessed data still exists in the "this.buf"
                    {
                        System.arraycopy(buf, pos, newBuf, 0, count); // Put them into the new "this.buf"
                    }
                    buf = newBuf;
                    pos = 0; // When finding the mark is no longer valid
                    readLimit = -1; // Also reset the mark
                    if (length > 0) {
                        // Reads the rest through the unmarked path; if that returns -1, the bytes
                        // already copied are still reported.
                        int underlineBufferRemainedLen = read(buffer, offset, length);
                        if (underlineBufferRemainedLen > 0) {
                            numRead += underlineBufferRemainedLen;
                        }
                        length = 0;
                    }
                }
            }

            // read bytes from the underline buffer and put them into "this.buf"
            if (length > 0 && in != null) {
                // The marked buffer grows in whole multiples of bufferSize; for example, with
                // bufferSize 1024, pos 1000 and length 100, 1100 rounds up to 2048.
                int bufNeeded = pos + length; // restore buffer to accomodate requested size
                if (bufNeeded > buf.length) {
                    bufNeeded = bufNeeded / bufferSize + ((bufNeeded % bufferSize > 0) ? 1 : 0);
                    byte[] newBuf = new byte[bufNeeded * bufferSize];
                    if (count > 0) // restore content in "this.buf", because of the usage of mark
                    {
                        System.arraycopy(buf, 0, newBuf, 0, count);
                    }
                    buf = newBuf;
                }
                // Reads into buf at pos, not count; this assumes pos == count, which holds here
                // because the copy before this point took all buffered bytes.
                int underlineBufferRemainedLen = in.read(buf, pos, length); // read data into internal buffer
                if (underlineBufferRemainedLen > 0) {
                    count += underlineBufferRemainedLen; // update count because internal buffer is changed.
                    numRead += underlineBufferRemainedLen;
                    System.arraycopy(buf, pos, buffer, offset, underlineBufferRemainedLen); // copy remained bytes from internal buffer to application
                                                                                            // buffer
                    pos += underlineBufferRemainedLen;
                    if (pos > readLimit) // invalidate mark and reset "this.buf"
                    {
                        this.buf = new byte[bufferSize]; // Free the buffer when finding the mark is no longer valid
                        count = 0;
                        pos = 0; // When finding the mark is no longer valid
                        readLimit = -1; // Also reset the mark
                    }
                } else {
                    in = null;
                }
            }
        }
        // 0 is never returned: a call that reads nothing gives -1, even when length was 0.
        return numRead > 0 ? numRead : -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilterInputStream#available()
     */
    @Override
    public int available() throws IOException {
        // Counts buffered bytes plus whatever the wrapped stream reports, or 0 for that part once
        // it is closed.
        return count - pos + (in != null ? in.available() : 0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilterInputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
        in = null;
    }

    @Override
    public void mark(int readlimit) {
        // Only a positive limit is accepted, because readLimit <= 0 means unmarked.
        if (readlimit <= 0) {
            throw new IllegalArgumentException("Read limit should be positive"); //$NON-NLS-1$
        }
        readLimit = readlimit;
        // Move the buffer's position to the front if possible so we don't have
        // to allocate a new buffer.
        pushBackData();
    }

    @Override
    public void reset() throws IOException {
        // Reset jumps back to the front of the buffer, where mark placed the marked position.
        if (readLimit <= 0) {
            throw new IOException("Stream is not marked"); //$NON-NLS-1$
        }
        pos = 0;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * Copy the remaining bytes from {@code pos} to {@code count} into the beginning of the buffer. If no bytes remain, {@code pos} and {@code count} will be
     * set to zero.
     */
    private void pushBackData() {
        // Shifting the unread bytes to index 0 makes the mark position 0, which reset relies on.
        if (pos > 0) {
            count -= pos;
            if (count > 0) {
                System.arraycopy(buf, pos, buf, 0, count);
            }
            pos = 0;
        }
    }
}
