/*
 * Geometry value holding MultiPointCoordinates. getDataType and parse both use type code 43, so
 * text parsed here is read through GeometryValue.parseAny as this same type and then cast to
 * GeometryMultiPoint.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryMultiPoint extends GeometryValue
{
  protected MultiPointCoordinates coordinates_;

  public static GeometryMultiPoint castNullable(Object value)
  {
    return value == null ? null : (GeometryMultiPoint)value;
  }

  public MultiPointCoordinates getCoordinates()
  {
    return this.coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(43);
  }

  public static GeometryMultiPoint parse(String text)
  {
    return (GeometryMultiPoint)GeometryValue.parseAny(text, DataType.forCode(43));
  }

  public void setCoordinates(MultiPointCoordinates value)
  {
    this.coordinates_ = value;
  }
}
