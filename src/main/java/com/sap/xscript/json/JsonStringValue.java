package com.sap.xscript.json;

/** Javascript Object Notation (JSON) string value. */
public class JsonStringValue extends JsonToken
{
  /**
   * shared token that readString returns for every empty string, so "" never allocates a new
   * token.
   */
  private static JsonStringValue TOKEN_EMPTY_ = create("");

  protected String value_;

  /** create JSON string value. */
  @SuppressWarnings("unused")
  private JsonStringValue()
  {
  }

  /** helper function to create JsonStringValue. */
  private static JsonStringValue create(String value_)
  {
    JsonStringValue x_ = new JsonStringValue();

    x_.value_ = value_;

    return x_;
  }

  static JsonStringValue TOKEN_EMPTY()
  {
    return TOKEN_EMPTY_;
  }

  /** returns STRING_VALUE token type. */
  public int getType()
  {
    return STRING_VALUE;
  }

  /** returns JSON string value. */
  public String getValue()
  {
    return value_;
  }

  /** creates JSON string value. */
  public static JsonStringValue of(String value)
  {
    return create(value);
  }

  /** returns JSON string as a string. */
  @Override
  public String toString()
  {
    // the value goes through JsonOutputStream.writeString, so the result is JSON text rather than
    // the raw value.
    JsonOutputStream output_ = JsonOutputStream.withBuffer();

    output_.writeString(getValue());

    return output_.toString();
  }
}
