/*
 * Maps the integer format codes 1 to 4 to short names and to media types with a utf-8 charset. It
 * also picks a format code from an HTTP Accept header. Any other code makes getName and mediaType
 * throw a DataFormatException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;

public abstract class DataFormat
{
	public final static int ATOM = 1;
	public final static int JSON = 2;
	public final static int HTML = 3;
	public final static int XML = 4;

	/**
	 * Throws instead of returning. The declared return type lets callers write "throw
	 * DataFormat.bad(x)", so the compiler treats that branch as ending.
	 */
	static DataFormatException bad(final int spec_)
	{
		throw DataFormatException.withMessage(CharBuffer.append2("Bad format: ", IntFunction.toString(spec_)));
	}

	public static String getName(final int spec_)
	{
		String result;
		switch(spec_)
		{
			case DataFormat.ATOM:
				result = "atom";
				break;
			case DataFormat.JSON:
				result = "json";
				break;
			case DataFormat.HTML:
				result = "html";
				break;
			case DataFormat.XML:
				result = "xml";
				break;
			default:
				throw DataFormat.bad(spec_);
		}
		return result;
	}

	public static String mediaType(final int spec_)
	{
		String result;
		switch(spec_)
		{
			case DataFormat.ATOM:
				result = "application/atom+xml;charset=utf-8";
				break;
			case DataFormat.JSON:
				result = "application/json;charset=utf-8";
				break;
			case DataFormat.HTML:
				result = "text/html;charset=utf-8";
				break;
			case DataFormat.XML:
				result = "application/xml;charset=utf-8";
				break;
			default:
				throw DataFormat.bad(spec_);
		}
		return result;
	}

	static int parseAccept(final String accept_)
	{
		// When the header names no known format, or is null, JSON is used.
		return DataFormat.parseAccept(accept_, DataFormat.JSON);
	}

	/**
	 * The header is lowercased and then searched for substrings in a fixed order: json, atom,
	 * html, xml. The order decides mixed cases. "application/atom+xml" contains both "atom" and
	 * "xml" and yields ATOM, "application/xhtml+xml" yields HTML, and a header naming none of the
	 * four returns default_.
	 */
	static int parseAccept(final String accept_, final int default_)
	{
		int result = default_;

		if (accept_ != null)
		{
			String lowerAccept = StringFunction.toLowerCase(NullableString.getValue(accept_));
			if (StringFunction.indexOf(lowerAccept, "json") != -1)
			{
				result = DataFormat.JSON;
			}
			else
			if (StringFunction.indexOf(lowerAccept, "atom") != -1)
			{
				result = DataFormat.ATOM;
			}
			else
			if (StringFunction.indexOf(lowerAccept, "html") != -1)
			{
				result = DataFormat.HTML;
			}
			else
			if (StringFunction.indexOf(lowerAccept, "xml") != -1)
			{
				result = DataFormat.XML;
			}
		}

		return result;
	}

	/**
	 * getName throws on its own for a code outside 1 to 4, so such a code produces the "Bad
	 * format" message rather than this one.
	 */
	static DataFormatException unexpected(final int got_)
	{
		throw DataFormatException.withMessage(CharBuffer.append2("Unexpected format: ", DataFormat.getName(got_)));
	}
}
