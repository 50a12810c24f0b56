package com.sap.xscript.file;

import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.RuntimeIOException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads binary files in a byte-wise manner. */
public class DataFileReader {

	/**
	 * Closes the file, which should not be used after invoking this operation.
	 */
	public void close() {

		try {
			input.close();
		} catch (IOException ex) {
			throw FileSystemException.withCause(new RuntimeIOException(ex));
		}
	}

	public long getPosition() {
		return getMy_position();
	}

	/**
	 * Opens the specified file for reading, throwing a FileSystemException
	 * if it cannot be opened.
	 */
	public static DataFileReader open(String file) {

		String resolvedFile = FileSystem.resolveName(file);
		Ignore.valueOf_string(resolvedFile);

		// The constructor runs inside the try, so an open failure surfaces as a
		// FileSystemException.
		try {

			DataFileReader reader = new DataFileReader();
			reader.input = new BufferedInputStream(new FileInputStream(resolvedFile));
			return reader;

		} catch (IOException ex) {
			throw FileSystemException.withCause(new RuntimeIOException(ex));
		}
	}

	/**
	 * Reads up to the requested number of bytes from the file, returning null if
	 * there are no more bytes to read.
	 * <p>
	 * Returning a smaller number of bytes than requested signifies that the end of
	 * the file is being reached.
	 * </p>
	 */
	public byte[] read(int length) {

		// Lengths of zero or below are rejected, so a null result always means end of file.
		if (length < 1) {
			throw FileSystemException
					.withMessage(CharBuffer.append3("Bad read length (", IntFunction.toString(length), ")"));
		}

		ByteBuffer bytes = new ByteBuffer(length);

		int count = 0;
		while (count < length) {

			int b = readByte();

			if (b == -1) {
				// End of file with nothing read yields null; a partial read returns the shorter
				// array.
				if (count == 0) {
					return null;
				}

				break;
			}

			bytes.add((byte) b);
			++count;
		}

		return bytes.toBinary();
	}

	/**
	 * Reads the contents of the specified file as a byte array, throwing a
	 * FileSystemException if it cannot be opened.
	 */
	public static byte[] readAll(String file) {

		String resolvedFile = FileSystem.resolveName(file);

		// The name is resolved a second time inside open().
		DataFileReader reader = open(resolvedFile);
		ByteBuffer bytes = new ByteBuffer();

		while (true) {

			int b = reader.readByte();

			if (b == -1) {
				break;
			}

			bytes.add((byte) b);
		}

		reader.close();
		return bytes.toBinary();
	}

	/**
	 * Reads a single byte from the file, treated as an unsigned value.
	 * <p>
	 * Returns -1 if the end-of-file is being reached.
	 * </p>
	 */
	public int readByte() {

		// Loops because a refill may need to happen before a byte is ready; -1 is returned only
		// after readMore finds no more data.
		while (true) {

			int o = getMy_offset();

			if (o < getMy_length()) {

				byte b = getMy_buffer().get(o);
				setMy_offset(o + 1);
				// Position counts bytes handed to the caller, not bytes pulled from the stream.
				setMy_position(getMy_position() + 1L);
				return ByteFunction.toUnsigned(b);
			}

			if (!readMore()) {
				return -1;
			}
		}
	}

	private boolean readMore() {

		boolean result;

		// A size of 0 means withBufferSize was never called, so the 4096-byte default applies.
		if (getMy_size() == 0) {
			setMy_size(4096);
		}

		try {

			byte[] buf = new byte[my_size];
			int read = input.read(buf, 0, my_size);
			// A stream read of -1 at end of file is handled as zero bytes read.
			if (read < 0) {
				read = 0;
			}

			if (read == 0) {
				// A non-null empty buffer is kept even at end of file, so withBufferSize keeps
				// refusing after reading has started.
				my_buffer = new ByteBuffer(0);
				my_length = 0;
				my_offset = 0;
				result = false;
			} else {
				my_buffer = ByteBuffer.withArray(buf);
				my_length = read;
				my_offset = 0;
				result = true;
			}

		} catch (IOException ex) {
			throw FileSystemException.withCause(new RuntimeIOException(ex));
		}

		return result;
	}

	/**
	 * Sets the buffer size used for retrieving bytes from the file.
	 * <p>
	 * This must be done prior to retrieving any bytes from the file.
	 * </p>
	 */
	public DataFileReader withBufferSize(int size) {
		// my_buffer becomes non-null on the first refill, which marks that reading has started.
		if (getMy_buffer() != null) {
			throw FileSystemException.withMessage("The buffer size cannot be changed after reading has started.");
		}

		if (size < 1) {
			throw FileSystemException
					.withMessage(CharBuffer.append3("Bad buffer size (", IntFunction.toString(size), ")"));
		}

		setMy_length(0);
		setMy_offset(0);
		setMy_size(size);
		return this;
	}

	private DataFileReader() {
	}

	private ByteBuffer getMy_buffer() {
		return my_buffer;
	}

	private int getMy_length() {
		return my_length;
	}

	private int getMy_offset() {
		return my_offset;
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

	private void setMy_length(int value) {
		my_length = value;
	}

	private void setMy_offset(int value) {
		my_offset = value;
	}

	private void setMy_position(long value) {
		my_position = value;
	}

	private void setMy_size(int value) {
		my_size = value;
	}

	private InputStream input;
	private ByteBuffer my_buffer;
	private int my_length;
	private int my_offset;
	private long my_position;
	private int my_size;
}
