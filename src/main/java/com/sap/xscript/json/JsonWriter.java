package com.sap.xscript.json;

import com.sap.xscript.core.ObjectFunction;

/** writes Javascript Object Notation (JSON). */
public abstract class JsonWriter
{
  /** returns JSON-structured text for given value. */
  public static String write(Object value)
  {
    // null gives the literal null; any other value relies on its own toString, e.g. a
    // JsonStringValue yields quoted text.
    return value == null ? "null" : ObjectFunction.toString(value);
  }
}
