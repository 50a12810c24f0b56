/*
 * Formats a parsed JSON tree of JsonArray, JsonObject and scalar values as indented text. print
 * writes the first line's indentation and hands off to the recursive write, which indents each
 * nested level two spaces deeper. Arrays holding no array or object stay on one line, object keys
 * come out sorted, and allBasic and isEmpty decide whether a nested value starts on its key's
 * line.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

/** functions for pretty-printing JSON. */
public abstract class JsonPretty
{
  /**
   * True only for an array with no JsonArray or JsonObject items; an empty array is true because
   * the loop never runs, and any non-array, including an object, gives false.
   */
  private static boolean allBasic(Object value_)
  {
    boolean result_ = false;

    if (value_ instanceof JsonArray)
    {
      JsonArray array_ = (JsonArray)NullableObject.getValue(value_);

      int count_ = array_.length();

      result_ = true;

      for (int index_ = 0; index_ < count_; index_++)
      {
        Object item_ = array_.get(index_);

        if ((item_ instanceof JsonArray) || (item_ instanceof JsonObject))
        {
          result_ = false;
          break;
        }
      }
    }

    return result_;
  }

  /**
   * True only for a zero-length array or zero-size object; scalars and null reach the else branch
   * and give false.
   */
  private static boolean isEmpty(Object value_)
  {
    boolean result_ = true;

    if (value_ instanceof JsonArray)
    {
      JsonArray array_ = (JsonArray)NullableObject.getValue(value_);

      if (array_.length() != 0)
      {
        result_ = false;
      }
    }
    else if (value_ instanceof JsonObject)
    {
      JsonObject object_ = (JsonObject)NullableObject.getValue(value_);

      if (object_.size() != 0)
      {
        result_ = false;
      }
    }
    else
    {
      result_ = false;
    }

    return result_;
  }

  /** pretty-prints a JSON value with a leading zero indentation. */
  public static String print(Object value)
  {
    return print(value, 0);
  }

  /**
   * pretty-prints a JSON value with a leading given indentation. the first line is indented as
   * well as the subsequent lines.
   */
  public static String print(Object value_, int indent_)
  {
    // write indents only lines that follow a newline, so the first line's indentation is added
    // here; print([1, 2], 4) gives "    [1, 2]".
    return CharBuffer.append2(StringFunction.repeat(" ", indent_), write(value_, indent_));
  }

  /** helper function to convert JSON value to pretty string. */
  private static String write(Object value)
  {
    return write(value, 0);
  }

  /** helper function to convert JSON value to pretty string. */
  private static String write(Object value, int indent_)
  {
    String result_;

    if (value instanceof JsonArray)
    {
      JsonArray array_ = (JsonArray)NullableObject.getValue(value);

      CharBuffer text_ = new CharBuffer();

      // Single-line form: items are joined by ", " with no newlines, so an empty array prints as
      // "[]".
      if (allBasic(array_))
      {
        text_.add('[');

        boolean first_ = true;
        {
          int count_ = array_.length();

          for (int index_ = 0; index_ < count_; index_++)
          {
            Object item_ = array_.get(index_);

            if (first_)
            {
              first_ = false;
            }
            else
            {
              text_.append(", ");
            }

            text_.append(NullableObject.toString(item_));
          }
        }

        text_.add(']');
      }
      else
      {
        // Multi-line form: each item starts a new line two spaces deeper than this level, and the
        // closing bracket returns to this level.
        String spaces1_ = StringFunction.repeat(" ", indent_);

        String spaces2_ = CharBuffer.append2(spaces1_, "  ");

        text_.add('[');

        boolean first_ = true;
        {
          int count_ = array_.length();

          for (int index_ = 0; index_ < count_; index_++)
          {
            Object item_ = array_.get(index_);

            if (first_)
            {
              first_ = false;
            }
            else
            {
              text_.append(",");
            }

            text_.append("\n");
            text_.append(spaces2_);
            // Recursing with indent_ + 2 lines up the nested value's later lines and closing
            // bracket with spaces2_.
            text_.append(write(item_, indent_ + 2));
          }
        }

        text_.append("\n");
        text_.append(spaces1_);
        text_.add(']');
      }

      result_ = text_.toString();
    }
    else if (value instanceof JsonObject)
    {
      JsonObject object_ = (JsonObject)NullableObject.getValue(value);

      if (object_.size() == 0)
      {
        result_ = "{}";
      }
      else
      {
        String spaces1_ = StringFunction.repeat(" ", indent_);

        String spaces2_ = CharBuffer.append2(spaces1_, "  ");

        CharBuffer text_ = new CharBuffer();

        text_.add('{');

        boolean first_ = true;
        {
          StringList fields_ = object_.keys();

          // Sorting makes the output order independent of the object's own key order.
          StringList keyList_ = fields_.sort();

          int count_ = keyList_.length();

          for (int keyIndex_ = 0; keyIndex_ < count_; keyIndex_++)
          {
            String key = keyList_.get(keyIndex_);

            Object item_ = object_.get(key);

            if (first_)
            {
              first_ = false;
            }
            else
            {
              text_.append(",");
            }

            text_.add('\n');
            text_.append(spaces2_);
            text_.append(StringFunction.toJSON(key));
            // A non-empty container that spans lines moves under its key: {"b":[1,2],"a":{"x":1}}
            // prints "a" followed by " :", a newline and two spaces before the inner object, while
            // "b" stays "b" : [1, 2] because its array holds only scalars.
            if (((item_ instanceof JsonArray) || (item_ instanceof JsonObject))
                && !allBasic(item_) && !isEmpty(item_))
            {
              text_.append(" :\n");
              text_.append(spaces2_);
            }
            else
            {
              text_.append(" : ");
            }
            text_.append(write(item_, (indent_ + 2)));
          }
        }

        text_.append("\n");
        text_.append(spaces1_);
        text_.add('}');

        result_ = text_.toString();
      }
    }
    else
    {
      // Anything that is not an array or object is rendered by NullableObject.toString without
      // indentation.
      result_ = NullableObject.toString(value);
    }

    return result_;
  }
}
