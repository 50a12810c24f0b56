/*
 * An exception type for schema-processing errors, built only through static factories. cannotFetch
 * and unknownSchema prefix their argument with a fixed message, and the withX methods route to
 * private create overloads. Each overload passes the message and cause to the DataSchemaException
 * constructor and also stores them in the inherited cause_ and message_ fields.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.DataSchemaException;

public class CsdlException extends DataSchemaException {
	/**
	 * For example, cannotFetch("x") yields the message "Cannot fetch: x".
	 */
	public static CsdlException cannotFetch(String url) {
		return CsdlException.withMessage(CharBuffer.append2("Cannot fetch: ", url));
	}
	public static CsdlException unknownSchema(String ns) {
		return CsdlException.withMessage(CharBuffer.append2("Unknown schema: ", ns));
	}
	public static CsdlException withCause(RuntimeException cause) {
		return create(cause);
	}
	public static CsdlException withCauseAndMessage(RuntimeException cause, String message) {
		return create(cause, message);
	}
	public static CsdlException withMessage(String message) {
		return create(message);
	}
	 protected CsdlException(String message, Throwable cause) {
		super(message, cause);
	}
	 /**
	  * Passes a null message to the superclass, and leaves message_ unassigned.
	  */
	 private static CsdlException create(RuntimeException cause) {
		CsdlException x = new CsdlException(null, cause);
		x.cause_ = cause;
		return x;
	}
	 private static CsdlException create(RuntimeException cause, String message) {
		CsdlException x = new CsdlException(message, cause);
		x.cause_ = cause;
		x.message_ = message;
		return x;
	}
	 /**
	  * Passes a null cause to the superclass, and leaves cause_ unassigned.
	  */
	 private static CsdlException create(String message) {
		CsdlException x = new CsdlException(message, null);
		x.message_ = message;
		return x;
	}
	public CsdlException() {
		super();
	}
}
