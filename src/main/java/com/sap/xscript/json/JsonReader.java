/*
 * Parses one complete JSON value from a string, then requires that no further token follows it.
 */
package com.sap.xscript.json;

/** read Javascript Object Notation (JSON). */
public abstract class JsonReader
{
  /** reads JSON value. */
  public static Object read(String text)
  {
    JsonTokenStream tokens_ = JsonTokenStream.fromString(text);

    JsonContentStream content_ = JsonContentStream.fromTokens(tokens_);

    Object value_ = content_.readValue();

    // Trailing input such as the second value in "1 2" makes throwExpected raise an error.
    JsonToken token_ = tokens_.read();

    if (token_.getType() != JsonToken.END_STREAM)
    {
      token_.throwExpected("end of value");
    }

    return value_;
  }
}
