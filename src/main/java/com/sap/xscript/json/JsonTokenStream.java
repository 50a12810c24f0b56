/*
 * Splits JSON text from a CharStream into tokens, reading one character at a time and skipping
 * whitespace and control characters between tokens. read either returns the held look-ahead token
 * or scans a new one. peek, nextIs, endArray, endObject and undoRead build on read by storing a
 * token in nextToken so the next read returns it again, and only one token is ever held.
 * readNumber and readString share one buffer, clearing it at the start of each token, and
 * readNumber pushes its first non-number character back into the input for the next scan.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.data.CharStream;

/** extracts Javascript Object Notation (JSON) tokens from character stream. */
public class JsonTokenStream
{
  /** character used to indicate no more input is available from the underlying stream. */
  private static final char END_STREAM = '\uffff';

  /** token look-ahead result. this stores the next token, if already read, else it is none. */
  private JsonToken nextToken;

  /** character stream to read JSON tokens from. */
  private CharStream inputStream;

  /** character buffer for building up tokens (not thread-safe!). */
  private CharBuffer buffer = new CharBuffer();

  /** throws a bad (not strict JSON standard) number exception. */
  private void badNumber(CharBuffer chars, char c)
  {
    // Always throws, so readNumber never continues past a call; the message joins the characters
    // already buffered with the offending one, so for "-x" it shows "-" then 'x'.
    throw JsonException.withMessage(CharBuffer.append3("expected number, found ",
        ObjectFunction.toString(chars), CharFunction.toString(c)));
  }

