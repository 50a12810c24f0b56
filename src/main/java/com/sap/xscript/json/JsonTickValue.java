package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;

/**
 * Javascript Object Notation (JSON) tick value. it is written as a string whose content is
 * enclosed in escaped slashes.
 */
class JsonTickValue extends JsonToken
{
  protected String value_;

  /** create JSON tick value. */
  @SuppressWarnings("unused")
  private JsonTickValue()
  {
  }

  /** returns STRING_VALUE token type. */
  public int getType()
  {
    // reports STRING_VALUE, not TICK_VALUE, so readers handle it like any string token.
    return STRING_VALUE;
  }

  /** returns JSON string value. */
  public String getValue()
  {
    return value_;
  }

  /** creates JSON string value. */
  public static JsonTickValue of(String value)
  {
    return create(value);
  }

  /** returns JSON string as a string. */
  @Override
  public String toString()
  {
    // e.g. value abc prints as "\/abc\/"; the value itself is written without escaping.
    return CharBuffer.append3("\"\\/", getValue(), "\\/\"");
  }

  /** helper function to create JsonTickValue. */
  private static JsonTickValue create(String value_)
  {
    JsonTickValue x_ = new JsonTickValue();

    x_.value_ = value_;

    return x_;
  }
}
