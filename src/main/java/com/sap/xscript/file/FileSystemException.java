package com.sap.xscript.file;

import com.sap.xscript.core.ExceptionBase;

/**
 * Unchecked exception used for all file system failures; I/O errors are wrapped as its cause.
 */
public class FileSystemException extends ExceptionBase {

	/**
	 * Constructs a file system exception with the specified cause and no message.
	 */
	public static FileSystemException withCause(RuntimeException cause) {
		return FileSystemException.createWithCause(cause);
	}

	/**
	 * Constructs a file system exception with the specified cause and message.
	 */
	public static FileSystemException withCauseAndMessage(RuntimeException cause, String message) {
		return FileSystemException.createWithCauseAndMessage(cause, message);
	}

	/**
	 * Constructs a file system exception with the specified message and no cause.
	 */
	public static FileSystemException withMessage(String message) {
		return FileSystemException.createWithMessage(message);
	}

	private static FileSystemException createWithCause(RuntimeException cause) {

		FileSystemException result = new FileSystemException(null, cause);
		// The cause is also kept in the base class's own field, next to the standard Throwable
		// cause.
		result.cause_ = cause;
		return result;
	}

	private static FileSystemException createWithCauseAndMessage(RuntimeException cause, String message) {

		FileSystemException result = new FileSystemException(message, cause);
		result.cause_ = cause;
		// The message is also kept in the base class's own field.
		result.message_ = message;
		return result;
	}

	private static FileSystemException createWithMessage(String message) {

		FileSystemException result = new FileSystemException(message, null);
		result.message_ = message;
		return result;
	}

	protected FileSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Constructs a file system exception with no message and no cause. */
	public FileSystemException() {
		super();
	}
}
