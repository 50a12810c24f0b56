/*
 * Describes a data type by an integer code, a name, an optional item type for lists and an
 * optional base type. Codes are grouped into numeric ranges, and the is* predicates test
 * membership by comparing the code with range bounds rather than consulting the registry. forCode
 * and forName resolve registered types through the BasicTypes singleton and throw
 * DataTypeException when nothing matches. List types are assembled by getList, which names them
 * after their item type, and listOf picks the list code from the item's kind.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;

public class DataType
{
  //
  // Declarations
  //

  public static final int ANNOTATION_PATH = 82;

  public static final int BINARY = 2;
  /**
   * Each basic list code is its item code plus 60, so BINARY_LIST is 62 and DOUBLE_LIST is 72;
   * these fill 61 to 72 inside the 60 to 76 band that isList tests.
   */
  public static final int BINARY_LIST = BINARY + 60;

  public static final int BOOLEAN = 3;
  public static final int BOOLEAN_LIST = BOOLEAN + 60;

  public static final int BYTE = 5;
  public static final int BYTE_LIST = BYTE + 60;

  public static final int BYTE_STREAM = 19;

  public static final int CHAR = 4;
  public static final int CHAR_LIST = CHAR + 60;

  public static final int CHAR_STREAM = 20;

  public static final int COMPLEX_VALUE = 51;
  /**
   * The object, complex and entity list codes add 23 instead: OBJECT_LIST is 73,
   * COMPLEX_VALUE_LIST 74 and ENTITY_VALUE_LIST 75, right after DOUBLE_LIST and before
   * DATA_VALUE_LIST at 76.
   */
  public static final int COMPLEX_VALUE_LIST = COMPLEX_VALUE + 23;

  public static final int DATA_VALUE_LIST = 76;

  public static final int DAY_TIME_DURATION = 26;

  public static final int DECIMAL = 10;
  public static final int DECIMAL_LIST = DECIMAL + 60;

  public static final int DOUBLE = 12;
  public static final int DOUBLE_LIST = DOUBLE + 60;

  public static final int DYNAMIC_PATH = 85;

  public static final int EDM_PRIMITIVE = 49;

  public static final int ENTITY_VALUE = 52;
  public static final int ENTITY_VALUE_LIST = ENTITY_VALUE + 23;

  public static final int ENUM_VALUE = 17;

  public static final int FLOAT = 11;
  public static final int FLOAT_LIST = FLOAT + 60;

  public static final int GEOGRAPHY_COLLECTION = 38;

  public static final int GEOGRAPHY_LINE_STRING = 34;

  public static final int GEOGRAPHY_MULTI_LINE_STRING = 35;

  public static final int GEOGRAPHY_MULTI_POINT = 33;

  public static final int GEOGRAPHY_MULTI_POLYGON = 37;

  public static final int GEOGRAPHY_POINT = 32;

  public static final int GEOGRAPHY_POLYGON = 36;

  public static final int GEOGRAPHY_VALUE = 31;

  public static final int GEOMETRY_COLLECTION = 48;

  public static final int GEOMETRY_LINE_STRING = 44;

  public static final int GEOMETRY_MULTI_LINE_STRING = 45;

  public static final int GEOMETRY_MULTI_POINT = 43;

  public static final int GEOMETRY_MULTI_POLYGON = 47;

  public static final int GEOMETRY_POINT = 42;

  public static final int GEOMETRY_POLYGON = 46;

  public static final int GEOMETRY_VALUE = 41;

  public static final int GLOBAL_DATE_TIME = 25;

  public static final int GUID_VALUE = 18;

  public static final int INT = 7;
  public static final int INT_LIST = INT + 60;

  public static final int INTEGER = 9;
  public static final int INTEGER_LIST = INTEGER + 60;

  public static final int LIST = 60;

  public static final int LOCAL_DATE = 22;

  public static final int LOCAL_DATE_TIME = 24;

  public static final int LOCAL_TIME = 23;

  public static final int LONG = 8;
  public static final int LONG_LIST = LONG + 60;

  public static final int NAVIGATION_PATH = 84;

  public static final int OBJECT = 50;
  public static final int OBJECT_LIST = OBJECT + 23;

  public static final int PATH = 80;

  public static final int PATH_EXPRESSION = 81;

  public static final int QUERY_EXPAND_ITEM = 95;

  public static final int QUERY_FILTER = 91;

  public static final int QUERY_FUNCTION_CALL = 92;

  public static final int QUERY_OPERATOR_CALL = 93;

  public static final int QUERY_SELECT_ITEM = 94;

  public static final int QUERY_SORT_ITEM = 96;

  public static final int SHORT = 6;
  public static final int SHORT_LIST = SHORT + 60;

  public static final int STREAM_LINK = 21;

  public static final int STRING = 1;
  public static final int STRING_LIST = STRING + 60;

  public static final int STRUCTURAL_PATH = 83;

  public static final int UNKNOWN = 0;

  public static final int UNSIGNED_BYTE = 13;

  public static final int UNSIGNED_INT = 15;

  public static final int UNSIGNED_LONG = 16;

  public static final int UNSIGNED_SHORT = 14;

  public static final int YEAR_MONTH_DURATION = 27;

  private static DataType undefined_;

  /**
   * isDerived is true exactly when this is non-null.
   */
  protected DataType my_base_;

  protected int my_code_;

  /**
   * Element type of a list type; getList sets it and getBasic leaves it null.
   */
  protected DataType my_item_;

  protected String my_name_;

  //
  // Constructors
  //

  protected DataType()
  {
  }

  //
  // Accessors
  //

  public static DataType forCode(int code)
  {
    // Every code, list codes included, must be registered with BasicTypes, or the lookup fails
    // before the switch is reached.
    DataType dt = BasicTypes.getSingleton().byCode(code);
    if (dt == null) {
      throw DataTypeException.withMessage(CharBuffer.append2("DataType not found for code: ", IntFunction.toString(code)));
    }
    // For the thirteen basic and object list codes, the registered entry is not returned. A fresh
    // list type is built on each call, with its item from a recursive forCode, so
    // forCode(INT_LIST) yields code 67 whose item is the type for code 7.
    switch (code) {
      case DataType.BINARY_LIST:
        return getList(DataType.BINARY_LIST, forCode(DataType.BINARY));
      case DataType.BOOLEAN_LIST:
        return getList(DataType.BOOLEAN_LIST, forCode(DataType.BOOLEAN));
      case DataType.BYTE_LIST:
        return getList(DataType.BYTE_LIST, forCode(DataType.BYTE));
      case DataType.CHAR_LIST:
        return getList(DataType.CHAR_LIST, forCode(DataType.CHAR));
      case DataType.DECIMAL_LIST:
        return getList(DataType.DECIMAL_LIST, forCode(DataType.DECIMAL));
      case DataType.DOUBLE_LIST:
        return getList(DataType.DOUBLE_LIST, forCode(DataType.DOUBLE));
      case DataType.FLOAT_LIST:
        return getList(DataType.FLOAT_LIST, forCode(DataType.FLOAT));
      case DataType.INT_LIST:
        return getList(DataType.INT_LIST, forCode(DataType.INT));
      case DataType.INTEGER_LIST:
        return getList(DataType.INTEGER_LIST, forCode(DataType.INTEGER));
      case DataType.LONG_LIST:
        return getList(DataType.LONG_LIST, forCode(DataType.LONG));
      case DataType.OBJECT_LIST:
        return getList(DataType.OBJECT_LIST, forCode(DataType.OBJECT));
      case DataType.SHORT_LIST:
        return getList(DataType.SHORT_LIST, forCode(DataType.SHORT));
      case DataType.STRING_LIST:
        return getList(DataType.STRING_LIST, forCode(DataType.STRING));
      default:
        // Codes outside those cases, including COMPLEX_VALUE_LIST, ENTITY_VALUE_LIST and
        // DATA_VALUE_LIST, return the registered type as it is.
        return NullableObject.getValue(dt);
    }
  }

  public static DataType forName(String name)
  {
    DataType dt = BasicTypes.getSingleton().byName(name);
    if (dt == null) {
      throw DataTypeException.withMessage(CharBuffer.append2("DataType not found for name: ", name));
    }
    return NullableObject.getValue(dt);
  }

  public DataType getBaseType()
  {
    return NullableObject.getValue(getMy_base());
  }

  static DataType getBasic(int code, String name)
  {
    // Builds a type with just a name and a code; item and base stay null, so isDerived reports
    // false.
    DataType type = new DataType();
    type.setMy_name(name);
    type.setMy_code(code);
    return type;
  }

  public int getCode()
  {
    return getMy_code();
  }

  public DataType getItemType()
  {
    return NullableObject.getValue(getMy_item());
  }

  static DataType getList(int code, DataType item)
  {
    DataType type = new DataType();
    // The name is the item's name with "*" appended, so an item named Address gives Address*.
    type.setMy_name(CharBuffer.append2(item.getName(), "*"));
    type.setMy_code(code);
    type.setMy_item(item);
    return type;
  }

  protected DataType getMy_base()
  {
    return this.my_base_;
  }

  protected int getMy_code()
  {
    return this.my_code_;
  }

  protected DataType getMy_item()
  {
    return this.my_item_;
  }

  protected String getMy_name()
  {
    return this.my_name_;
  }

  public String getName()
  {
    return getMy_name();
  }

  public static DataType getUndefined()
  {
    return DataType.undefined_;
  }

  public boolean isBasic()
  {
    int c = getCode();
    // Codes 1 to 48 count as basic, except 19 to 21. ENUM_VALUE (17) and GEOMETRY_POINT (42) are
    // basic; CHAR_STREAM (20), UNKNOWN (0) and EDM_PRIMITIVE (49) are not.
    return (c >= DataType.STRING && c <= DataType.GEOMETRY_COLLECTION) && (c < DataType.BYTE_STREAM || c > DataType.STREAM_LINK);
  }

  public boolean isBasicList()
  {
    // Reads the item field directly, so it depends on list types carrying an item, as those from
    // getList do.
    return isList() && getMy_item().isBasic();
  }

  public boolean isCalendar()
  {
    int c = getCode();
    // The range 22 to 27 covers the local date and time codes, GLOBAL_DATE_TIME and both duration
    // codes.
    return c >= DataType.LOCAL_DATE && c <= DataType.YEAR_MONTH_DURATION;
  }

  public boolean isComplex()
  {
    return getCode() == DataType.COMPLEX_VALUE;
  }

  public boolean isComplexList()
  {
    return isList() && getMy_item().isComplex();
  }

  public boolean isDerived()
  {
    return getMy_base() != null;
  }

  public boolean isEntity()
  {
    return getCode() == DataType.ENTITY_VALUE;
  }

  public boolean isEntityList()
  {
    return isList() && getMy_item().isEntity();
  }

  public boolean isEnum()
  {
    return getCode() == DataType.ENUM_VALUE;
  }

  public boolean isGeography()
  {
    int c = getCode();
    // The range 31 to 38 takes in GEOGRAPHY_VALUE and every specific geography code; isGeometry
    // uses 41 to 48 the same way.
    return c >= DataType.GEOGRAPHY_VALUE && c <= DataType.GEOGRAPHY_COLLECTION;
  }

  public boolean isGeometry()
  {
    int c = getCode();
    return c >= DataType.GEOMETRY_VALUE && c <= DataType.GEOMETRY_COLLECTION;
  }

  public boolean isGuid()
  {
    return getCode() == DataType.GUID_VALUE;
  }

  public boolean isList()
  {
    int c = getCode();
    // The basic list codes (61 to 72) and the object, complex, entity and data value list codes
    // (73 to 76) all fall in 60 to 76, as does LIST itself.
    return c >= DataType.LIST && c <= DataType.DATA_VALUE_LIST;
  }

  public boolean isNumber()
  {
    int c = getCode();
    // The range 5 to 16 covers BYTE through DOUBLE plus the four unsigned codes; STRING, BINARY,
    // BOOLEAN and CHAR (1 to 4) are not numbers.
    return c >= DataType.BYTE && c <= DataType.UNSIGNED_LONG;
  }

  public boolean isPath()
  {
    int c = getCode();
    // The range 80 to 83 holds PATH, PATH_EXPRESSION, ANNOTATION_PATH and STRUCTURAL_PATH;
    // NAVIGATION_PATH (84) and DYNAMIC_PATH (85) lie outside it.
    return c >= DataType.PATH && c <= DataType.STRUCTURAL_PATH;
  }

  public boolean isStream()
  {
    int c = getCode();
    return c == DataType.BYTE_STREAM || c == DataType.CHAR_STREAM;
  }

  public boolean isUnsigned()
  {
    int c = getCode();
    return c >= DataType.UNSIGNED_BYTE && c <= DataType.UNSIGNED_LONG;
  }

  public static DataType listOf(DataType item)
  {
    // Only complex and entity items get their own list codes. Any other item, even a basic one
    // such as INT, gets DATA_VALUE_LIST (76) rather than INT_LIST, unlike in forCode.
    int tc = item.getCode();
    switch (tc) {
      case DataType.COMPLEX_VALUE:
        return getList(DataType.COMPLEX_VALUE_LIST, item);
      case DataType.ENTITY_VALUE:
        return getList(DataType.ENTITY_VALUE_LIST, item);
      default:
        return getList(DataType.DATA_VALUE_LIST, item);
    }
  }

  //
  // Mutators
  //

  protected void setMy_base(DataType value)
  {
    this.my_base_ = value;
  }

  protected void setMy_code(int value)
  {
    this.my_code_ = value;
  }

  protected void setMy_item(DataType value)
  {
    this.my_item_ = value;
  }

  protected void setMy_name(String value)
  {
    this.my_name_ = value;
  }

  @Override
  public String toString()
  {
    // Prints the name, so list types show with their trailing "*".
    return getName();
  }

  //
  // Static
  //

  static
  {
    // Created once at class load with code 0, equal to UNKNOWN, and the name "undefined";
    // getUndefined hands out this same object.
    DataType undefined = new DataType();
    undefined.setMy_name("undefined");
    undefined.setMy_code(0);
    DataType.undefined_ = undefined;
  }
}
