/*
 * Geometry value holding CurveCoordinates. getDataType and parse both use type code 44, so text
 * parsed here is read through GeometryValue.parseAny as this same type and cast to
 * GeometryLineString.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryLineString extends GeometryValue
{
  protected CurveCoordinates coordinates_;

  public static GeometryLineString castNullable(Object value)
  {
    return value == null ? null : (GeometryLineString)value;
  }

  public CurveCoordinates getCoordinates()
  {
    return this.coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(44);
  }

  public static GeometryLineString parse(String text)
  {
    return (GeometryLineString)GeometryValue.parseAny(text, DataType.forCode(44));
  }

  public void setCoordinates(CurveCoordinates value)
  {
    this.coordinates_ = value;
  }
}