  /** helper function for throwing bad token exceptions. */
  private String badToken4(char c1, char c2, char c3, char c4)
  {
    // Builds the text for keyword errors, dropping characters equal to END_STREAM, so input ending
    // after "nu" reports just "nu".
    String s_ = CharFunction.toString(c1);

    if (c2 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c2));
    }

    if (c3 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c3));
    }

    if (c4 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c4));
    }

    return s_;
  }

  /** helper function for throwing bad token exceptions. */
  private String badToken5(char c1, char c2, char c3, char c4, char c5)
  {
    // Same as badToken4 with five characters, for the five-letter keyword false.
    String s_ = CharFunction.toString(c1);

    if (c2 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c2));
    }

    if (c3 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c3));
    }

    if (c4 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c4));
    }

    if (c5 != END_STREAM)
    {
      s_ = CharBuffer.append2(s_, CharFunction.toString(c5));
    }

    return s_;
  }

  /** peeks if next token is end array token, and if yes, consumes it. */
  public boolean endArray()
  {
    boolean result_;

    // Consumes the next token; if it is not END_ARRAY it is pushed back so the caller's next read
    // sees it unchanged.
    JsonToken token_ = read();

    if (token_.getType() == JsonToken.END_ARRAY)
    {
      result_ = true;
    }
    else
    {
      setNextToken(token_);

      result_ = false;
    }

    return result_;
  }

  /** peeks if next token is end object token, and if yes, consumes it. */
  public boolean endObject()
  {
    boolean result_;

    // Same consume-or-push-back pattern as endArray, for END_OBJECT.
    JsonToken token_ = read();

    if (token_.getType() == JsonToken.END_OBJECT)
    {
      result_ = true;
    }
    else
    {
      setNextToken(token_);

      result_ = false;
    }

    return result_;
  }

  /**
   * creates JSON token stream from character stream. the input stream must not be read from
   * directly.
   */
  public static JsonTokenStream fromStream(CharStream stream)
  {
    // The lexer reads this stream itself and pushes one character back after each number, so
    // outside reads would take characters the token stream still expects.
    return create(stream);
  }

  /** creates JSON token stream from string. */
  public static JsonTokenStream fromString(String text)
  {
    return create(CharStream.fromString(text));
  }

  /** returns character buffer for storing JSON tokens. */
  private CharBuffer getBuffer()
  {
    return buffer;
  }

  /** returns JSON character input stream to read from. */
  private CharStream getInputStream()
  {
    return inputStream;
  }

  /**
   * returns next token to read if already read (look-ahead), else null to indicate there is no
   * current token.
   */
  private JsonToken getNextToken()
  {
    return nextToken;
  }

  /** peeks if next token is of given type. */
  public boolean nextIs(int type)
  {
    // Goes through peek, so the token is left in place for the next read.
    JsonToken token = peek();
    return token.getType() == type;
  }

  /**
   * Maps one hex digit of either case to 0 to 15, so 'b' and 'B' both give 11; any other character
   * throws.
   */
  private int parseHex1(char hex)
  {
    int result;

    if (hex >= '0' && hex <= '9')
    {
      result = hex - '0';
    }
    else if (hex >= 'a' && hex <= 'f')
    {
      result = 10 + (hex - 'a');
    }
    else if (hex >= 'A' && hex <= 'F')
    {
      result = 10 + (hex - 'A');
    }
    else
    {
      throw JsonException.withMessage(CharBuffer.append2("invalid hexadecimal digit: ",
          CharFunction.unicodePlus(hex)));
    }

    return result;
  }

  private int parseHex4(char hex1_, char hex2_, char hex3_, char hex4_)
  {
    int result_;

    int n1 = parseHex1(hex1_);
    int n2 = parseHex1(hex2_);
    int n3 = parseHex1(hex3_);
    int n4 = parseHex1(hex4_);

    // Weights the digits by 4096, 256, 16 and 1; "00e9" gives 0 + 0 + 14*16 + 9 = 233.
    result_ = (n1 * 0x1000) + (n2 * 0x100) + (n3 * 0x010) + n4;

    return result_;
  }

  /** returns next token to read, if any. */
  public JsonToken peek()
  {
    // read clears the look-ahead, so storing the token back makes peek non-consuming; two peeks in
    // a row return the same token.
    JsonToken token = read();

    setNextToken(token);

    return token;
  }

  /** returns next token to read (not thread-safe!). */
  public JsonToken read()
  {
    JsonToken token = getNextToken();

    // A token held by peek, undoRead or a failed endArray or endObject is returned without
    // touching the input.
    if (token == null)
    {
      CharStream input_ = getInputStream();

      for (;;)
      {
        // Each readChar result is cast to char and compared with END_STREAM to detect end of
        // input; characters at or below space that start no token match no branch and are skipped
        // by the loop.
        char c = (char)input_.readChar();

        if (c == '\"')
        {
          token = readString();
          break;
        }
        else if (c == 'n')
        {
          // Keywords are matched by reading exactly the remaining letters, with no check on what
          // follows, so "nullx" yields a null token and the next read fails on 'x'.
          char c1, c2, c3;
          c1 = (char)input_.readChar();
          c2 = (char)input_.readChar();
          c3 = (char)input_.readChar();
          if (c1 != 'u' || c2 != 'l' || c3 != 'l')
          {
            throw JsonException.withMessage(CharBuffer.append3("expected \'null\', found \'",
                badToken4(c, c1, c2, c3), "\'"));
          }
          token = JsonNullValue.TOKEN_NULL();
          break;
        }
        else if (c == 't')
        {
          char c1, c2, c3;
          c1 = (char)input_.readChar();
          c2 = (char)input_.readChar();
          c3 = (char)input_.readChar();
          if (c1 != 'r' || c2 != 'u' || c3 != 'e')
          {
            throw JsonException.withMessage(CharBuffer.append3("expected \'true\', found \'",
                badToken4(c, c1, c2, c3), "\'"));
          }
          token = JsonBooleanValue.TOKEN_TRUE();
          break;
        }
        else if (c == 'f')
        {
          char c1, c2, c3, c4;
          c1 = (char)input_.readChar();
          c2 = (char)input_.readChar();
          c3 = (char)input_.readChar();
          c4 = (char)input_.readChar();
          if (c1 != 'a' || c2 != 'l' || c3 != 's' || c4 != 'e')
          {
            throw JsonException.withMessage(CharBuffer.append3("expected \'false\', found \'",
                badToken5(c, c1, c2, c3, c4), "\'"));
          }
          token = JsonBooleanValue.TOKEN_FALSE();
          break;
        }
        else if ((c == '-') || (c >= '0' && c <= '9'))
        {
          token = readNumber(c);
          break;
        }
        else if (c == ':')
        {
          token = JsonColonChar.TOKEN();
          break;
        }
        else if (c == ',')
        {
          token = JsonCommaChar.TOKEN();
          break;
        }
        else if (c == '[')
        {
          token = JsonBeginArray.TOKEN();
          break;
        }
        else if (c == ']')
        {
          token = JsonEndArray.TOKEN();
          break;
        }
        else if (c == '{')
        {
          token = JsonBeginObject.TOKEN();
          break;
        }
        else if (c == '}')
        {
          token = JsonEndObject.TOKEN();
          break;
        }
        else if (c == END_STREAM)
        {
          token = JsonEndStream.TOKEN();
          break;
        }
        else if (c > ' ')
        {
          // A printable character that starts no token ends scanning with an error.
          throw JsonException.withMessage(CharBuffer.append3(
              "expected token start character, found '", CharFunction.toString(c), "\'"));
        }
      }
    }

    // Clears the look-ahead so the returned token counts as consumed.
    setNextToken(null);

    return token;
  }

  /** reads JSON number token. */
  private JsonNumberValue readNumber(char c)
  {
    CharStream input_ = getInputStream();
    CharBuffer chars_ = getBuffer();

    // The shared buffer still holds the previous token's text, so it is reset first.
    chars_.clear();

    if (c == '-')
    {
      chars_.add(c);
      c = (char)input_.readChar();
    }

    // Extra leading zeros are dropped and any digits after them kept, so "-007" is buffered as
    // "-7" and "000" as "0"; index_ counts kept digits so that a lone zero is restored.
    if (c == '0')
    {
      c = (char)input_.readChar();

      while (c == '0')
      {
        c = (char)input_.readChar();
      }

      int index_ = 0;

      while (c >= '0' && c <= '9')
      {
        chars_.add(c);
        c = (char)input_.readChar();
        index_ += 1;
      }

      if (index_ == 0)
      {
        chars_.add('0');
      }
    }
    else if (c >= '1' && c <= '9')
    {
      chars_.add(c);
      c = (char)input_.readChar();

      while (c >= '0' && c <= '9')
      {
        chars_.add(c);
        c = (char)input_.readChar();
      }
    }
    else
    {
      badNumber(chars_, c);
    }

    // A fraction or exponent must be followed by at least one digit or badNumber throws, so "1."
    // and "1e+" are rejected.
    if (c == '.')
    {
      chars_.add(c);
      c = (char)input_.readChar();

      if (c >= '0' && c <= '9')
      {
        while (c >= '0' && c <= '9')
        {
          chars_.add(c);
          c = (char)input_.readChar();
        }
      }
      else
      {
        badNumber(chars_, c);
      }
    }

    if (c == 'e' || c == 'E')
    {
      chars_.add(c);
      c = (char)input_.readChar();

      if (c == '+' || c == '-')
      {
        chars_.add(c);
        c = (char)input_.readChar();
      }

      if (c >= '0' && c <= '9')
      {
        while (c >= '0' && c <= '9')
        {
          chars_.add(c);
          c = (char)input_.readChar();
        }
      }
      else
      {
        badNumber(chars_, c);
      }
    }
    // The character that ended the number belongs to the next token, so it goes back to the input
    // unless the input has ended.
    if (c != END_STREAM)
    {
      input_.undoRead(c);
    }

    String s_ = chars_.toString();
    int n = s_.length();
    // Single-character texts "0" to "5" reuse shared tokens; "7", "-1" and longer texts get a new
    // token from JsonNumberValue.of.
    if (n == 1)
    {
      switch (s_.charAt(0))
      {
        case '0':
          return JsonNumberValue.TOKEN_ZERO();
        case '1':
          return JsonNumberValue.TOKEN_ONE();
        case '2':
          return JsonNumberValue.TOKEN_TWO();
        case '3':
          return JsonNumberValue.TOKEN_THREE();
        case '4':
          return JsonNumberValue.TOKEN_FOUR();
        case '5':
          return JsonNumberValue.TOKEN_FIVE();
      }
    }

    return JsonNumberValue.of(s_);
  }

  /** reads JSON string token. */
  private JsonStringValue readString()
  {
    CharStream input_ = getInputStream();
    CharBuffer chars_ = getBuffer();

    chars_.clear();

    for (;;)
    {
      char c = (char)input_.readChar();

      if (c == END_STREAM)
      {
        throw JsonException.withMessage("unterminated string");
      }
      else if (c == '\"')
      {
        String s_ = chars_.toString();

        int n = s_.length();

        // An empty string reuses the shared empty token; any other text gets a new token.
        return n == 0 ? JsonStringValue.TOKEN_EMPTY() : JsonStringValue.of(s_);
      }
      else if (c == '\\')
      {
        c = (char)input_.readChar();

        if (c == END_STREAM)
        {
          throw JsonException.withMessage("unterminated string escape sequence");
        }
        else if (c == 'b')
        {
          chars_.add('\b');
        }
        else if (c == 'f')
        {
          chars_.add('\f');
        }
        else if (c == 'n')
        {
          chars_.add('\n');
        }
        else if (c == 'r')
        {
          chars_.add('\r');
        }
        else if (c == 't')
        {
          chars_.add('\t');
        }
        else if (c == 'u')
        {
          char hex1_ = (char)input_.readChar();
          char hex2_ = (char)input_.readChar();
          char hex3_ = (char)input_.readChar();
          char hex4_ = (char)input_.readChar();

          if (hex1_ != END_STREAM && hex2_ != END_STREAM && hex3_ != END_STREAM
              && hex4_ != END_STREAM)
          {
            c = (char)parseHex4(hex1_, hex2_, hex3_, hex4_);

            chars_.add(c);
          }
          else
          {
            throw JsonException.withMessage("unterminated unicode escape sequence");
          }
        }
        else if (c == '\"')
        {
          chars_.add('\"');
        }
        else if (c == '/')
        {
          chars_.add('/');
        }
        else if (c == '\\')
        {
          chars_.add('\\');
        }
        else
        {
          throw JsonException.withMessage(CharBuffer.append2("invalid string escape character: ",
              CharFunction.unicodePlus(c)));
        }
      }
      else if (c >= ' ')
      {
        // Unescaped characters below space fall to the else branch and are rejected; all others
        // are copied as they are.
        chars_.add(c);
      }
      else
      {
        throw JsonException.withMessage(CharBuffer.append2("invalid string character: ",
            CharFunction.unicodePlus(c)));
      }
    }
  }

  /** assigns character buffer. */
  private void setBuffer(CharBuffer value)
  {
    buffer = value;
  }

  /** assigns JSON character input stream to read from. */
  private void setInputStream(CharStream value)
  {
    inputStream = value;
  }

  /**
   * assigns next token to read if already read (look-ahead), or null to indicate there is no
   * current token.
   */
  private void setNextToken(JsonToken value)
  {
    nextToken = value;
  }

  /** undoes reading a token (pushes it back for rereading). */
  public void undoRead(JsonToken token)
  {
    // Only one token is held, so a second undoRead before a read replaces the first.
    setNextToken(token);
  }

  /** helper function to create token stream. */
  private static JsonTokenStream create(CharStream stream)
  {
    // nextToken starts null and the field initializer supplies the buffer, so the first read scans
    // the input.
    JsonTokenStream x = new JsonTokenStream();

    x.setInputStream(stream);

    return x;
  }
}
