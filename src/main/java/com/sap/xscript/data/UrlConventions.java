/*
 * Converts between entity keys or single values and their OData URL text, in both directions.
 * Formatting runs from formatAbsolute or formatCanonical through formatEntityKey and
 * formatKeyValues to formatDataValue for each key value. formatDataValue switches to V3-style
 * literals, with type prefixes and suffixes, when the context's version code is 300 or less.
 * Parsing runs from parseCanonical, which finds the key parentheses with quote-aware scans and
 * splits the parts with getUnquotedParts, to parseDataValue, which strips quotes and suffixes
 * before the schema parsers run. Quoted text is written with doubled apostrophes by
 * singleQuotedText and read back by textBetweenQuotes or removeQuotesFrom. All members are static
 * and keep no state.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.BooleanFunction;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class UrlConventions
 {
  // Obsolete: use formatCanonical.
  public static String entityReference(EntityValue value, DataContext context)
   {
    DebugConsole.warn("OBSOLETE: UrlConventions.entityReference was called. Please use UrlConventions.formatCanonical!");
    return formatCanonical(value, context);
   }

  /**
   * Returns the index of the first ch outside single-quoted text, or -1 if there is none. Each
   * apostrophe toggles the quoted state, and inside quotes a doubled apostrophe is an escape that
   * does not close the quote. For example, ',' in a='x,y',b is found at index 7, not 4.
   */
  private static int firstUnquotedPos(char ch, String text)
   {
    int pos = -1;
    boolean quote = false;
    int n = text.length();
    for (int i = 0; i < n; ++i)
     {
      char a = text.charAt(i);
      if (a == '\'')
       {
        // The escape check runs only inside quotes; outside, two apostrophes open and then close
        // an empty quoted span.
        if (quote && i + 1 < n)
         {
          char b = text.charAt(i + 1);
          if (b == '\'')
           {
            // Skip escaped character.
            ++i;

            // Stepping past the second apostrophe leaves the quoted state unchanged.
            continue;
           }
         }

        if (!quote)
          quote = true;
        else
          quote = false;
       }
      else if (a == ch)
       {
        // A match inside quotes is ignored; the loop stops at the first unquoted one.
        if (!quote)
         {
          pos = i;
          break;
         }
       }
     }

    return pos;
   }

  /**
   * Builds the canonical Set(key) text and puts the service root in front of it, or a fixed
   * placeholder host when no context is given; the root is joined with no separator added.
   */
  public static String formatAbsolute(EntityValue value, DataContext context)
   {
    // The qualified set name is percent-encoded, so parseCanonical must search for the same
    // encoded form.
    String uri = StringFunction.percentEncode(value.getEntitySet().getQualifiedName());

    uri = CharBuffer.append2(uri, formatEntityKey(value, context));

    if (context == null)
      uri = CharBuffer.append2("http://odata.host/", uri);
    else
      uri = CharBuffer.append2(context.getServiceRoot(), uri);

    return uri;
   }

  /**
   * Returns the relative form with no service root, for example the encoded set name followed by
   * (1) for a single int key of 1; parseCanonical reads this form back.
   */
  public static String formatCanonical(EntityValue value, DataContext context)
   {
    String uri = StringFunction.percentEncode(value.getEntitySet().getQualifiedName());

    uri = CharBuffer.append2(uri, formatEntityKey(value, context));

    return uri;
   }

  public static String formatDataValue(DataValue value, DataContext context)
   {
    // Without a context the V4 rules apply (version code 400); any code of 300 or less selects the
    // V3 literal forms below.
    int version = (context != null) ? context.getVersionCode() : 400;
    boolean v3 = version <= 300; // Do we format according to OData V3?

    String result;

    // A null reference formats as the literal null, which parseDataValue maps back to null.
    if (value == null)
     {
      // Null value.
      result = "null";
     }
    else
     {
      DataValue ref = NullableObject.getValue(value);

      // A property reference is written as its percent-encoded name rather than as a literal.
      if (ref instanceof PropertyInfo)
       {
        // Format property name.
        PropertyInfo ref2 = (PropertyInfo)ref;

        result = StringFunction.percentEncode(ref2.getName());
       }
      else
       {
        DataType type = ref.getDataType();

        // Each case writes the literal for one type code. V3 adds type prefixes or suffixes that
        // V4 drops, so 5 as a long is 5L under V3 and 5 under V4.
        switch (type.getCode())
         {
          case 2: // binary
           {
            byte[] binary = BinaryValue.getBinary(ref);

            // V3 writes hex inside X'...' and V4 writes Base64 inside binary'...'; parseDataValue
            // chooses the matching decoder from the version code and reads the text between the
            // first and last apostrophe.
            if (v3)
              result = CharBuffer.append3("X'", Base16Binary.format(binary), "'");
            else
              result = CharBuffer.append3("binary'", Base64Binary.formatPadSafe(binary, false, true), "'");
            break;
           }
          case 3: // boolean
           {
            boolean flag = BooleanValue.getBoolean(ref);

            result = BooleanFunction.toString(flag);
            break;
           }
          case 5: // byte
           {
            byte value2 = ByteValue.getByte(ref);

            result = ByteFunction.toString(value2);
            break;
           }
          case 4: // char
           {
            char value2 = CharValue.getChar(ref);

            result = CharFunction.toString(value2);

            // The char is percent-encoded first and then quoted by singleQuotedText, the same path
            // that string values take.
            result = StringFunction.percentEncode(result);
            result = singleQuotedText(result);
            break;
           }
          case 22: // date
           {
            LocalDate value2 = (LocalDate)ref;

            // Dates get the date prefix and quotes only under V3; removeQuotesFrom lets
            // parseDataValue accept both forms.
            if (v3)
              result = CharBuffer.append3("date'", value2.toString(), "'");
            else
              result = value2.toString();
            break;
           }
          case 24: // date-time
           {
            LocalDateTime value2 = (LocalDateTime)ref;

            if (v3)
              result = CharBuffer.append3("datetime'", value2.toString(), "'");
            else
              result = value2.toString();
            break;
           }
          case 25: // date-time with offset
           {
            GlobalDateTime value2 = (GlobalDateTime)ref;

            if (v3)
              result = CharBuffer.append3("datetimeoffset'", value2.toString(), "'");
            else
              result = value2.toString();
            break;
           }
          case 10: // decimal
           {
            BigDecimal big = DecimalValue.getDecimal(ref);

            result = DecimalFunction.toString(big);

            // Decimals carry an M suffix under V3 only, so 1.5 becomes 1.5M; removeTypeSuffix
            // strips it again when parsing.
            result = CharBuffer.append2(result, v3 ? "M" : "");
            break;
           }
          case 12: // double
           {
            double value2 = DoubleValue.getDouble(ref);

            result = DoubleFunction.toString(value2);

            // The double text is percent-encoded before the V3 D suffix is added.
            result = StringFunction.percentEncode(result);
            result = CharBuffer.append2(result, v3 ? "D" : "");
            break;
           }
          case 26: // day-time duration
           {
            DayTimeDuration value2 = (DayTimeDuration)ref;

            // Both versions quote the duration; only the prefix word differs, time under V3 and
            // duration under V4.
            result = CharBuffer.append3(v3 ? "time'" : "duration'", value2.toString(), "'");
            break;
           }
          case 18: // guid
           {
            GUID value2 = ((GuidValue)ref).getValue();

            // Under V3 the GUID text is wrapped as guid'...'; under V4 it is written bare.
            if (v3)
              result = CharBuffer.append2("guid", singleQuotedText(value2.toString36()));
            else
              result = value2.toString36();
            break;
           }
          case 17: // enum
           {
            // Enum literals are the type name followed by the member text in apostrophes;
            // parseDataValue keeps only the part between the apostrophes and looks the member up
            // by that name.
            result = CharBuffer.append4(type.getName(), "'", ref.toString(), "'");
            break;
           }
          case 11: // float
           {
            float value2 = FloatValue.getFloat(ref);

            result = FloatFunction.toString(value2);

            result = StringFunction.percentEncode(result);
            result = CharBuffer.append2(result, v3 ? "F" : "");
            break;
           }
          case 7: // int
           {
            int value2 = IntValue.getInt(ref);

            result = IntFunction.toString(value2);
            break;
           }
          case 9: // integer
           {
            BigInteger big = IntegerValue.getInteger(ref);

            result = IntegerFunction.toString(big);

            // Integer values use the same M suffix as decimals under V3.
            result = CharBuffer.append2(result, v3 ? "M" : "");
            break;
           }
          case 8: // long
           {
            long value2 = LongValue.getLong(ref);

            result = LongFunction.toString(value2);

            // The V3 L suffix marks a long; parseDataValue removes it with removeTypeSuffix.
            result = CharBuffer.append2(result, v3 ? "L" : "");
            break;
           }
          case 6: // short
           {
            short value2 = ShortValue.getShort(ref);

            result = ShortFunction.toString(value2);
            break;
           }
          case 1: // string
           {
            String value2 = StringValue.getString(ref);

            // String literals are percent-encoded and then wrapped in apostrophes by
            // singleQuotedText, which doubles any apostrophe left in the encoded text.
            result = StringFunction.percentEncode(value2);
            result = singleQuotedText(result);
            break;
           }
          case 23: // time of day
           {
            LocalTime value2 = (LocalTime)ref;

            if (v3)
              result = CharBuffer.append3("timeofday'", value2.toString(), "'");
            else
              result = value2.toString();
            break;
           }
          case 13: // unsigned byte
           {
            int value2 = UnsignedByte.getInt(ref);

            // Unsigned bytes and shorts are held as int and printed without a suffix in either
            // version.
            result = IntFunction.toString(value2);
            break;
           }
          case 14: // unsigned short
           {
            int value2 = UnsignedShort.getInt(ref);

            result = IntFunction.toString(value2);
            break;
           }
          default:
           {
            // Any other type code has no URL literal form here and raises a query exception naming
            // the type and the value.
            throw DataQueryException.withMessage(CharBuffer.append4("Cannot format: type = ", ObjectFunction.toString(type), ", value = ", ObjectFunction.toString(ref)));
           }
         }

        result = NullableString.getValue(result);
       }
     }

    return result;
   }

  /**
   * formatKeyValues pairs the i-th key value with the i-th key property, so getKeyValues must
   * return the values in that order.
   */
  public static String formatEntityKey(EntityValue value, DataContext context)
   {
    EntityType type = value.getEntityType();
    DataValueList values = value.getKeyValues();

    return formatKeyValues(type, values, context);
   }

  /**
   * Writes (v) for a single key and (name=v,...) for composite keys, for example (1) or
   * (Id=1,Line=2). values must hold at least as many entries as the type has key properties,
   * because entry i is read for key property i.
   */
  public static String formatKeyValues(EntityType type, DataValueList values, DataContext context)
   {
    String result;

    CharBuffer cb = new CharBuffer();

    cb.add('(');

    // nk decides whether names are written; only a key with exactly one property is written by
    // position.
    int nk = type.getKeyProperties().length();
    int i = 0;

    PropertyInfoList pi_list = type.getKeyProperties();
    int pi_count = pi_list.length();
    int pi_index = 0;
    while (pi_index < pi_count)
     {
      PropertyInfo pi = pi_list.get(pi_index);
      // Commas go only between parts, never before the first.
      if (i > 0)
        cb.append(",");

      int next = i + 1;
      DataValue dv = values.get(i);

      if (nk != 1)
       {
        cb.append(pi.getName());
        cb.add('=');
       }

      cb.append(UrlConventions.formatDataValue(dv, context));

      pi_index += 1;
      i = next;
     }

    cb.add(')');

    result = cb.toString();

    return result;
   }

  /**
   * Splits text at each ch outside quotes and trims each part, so 'a,b',c split at ',' gives two
   * parts. The scan runs one step past the end and treats that step as a separator, so the
   * trailing part is collected too; empty text yields a single empty part.
   */
  private static StringList getUnquotedParts(char ch, String text)
   {
    StringList result = new StringList();

    boolean quote = false;
    int start = 0;
    int n = text.length();
    for (int i = 0; i <= n; ++i)
     {
      char a;

      // This extra separator at i == n flushes the last part.
      if (i == n)
        a = ch; // force extract
      else
        a = text.charAt(i);

      if (a == '\'')
       {
        if (quote && i + 1 < n)
         {
          char b = text.charAt(i + 1);
          if (b == '\'')
           {
            // Skip escaped character.
            ++i;

            continue;
           }
         }

        if (!quote)
          quote = true;
        else
          quote = false;
       }
      else if (a == ch)
       {
        if (!quote)
         {
          // Extract part.
          String part = StringFunction.substring(text, start, i);

          part = StringFunction.trim(part);

          result.add(part);

          // The next part starts just after the separator.
          start = i + 1;
         }
       }
     }

    return result;
   }

  /**
   * Uses the same scan as firstUnquotedPos, but it runs to the end and keeps the last unquoted
   * match, returning -1 when there is none.
   */
  private static int lastUnquotedPos(char ch, String text)
   {
    int pos = -1;
    boolean quote = false;
    int n = text.length();
    for (int i = 0; i < n; ++i)
     {
      char a = text.charAt(i);
      if (a == '\'')
       {
        if (quote && i + 1 < n)
         {
          char b = text.charAt(i + 1);
          if (b == '\'')
           {
            // Skip escaped character.
            ++i;

            continue;
           }
         }

        if (!quote)
          quote = true;
        else
          quote = false;
       }
      else if (a == ch)
       {
        if (!quote)
          pos = i;
       }
     }

    return pos;
   }

  public static String makeRelative(String fullUrl, String rawPath)
   {
    String result;

    if (fullUrl == null || rawPath == null)
      result = null;
    else
     {
      result = NullableString.getValue(fullUrl);

      String path = NullableString.getValue(rawPath);

      int hostPos = StringFunction.indexOf(result, "://");
      if (hostPos != -1)
       {
        // The search starts after ://, so the path cannot match inside the scheme.
        int partPos = StringFunction.indexOf(result, path, hostPos + 3);
        if (partPos != -1)
          result = StringFunction.substring(result, path.length() + partPos);
       }
     }

    return result;
   }

  /**
   * Reads Set(key) text back into an EntityValue of the context's top entity set, marked as not
   * new. Returns null when the prefix is missing, the parenthesis is unclosed, the key count is
   * wrong, or a name is unknown or not a key. Quote scanning runs on the text as given, and each
   * value is decoded once before it is parsed.
   */
  public static EntityValue parseCanonical(String relativeUrl, DataContext context)
   {
    EntityValue result;

    // The context's top entity set decides which set name must come before the key; without one,
    // nothing can be parsed. context itself must not be null.
    EntitySet es = context.topEntity();
    if (es == null)
      result = null;
    else
     {
      es = NullableObject.getValue(es);

      String setName = StringFunction.percentEncode(es.getQualifiedName());

      String prefix;
      int startPos;
      int parenPos;
      int endParen;

      // Text containing :// is treated as a full URL, where /Set( may appear anywhere; any other
      // text must begin with Set(.
      if (StringFunction.indexOf(relativeUrl, "://") != -1)
       {
        prefix = CharBuffer.append3("/", setName, "(");

        startPos = StringFunction.indexOf(relativeUrl, prefix);
        if (startPos == -1)
          return null;

        parenPos = setName.length() + startPos + 1;
        String mySuffix = StringFunction.substring(relativeUrl, startPos);

        // The closing parenthesis is searched for from the prefix on, so parentheses earlier in
        // the URL are not seen; the offset is then added back to index the full text. In the
        // example, endParen is 9 in the suffix and 17 overall.
        endParen = firstUnquotedPos(')', mySuffix);
        if (endParen == -1)
          return null;

        endParen += startPos;
       }
      else
       {
        prefix = CharBuffer.append2(setName, "(");

        startPos = StringFunction.indexOf(relativeUrl, prefix);
        if (startPos != 0)
          return null;

        // Here startPos is 0, so for People(1) parenPos is 6 and endParen is 8.
        parenPos = setName.length() + startPos;
        endParen = firstUnquotedPos(')', relativeUrl);
        if (endParen == -1)
          return null;
       }

      EntityType et = es.getEntityType();
      // The key text lies strictly between the parentheses, which is 1 in both examples above.
      String keysText = StringFunction.substring(relativeUrl, parenPos + 1, endParen);

      // Commas inside quoted values do not split parts.
      StringList parts = UrlConventions.getUnquotedParts(',', keysText);

      PropertyInfoList keyProps = et.getKeyProperties();
      // Every key must be given. Named parts may come in any order, and each value is stored on
      // the property its part names.
      if (parts.length() != keyProps.length())
        result = null;
      else
       {
        // Parse key or key elements.
        DataValueList values = new DataValueList(parts.length());
        // partProps records which property each parsed value belongs to, in part order.
        PropertyInfoList partProps = new PropertyInfoList(parts.length());
        int keyIndex = 0;

        int part_count = parts.length();
        int part_index = 0;
        while (part_index < part_count)
         {
          PropertyInfo pi;
          String valueText;

          String part = parts.get(part_index);

          // An unquoted equals sign marks a named part; an equals sign inside a quoted value does
          // not.
          int equal = firstUnquotedPos('=', part);
          if (equal != -1)
           {
            // Get name and value of key property.
            String name = StringFunction.substring(part, 0, equal);

            name = StringFunction.trim(name);

            // An unknown name and the name of a non-key property both make the whole parse return
            // null.
            pi = et.getPropertyMap().get(name);
            if (pi == null)
              return null;

            if (!pi.isKey()) // Must be a key property!
              return null;

            valueText = StringFunction.substring(part, equal + 1);

            valueText = StringFunction.trim(valueText);
           }
          else
           {
            // Get value of single, positional key element.
            pi = keyProps.get(keyIndex);

            // A positional part takes the key property at the same position, and its text is used
            // as trimmed by getUnquotedParts.
            valueText = part;
           }

          pi = NullableObject.getValue(pi);

          // Quoted values are decoded by parseDataValue; unquoted ones are decoded here.
          if (StringFunction.indexOf(valueText, "'") == -1)
            valueText = StringFunction.percentDecode(valueText);

          // parseDataValue throws for a type code it cannot parse, or for a type that needs quotes
          // but has no quote pair, so those cases are not turned into null.
          DataValue value = UrlConventions.parseDataValue(valueText, pi.getType(), context);

          values.add(value);
          partProps.add(pi);

          part_index += 1;
          keyIndex += 1;
         }

        // The entity is created for the set's type and bound to the set before its keys are set.
        EntityValue myValue = EntityValue.ofType(et).inSet(es);

        // keyIndex is reused to walk the values in step with partProps.
        keyIndex = 0;

        PropertyInfoList pi_list = partProps;
        int pi_count = pi_list.length();
        int pi_index = 0;
        while (pi_index < pi_count)
         {
          PropertyInfo keyProp = pi_list.get(pi_index);

          int next = keyIndex + 1;
          DataValue value = values.get(keyIndex);
          myValue.setValue(keyProp, value);

          pi_index += 1;
          keyIndex = next;
         }

        myValue.setNew(false);

        result = myValue;
       }
     }

    return result;
   }

  /**
   * Turns one literal into a value of the given type, accepting both the V3 and the V4 form where
   * they differ. The exact text null gives null for any type. Unlike formatDataValue, it needs a
   * non-null context, because it reads the version code directly.
   */
  public static DataValue parseDataValue(String text, DataType type, DataContext context)
   {
    DataValue value;

    if (StringOperator.equal(text, "null"))
     {
      // Null value.
      value = null;
     }
    else
     {
      int version = context.getVersionCode();

      switch (type.getCode())
       {
        case 2: // binary
         {
          byte[] binary;

          // The version code, not the literal's prefix, chooses the decoder: hex for 300 or less,
          // Base64 otherwise.
          if (version <= 300)
            binary = Base16Binary.parse(UrlConventions.textBetweenQuotes(text));
          else
            binary = Base64Binary.parse(UrlConventions.textBetweenQuotes(text));
          value = BinaryValue.of(binary);
          break;
         }
        case 3: // boolean
         {
          boolean flag = SchemaFormat.parseBoolean(text);
          value = BooleanValue.of(flag);
          break;
         }
        case 5: // byte
         {
          byte b = SchemaFormat.parseByte(text);
          value = ByteValue.of(b);
          break;
         }
        case 4: // char
         {
          String string = UrlConventions.textBetweenQuotes(text);
          // The char comes from the quoted text after percent-decoding and undoubling apostrophes.
          char ch = StringFunction.toChar(string);
          value = CharValue.of(ch);
          break;
         }
        case 22: // date
         {
          // removeQuotesFrom accepts both the V3 prefixed, quoted form and the bare V4 form,
          // returning bare text unchanged.
          String text2 = UrlConventions.removeQuotesFrom(text);
          LocalDate date = LocalDate.parse(text2);
          value = date;
          break;
         }
        case 24: // date-time
         {
          String text2 = UrlConventions.removeQuotesFrom(text);
          LocalDateTime datetime = LocalDateTime.parse(text2);
          value = datetime;
          break;
         }
        case 25: // date-time with offset
         {
          String text2 = UrlConventions.removeQuotesFrom(text);
          GlobalDateTime global = GlobalDateTime.parse(text2);
          value = global;
          break;
         }
        case 10: // decimal
         {
          // removeTypeSuffix drops one trailing m or M, so 1.5M and 1.5 both parse as 1.5.
          text = UrlConventions.removeTypeSuffix(text, 'm', 'M');
          BigDecimal big = SchemaFormat.parseDecimal(text);
          value = DecimalValue.of(big);
          break;
         }
        case 12: // double
         {
          text = UrlConventions.removeTypeSuffix(text, 'd', 'D');
          double d = SchemaFormat.parseDouble(text);
          value = DoubleValue.of(d);
          break;
         }
        case 26: // day-time duration
         {
          String text2 = UrlConventions.removeQuotesFrom(text);
          DayTimeDuration duration = DayTimeDuration.parse(text2);
          value = duration;
          break;
         }
        case 27: // year-month duration
         {
          // Year-month durations are accepted here in quoted or bare form.
          String text2 = UrlConventions.removeQuotesFrom(text);
          YearMonthDuration duration = YearMonthDuration.parse(text2);
          value = duration;
          break;
         }
        case 18: // guid
         {
          // Both guid'...' under V3 and the bare GUID under V4 reduce to the GUID text.
          String text2 = UrlConventions.removeQuotesFrom(text);
          GUID guid = GUID.fromString(text2);
          value = GuidValue.of(guid);
          break;
         }
        case 17: // enum
         {
          // Only the member name between the apostrophes is kept, so a literal ending in 'Red'
          // looks up Red. The type must be an EnumType.
          text = UrlConventions.removeQuotesFrom(text);
          DataValue member = ((EnumType)type).getMember(text);
          value = member;
          break;
         }
        case 11: // float
         {
          text = UrlConventions.removeTypeSuffix(text, 'f', 'F');
          float f = SchemaFormat.parseFloat(text);
          value = FloatValue.of(f);
          break;
         }
        case 7: // int
         {
          int n = SchemaFormat.parseInt(text);
          value = IntValue.of(n);
          break;
         }
        case 9: // integer
         {
          text = UrlConventions.removeTypeSuffix(text, 'm', 'M');
          BigInteger big = SchemaFormat.parseInteger(text);
          value = IntegerValue.of(big);
          break;
         }
        case 8: // long
         {
          // Both 5L and 5 parse as the long 5.
          text = UrlConventions.removeTypeSuffix(text, 'l', 'L');
          long l = SchemaFormat.parseLong(text);
          value = LongValue.of(l);
          break;
         }
        case 6: // short
         {
          short s = SchemaFormat.parseShort(text);
          value = ShortValue.of(s);
          break;
         }
        case 1: // string
         {
          // Strings must be quoted; textBetweenQuotes throws otherwise.
          String string = UrlConventions.textBetweenQuotes(text);
          value = StringValue.of(string);
          break;
         }
        case 23: // time of day
         {
          String text2 = UrlConventions.removeQuotesFrom(text);
          LocalTime time = LocalTime.parse(text2);
          value = time;
          break;
         }
        case 13: // unsigned byte
         {
          int n = SchemaFormat.parseUnsignedByte(text);
          value = UnsignedByte.of(n);
          break;
         }
        case 14: // unsigned short
         {
          int n = SchemaFormat.parseUnsignedShort(text);
          value = UnsignedShort.of(n);
          break;
         }
        default:
         {
          // A type code with no case here raises a type exception naming the type and the text.
          throw DataTypeException.withMessage(CharBuffer.append4("Cannot parse: type = ", ObjectFunction.toString(type), ", value = ", text));
         }
       }
     }

    return value;
   }

  /**
   * Returns the text between the first and last apostrophe, percent-decoded and with doubled
   * apostrophes reduced to one, so x'a''b' gives a'b. Text with no apostrophe comes back
   * unchanged.
   */
  private static String removeQuotesFrom(String text)
   {
    // Find quoted part of text.
    int quotePos = StringFunction.indexOf(text, "'");

    int endQuote = StringFunction.lastIndexOf(text, "'");

    String result;

    if (quotePos == -1 || endQuote == -1)
      result = text;
    else
     {
      // Extract quoted part.
      String a = StringFunction.substring(text, quotePos + 1, endQuote);

      a = StringFunction.percentDecode(a);
      a = StringFunction.replaceAll(a, "''", "'");

      result = a;
     }

    return result;
   }

  /**
   * Drops one trailing suffix character if it matches either case, so 12L becomes 12. Empty text
   * and text without the suffix come back unchanged.
   */
  private static String removeTypeSuffix(String text, char lowerSuffix, char upperSuffix)
   {
    int n = text.length();
    if (n > 0)
     {
      char c = text.charAt(n - 1);
      if (c == lowerSuffix || c == upperSuffix)
        text = StringFunction.substring(text, 0 - 0, n - 1 - 0);
     }

    return text;
   }

  /**
   * Wraps text in apostrophes after doubling each apostrophe in it, so it's becomes 'it''s'.
   */
  private static String singleQuotedText(String text)
   {
    String a = "'";
    
    String b = StringFunction.replaceAll(text, "'", "''");
    
    String c = "'";
    
    return CharBuffer.append3(a, b, c);
   }

  /**
   * Works like removeQuotesFrom, but a quote pair is required: with no apostrophe or only one, it
   * throws instead of returning the text. The first and last apostrophes bound the content, so
   * doubled apostrophes inside survive until the replace.
   */
  private static String textBetweenQuotes(String text)
   {
    String result;

    int quotePos = StringFunction.indexOf(text, "'");

    int endQuote = StringFunction.lastIndexOf(text, "'");

    if (quotePos == -1 || endQuote <= quotePos)
      throw DataServiceException.withMessage(CharBuffer.append2("Expected quoted string in URL, found: ", text));

    String a = StringFunction.substring(text, quotePos + 1, endQuote);
    
    // Decoding comes before undoubling, in the same order as removeQuotesFrom.
    String b = StringFunction.percentDecode(a);
    
    String c = StringFunction.replaceAll(b, "''", "'");
    
    result = c;

    return result;
   }
 }
