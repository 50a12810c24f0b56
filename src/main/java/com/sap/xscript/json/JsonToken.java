package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ObjectFunction;

/** Javascript Object Notation (JSON) token. */
public abstract class JsonToken
{
  /** the JSON token is a boolean value. */
  public static final int BOOLEAN_VALUE = 1;
  /** the JSON token is the colon operator. */
  public static final int COLON_CHAR = 4;
  /** the JSON token is the comma operator. */
  public static final int COMMA_CHAR = 5;
  /** the JSON token is the end of stream operator. */
  public static final int END_STREAM = 10;
  /** the JSON token is the begin array operator. */
  public static final int BEGIN_ARRAY = 6;
  /** the JSON token is the begin object operator. */
  public static final int BEGIN_OBJECT = 8;
  /** the JSON token is the end array operator. */
  public static final int END_ARRAY = 7;
  /** the JSON token is the end object operator. */
  public static final int END_OBJECT = 9;
  /** the JSON token is a null value. */
  public static final int NULL_VALUE = 0;
  /** the JSON token is a number value. */
  public static final int NUMBER_VALUE = 2;
  /** the JSON token is a string value. */
  public static final int STRING_VALUE = 3;
  /** the JSON token is a tick value. */
  static final int TICK_VALUE = 11;

  /** the JSON token type. */
  protected int type_;

  /** returns token type. */
  public int getType()
  {
    return type_;
  }

  /** throws an "expected something, found something" exception. */
  void throwExpected(String what)
  {
    // always throws. A one-character expectation is quoted and a longer one is not, e.g. expected
    // ':', found ... versus expected end of value, found .... The found part is this token's
    // toString.
    throw JsonException.withMessage(CharBuffer.append4("expected ", what.length() == 1
        ? CharBuffer.append3("'", what, "'") : what, ", found ", ObjectFunction.toString(this)));
  }
}
