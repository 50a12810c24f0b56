package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.RuntimeIOException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes binary files in a byte-wise manner.
 */
public class DataFileWriter {

	/**
	 * Opens up the specified file for writing at the end, throwing a
	 * FileSystemException if it cannot be opened.
	 */
	public static DataFileWriter append(String file) {

		String resolvedFile = FileSystem.resolveName(file);
		Ignore.valueOf_string(resolvedFile);

		try {

			DataFileWriter writer = new DataFileWriter();
			// The true flag opens the file in append mode, so existing content is kept.
			writer.output = new BufferedOutputStream(new FileOutputStream(resolvedFile, true));
			return writer;

		} catch (IOException ex) {
			throw FileSystemException.withCause(new RuntimeIOException(ex));
		}
	}

	/**
	 * Closes the file, which should not be used after invoking this operation.
	 */
	public void close() {

		// Pending bytes are written before the stream is closed; without this, buffered data would
		// be lost.
		flush();

		try {
			output.close();
		} catch (IOException ex) {
			throw FileSystemException.withCause(new RuntimeIOException(ex));
		}
	}

	/**
	 * Flushes the output to disk
	 */
	public void flush() {

		// Creates the buffer on the first call, so flushing before any write also fixes the buffer
		// size.
		initBuffer();
		if (getMy_buffer().getLength() != 0) {
			flushBuffer();
		}
	}

	private void flushBuffer() {

		ByteBuffer buffer = getMy_buffer();
		int length = buffer.getLength();

		if (length != 0) {

			try {

				output.write(buffer.toBinary(), 0, length);
				output.flush();
				// The buffer is cleared only after a successful write, so an IOException leaves
				// the pending bytes in place.
				buffer.clear();

			} catch (IOException ex) {
				throw FileSystemException.withCause(new RuntimeIOException(ex));
			}
		}
	}

	public long getPosition() {
		return getMy_position();
	}

	private void initBuffer() {

		// The buffer is created lazily; a size of 0 means none was set, so 4096 is used.
		if (getMy_buffer() == null) {

			if (getMy_size() == 0) {
				setMy_size(4096);
			}

			setMy_buffer(new ByteBuffer(getMy_size()));
		}
	}

	/**
	 * Opens up the specified file for writing from the start, deleting the existing
	 * file if required. Throws a FileSystemException if it cannot be opened.
	 */
	public static DataFileWriter open(String file) {

		String resolvedFile = FileSystem.resolveName(file);

		if (FileSystem.fileExists(resolvedFile)) {
			FileSystem.deleteFile(resolvedFile);
		}

		// The unresolved name is passed on, because append resolves it again.
		return append(file);
	}

	/**
	 * Sets the buffer size used for storing bytes until they are written to disk.
	 * <p>
	 * This must be done prior to writing any bytes to the file. When the buffer
	 * is full, the file contents are flushed to disk.
	 * </p>
	 */
	public DataFileWriter withBufferSize(int size) {
		// Once the buffer exists its capacity is fixed, so the size can no longer change.
		if (getMy_buffer() != null) {
			throw FileSystemException.withMessage("The buffer size cannot be changed after writing has started.");
		}

		if (size < 1) {
			throw FileSystemException
					.withMessage(CharBuffer.append3("Bad buffer size (", IntFunction.toString(size), ")"));
		}

		setMy_size(size);
		return this;
	}

	/**
	 * Writes the byte array to the file.
	 */
	public void write(byte[] data) {

		// Integer.MAX_VALUE acts as "the rest", because it is clipped to the array length.
		write(data, 0, Integer.MAX_VALUE);
	}

	/**
	 * Writes the rest of the byte array to the file, starting at the specified
	 * offset.
	 */
	public void write(byte[] data, int offset) {

		write(data, offset, Integer.MAX_VALUE);
	}

	/**
	 * Writes the specified length of bytes from the byte array to the file,
	 * starting at the specified offset.
	 */
	public void write(byte[] data, int offset, int length) {

		// The length is clipped to the bytes left after offset; for example, offset 3 of a 10-byte
		// array with MAX_VALUE writes 7 bytes.
		int l = IntMath.min(length, data.length - offset);
		initBuffer();

		ByteBuffer buf = getMy_buffer();
		int len = buf.getLength();
		int max = getMy_size();

		for (int i = offset; i < offset + l; i++) {

			buf.add(data[i]);

			// len follows the buffer fill, so a full buffer is flushed at once rather than grown.
			if (++len == max) {
				flushBuffer();
				len = 0;
			}
		}

		setMy_position(getMy_position() + (long) l);
	}

	/**
	 * Writes the specified byte array to the specified file, throwing a
	 * FileSystemException if it cannot be written to.
	 */
	public static void writeAll(String file, byte[] data) {

		DataFileWriter writer = open(file);
		writer.write(data);
		writer.close();
	}

	/**
	 * Writes a single byte to the file.
	 */
	public void writeByte(byte data) {

		initBuffer();

		ByteBuffer buf = getMy_buffer();

		buf.add(data);

		if (buf.getLength() == getMy_size()) {
			flushBuffer();
		}

		setMy_position(getMy_position() + 1L);
	}

	private DataFileWriter() {
	}

	private ByteBuffer getMy_buffer() {
		return my_buffer;
	}

	private long getMy_position() {
		return my_position;
	}

	private int getMy_size() {
		return my_size;
	}

	private void setMy_buffer(ByteBuffer value) {
		my_buffer = value;
	}

	private void setMy_position(long value) {
		my_position = value;
	}

	private void setMy_size(int value) {
		my_size = value;
	}

	private OutputStream output;
	private ByteBuffer my_buffer;
	private long my_position;
	private int my_size;
}
