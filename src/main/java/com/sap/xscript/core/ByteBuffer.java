package com.sap.xscript.core;

/**
 * Provides a buffer for bytes.
 */
public class ByteBuffer
    {
    // buffer of bytes
    private byte[] my_buffer;

    // capacity of buffer
    private int my_capacity;

    // offset of next entry
    private int my_offset;

    /**
     * Creates a new byte buffer with properties from the byte array.
     */
    public static ByteBuffer withArray(byte[] bytes)
        {
        // The given array is used directly, not copied. The length starts at 0, though the array's
        // bytes are kept.
        return new ByteBuffer(bytes);
        }

    /**
     * Creates a new byte buffer with properties from the byte array.
     */
    private ByteBuffer(byte[] bytes)
        {
        my_buffer = bytes;
        my_capacity = bytes.length;
        my_offset = 0;
        }

    /**
     * Returns the internal array of the byte buffer.
     */
    public byte[] internalArray()
        {
        // This is the backing array itself: it may be longer than getLength and is replaced
        // whenever the buffer grows.
        return my_buffer;
        }

    /**
     * Creates a new byte buffer with default properties.
     */
    public ByteBuffer()
        {
        this(16);
        }

    /**
     * Creates a new byte buffer with initial capacity.
     */
    public ByteBuffer(int capacity)
        {
        my_buffer = new byte[capacity];
        my_capacity = capacity;
        my_offset = 0;
        }

    /**
     * Adds a byte to the buffer.
     */
    public void add(byte value)
        {
        int offset = my_offset;
        // When full, setLength grows the array and already advances the offset, so only the store
        // remains.
        if (offset >= my_capacity)
            {
            setLength(offset + 1);
            my_buffer[offset] = value;
            }
        else
            {
            my_buffer[offset] = value;
            my_offset = offset + 1;
            }
        }

    /**
     * Appends bytes to the byte buffer; a null array appends the bytes of "null".
     */
    public void append(byte[] bytes)
        {
        if (bytes == null)
            {
            add((byte)(0x6e));
            add((byte)(0x75));
            add((byte)(0x6c));
            add((byte)(0x6c));
            }
        else
            {
            int offset = my_offset;
            int n = bytes.length;
            // Reserves space and moves the length to the end first; the copy then writes at the
            // old offset.
            setLength(offset + n);
            byte[] buf = my_buffer;
            for (int j = 0; j < n; j++)
                {
                buf[offset + j] = bytes[j];
                }
            }
        }

    /**
     * Clears the contents of the byte buffer.
     */
    public void clear()
        {
        // Only the length resets. Capacity and the old bytes stay, and setLength can expose them
        // again.
        my_offset = 0;
        }

    /**
     * Gets the byte at the specified index in the byte buffer.
     */
    public byte get(int index)
        {
        // Indexes are checked against the array capacity, not getLength.
        return my_buffer[index];
        }

    /**
     * Gets the internal array of the byte buffer.
     */
    public byte[] getArray()
        {
        return my_buffer;
        }

    /**
     * Gets a 16bit big-endian (network) integer at the specified index in the byte buffer.
     */
    public short getInt16BE(int index)
        {
        // get returns a signed byte, so masking after the shift removes sign extension: bytes
        // 0x12, 0x34 give 0x1234.
        int b1 = (get(index)     << 8) & 0xff00;
        int b0 = (get(index + 1))      & 0x00ff;
        return (short)(b1 | b0);
        }

    /**
     * Gets a 16bit little-endian integer at the specified index in the byte buffer.
     */
    public short getInt16LE(int index)
        {
        int b1 = (get(index + 1) << 8) & 0xff00;
        int b0 = (get(index))          & 0x00ff;
        return (short)(b1 | b0);
        }

    /**
     * Gets a 32bit big-endian (network) integer at the specified index in the byte buffer.
     */
    public int getInt32BE(int index)
        {
        int b3 = (get(index)     << 24) & 0xff000000;
        int b2 = (get(index + 1) << 16) & 0x00ff0000;
        int b1 = (get(index + 2) <<  8) & 0x0000ff00;
        int b0 = (get(index + 3))       & 0x000000ff;
        return b3 | b2 | b1 | b0;
        }

    /**
     * Gets a 32bit little-endian integer at the specified index in the byte buffer.
     */
    public int getInt32LE(int index)
        {
        int b3 = (get(index + 3) << 24) & 0xff000000;
        int b2 = (get(index + 2) << 16) & 0x00ff0000;
        int b1 = (get(index + 1) <<  8) & 0x0000ff00;
        int b0 = (get(index))           & 0x000000ff;
        return b3 | b2 | b1 | b0;
        }

    /**
     * Gets the current length of the byte buffer.
     */
    public int getLength()
        {
        return my_offset;
        }

    /**
     * Gets a range of bytes between the specified indexes [start:end) in the byte buffer.
     */
    public byte[] getRange(int start, int end)
        {
        // Equal indexes return the shared empty array. Otherwise slice copies, unless the range is
        // the whole backing array.
        return (start == end) ? BinaryConstant.empty : BinaryFunction.slice(my_buffer,start,end);
        }

    /**
     * Reverses the order of the bytes in the byte buffer.
     */
    public void reverse()
        {
        // Only the first getLength bytes are reversed.
        int length = getLength();
        int half = length / 2;
        for (int i = 0; i < half; i++)
            {
            int other = length - i - 1;
            byte temp = get(i);
            set(i,get(other));
            set(other,temp);
            }
        }

    /**
     * Sets the value at a specified index of the byte buffer.
     */
    public void set(int index, byte value)
        {
        my_buffer[index] = value;
        }

    /**
     * Sets a 16bit big-endian (network) integer at the specified index in the byte buffer.
     */
    public void setInt16BE(int index, short value)
        {
        set(index,(byte)((value >>> 8) & 0xff));
        set(index + 1,(byte)((value)   & 0xff));
        }

    /**
     * Sets a 16bit little-endian integer at the specified index in the byte buffer.
     */
    public void setInt16LE(int index, short value)
        {
        set(index + 1,(byte)((value >>> 8) & 0xff));
        set(index,(byte)((value)   & 0xff));
        }

    /**
     * Sets a 32bit big-endian (network) integer at the specified index in the byte buffer.
     */
    public void setInt32BE(int index, int value)
        {
        set(index,(byte)((value >>> 24) & 0xff));
        set(index + 1,(byte)((value >>> 16) & 0xff));
        set(index + 2,(byte)((value >>>  8) & 0xff));
        set(index + 3,(byte)((value)        & 0xff));
        }

    /**
     * Sets a 32bit little-endian integer at the specified index in the byte buffer.
     */
    public void setInt32LE(int index, int value)
        {
        set(index + 3,(byte)((value >>> 24) & 0xff));
        set(index + 2,(byte)((value >>> 16) & 0xff));
        set(index + 1,(byte)((value >>>  8) & 0xff));
        set(index,(byte)((value)        & 0xff));
        }

    /**
     * Sets the new length of the byte buffer.
     */
    public void setLength(int value)
        {
        // Grows to twice the requested length, for example 16 to 32, so after this call capacity
        // exceeds the length. Only the first my_offset bytes are copied, and a smaller value only
        // moves the length.
        if (value >= my_capacity)
            {
            int newCapacity = (value * 2);
            byte[] newBuffer = new byte[newCapacity];
            System.arraycopy(my_buffer,0,newBuffer,0,my_offset);
            my_buffer = newBuffer;
            my_capacity = newCapacity;
            }
        my_offset = value;
        }

    /**
     * Copies the bytes of the value into the byte buffer, starting at the specified index.
     */
    public void setRange(int index, byte[] value)
        {
        // Neither grows the array nor changes the length; index + value.length must fit the
        // capacity.
        byte[] buf = my_buffer;
        int n = value.length;
        for (int i = 0; i < n; i++)
            {
            buf[index + i] = value[i];
            }
        }

    /**
     * Returns the current contents of the byte buffer as a byte array.
     */
    public byte[] toBinary()
        {
        // When the length equals the capacity, as with 3 bytes added to ByteBuffer(3), this
        // returns the backing array itself.
        return getRange(0,my_offset);
        }
    }
