/*
 * Defines the common byte-stream value (type code 19, registered as ByteStream in BasicTypes),
 * whose subclasses supply byte-level reading, writing or both. By default readByte and writeByte
 * throw, so a subclass that overrides only one is read-only or write-only. The bulk helpers read,
 * readBinary, write and writeBinary loop over those single-byte calls, and static factories adapt
 * byte arrays and java.io streams.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;

import java.io.InputStream;

public abstract class ByteStream
    extends DataValue
{
    public static ByteStream fromInput(InputStream input)
    {
        return new ByteStreamFromInput(input);
    }

    public static InputStream toInput(ByteStream stream)
    {
        return new InputFromByteStream(stream);
    }

    public void close()
    {
    }

    public void flush()
    {
    }

    public static ByteStream fromBinary(byte[] data)
    {
        return fromBinary(data, 0, Integer.MAX_VALUE);
    }

    public static ByteStream fromBinary(byte[] data, int offset)
    {
        return fromBinary(data, offset, Integer.MAX_VALUE);
    }

    public static ByteStream fromBinary(byte[] data, int offset, int limit)
    {
        // limit acts as an end index, not a count: for a 10-byte array, offset 4 and limit 8 give
        // min(8, 10) - 4 = 4 bytes, and an offset past the end such as 12 clamps to 0.
        int length = IntMath.max(0, IntMath.min(limit, data.length) - offset);
        return ByteStreamFromBinary.getInstance(data, offset, length);
    }

    @Override
    public DataType getDataType()
    {
        return DataType.forCode(DATA_TYPE_CODE);
    }

    public String getEntityTag()
    {
        return entityTag_;
    }

    public String getMediaType()
    {
        return mediaType_;
    }

    public int read(ByteBuffer buffer, int length)
    {
        int startLength = buffer.getLength();
        // Stops early when readByte returns -1, so the result, the number of bytes appended to
        // buffer, can be below length.
        for(int i = 0; i < length; i ++)
        {
            int b = this.readByte();
            if(b == -1)
            {
                break;
            }
            buffer.add((byte)b);
        }
        int endLength = buffer.getLength();
        return (endLength - startLength);
    }

    public byte[] readBinary()
    {
        return readBinary(Integer.MAX_VALUE);
    }

    public byte[] readBinary(int length)
    {
        // The initial size is min(100, length), for example 100 when the whole stream is
        // requested.
        ByteBuffer buffer = new ByteBuffer(IntMath.min(100, length));
        this.read(buffer, length);
        byte[] data = buffer.toBinary();
        // An empty read returns null rather than a zero-length array, so callers must check for
        // null at end of stream.
        if(data.length == 0)
        {
            data = null;
        }
        return data;
    }

    public int readByte()
    {
        throw DataStreamException.withMessage("stream is write-only");
    }

    public void setEntityTag(String value)
    {
        entityTag_ = value;
    }

    public void setMediaType(String value)
    {
        mediaType_ = value;
    }

    @Override
    public String toString()
    {
        return "ByteStream";
    }

    public void undoRead(byte data)
    {
        // Ignore.valueOf_byte consumes the unused parameter before the default throws.
        Ignore.valueOf_byte(data);
        throw DataStreamException.withMessage("undo not supported");
    }

    public void write(ByteBuffer data)
    {
        write(data, 0, Integer.MAX_VALUE);
    }

    public void write(ByteBuffer data, int offset)
    {
        write(data, offset, Integer.MAX_VALUE);
    }

    public void write(ByteBuffer data, int offset, int limit)
    {
        // Uses the same end-index arithmetic as fromBinary, applied to the buffer's length.
        int length = IntMath.max(0, IntMath.min(limit, data.getLength()) - offset);
        for(int i = 0; i < length; i ++)
        {
            this.writeByte(data.get(offset + i));
        }
    }

    public void writeBinary(byte[] data)
    {
        writeBinary(data, 0, Integer.MAX_VALUE);
    }

    public void writeBinary(byte[] data, int offset)
    {
        writeBinary(data, offset, Integer.MAX_VALUE);
    }

    public void writeBinary(byte[] data, int offset, int limit)
    {
        int length = IntMath.max(0, IntMath.min(limit, data.length) - offset);
        for(int i = 0; i < length; i ++)
        {
            this.writeByte(data[offset + i]);
        }
    }

    public void writeByte(byte data)
    {
        Ignore.valueOf_byte(data);
        throw DataStreamException.withMessage("stream is read-only");
    }

    private static final int DATA_TYPE_CODE = 19;

    protected String entityTag_;
    protected String mediaType_;
}
