/*
 * Geometry value holding MultiCurveCoordinates. getDataType and parse both use type code 45, so
 * text parsed here is read through GeometryValue.parseAny as this same type and then cast to
 * GeometryMultiLineString.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryMultiLineString extends GeometryValue
{
  protected MultiCurveCoordinates coordinates_;

  public static GeometryMultiLineString castNullable(Object value)
  {
    return value == null ? null : (GeometryMultiLineString)value;
  }

  public MultiCurveCoordinates getCoordinates()
  {
    return this.coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(45);
  }

  public static GeometryMultiLineString parse(String text)
  {
    return (GeometryMultiLineString)GeometryValue.parseAny(text, DataType.forCode(45));
  }

  public void setCoordinates(MultiCurveCoordinates value)
  {
    this.coordinates_ = value;
  }
}
