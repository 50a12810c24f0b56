package com.sap.xscript.data;

//- IMPLEMENTATION -------------------------------------------------------------

abstract class SystemKey
{
  // Combines both parts into one key, part1 in the upper bits and part2 added below.
  public static long build(int part1, short part2)
  {
    // Multiplying by 65536 shifts part1 up 16 bits, and part2 is added with its sign. For example,
    // build(3, 5) gives 196613, while build(3, -1) gives 196607.
    return (((long) part1) * 65536L) + ((long) part2);
  }

  //- PROPERTIES --- (PUBLIC STATIC) -----------------------------------------------

  public static PropertyInfo getPart1Property()
  {
    return part1Property_;
  }

  public static PropertyInfo getPart2Property()
  {
    return part2Property_;
  }

  //- METHODS --- (PUBLIC STATIC) --------------------------------------------------

  public static int part1(long systemKey)
  {
    // Subtracting the signed part2 first leaves an exact multiple of 65536, so the division
    // recovers the part1 passed to build.
    return (int) ((systemKey - part2(systemKey)) / 65536L);
  }

  public static short part2(long systemKey)
  {
    // The remainder keeps the sign of the key, and narrowing to short maps 32768..65535 to
    // negative values.
    return (short) (systemKey % 65536L);
  }

  //- METHODS --- (PRIVATE STATIC) -------------------------------------------------

  private static PropertyInfo createProperty(String name, DataType dataType, String column)
  {
    PropertyInfo property = new PropertyInfo();
    property.setName(name);
    property.setType(dataType);
    property.setColumn(column);

    return property;
  }

  //- DATA (PRIVATE STATIC) --------------------------------------------------------

  private static PropertyInfo part1Property_ =
    createProperty(
      "systemKey1",
      DataType.forCode(7),
      "\"systemKey1\"");

  /**
   * The column name is wrapped in double quotes so SQL treats it as a quoted, case-sensitive
   * identifier.
   */
  private static PropertyInfo part2Property_ =
    createProperty(
      "systemKey2",
      DataType.forCode(6),
      "\"systemKey2\"");
}

//- END OF FILE ----------------------------------------------------------------
