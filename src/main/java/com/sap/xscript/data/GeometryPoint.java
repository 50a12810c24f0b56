/*
 * Geometry value holding PointCoordinates. getDataType and parse both use type code 42, so text
 * parsed here is read through GeometryValue.parseAny as this same type and then cast to
 * GeometryPoint.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryPoint extends GeometryValue
{
  protected PointCoordinates coordinates_;

  public static GeometryPoint castNullable(Object value)
  {
    return value == null ? null : (GeometryPoint)value;
  }

  public PointCoordinates getCoordinates()
  {
    return this.coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(42);
  }

  public static GeometryPoint parse(String text)
  {
    return (GeometryPoint)GeometryValue.parseAny(text, DataType.forCode(42));
  }

  public void setCoordinates(PointCoordinates value)
  {
    this.coordinates_ = value;
  }
}
