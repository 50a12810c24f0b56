/*
 * Option flags with the distinct powers of two 1, 2, 4 and 8, so any combination joined with
 * bitwise OR gives a unique int. For example, PROCESS_MIXED_VERSIONS | IGNORE_UNDEFINED_TERMS = 9.
 */
package com.sap.xscript.csdl;

public abstract class CsdlOption {
	public static final int IGNORE_EDM_ANNOTATIONS = 2;
	public static final int IGNORE_UNDEFINED_TERMS = 8;
	public static final int IGNORE_XML_ANNOTATIONS = 4;
	public static final int PROCESS_MIXED_VERSIONS = 1;
}
