/*
 * Geometry value holding PolygonCoordinates. getDataType and parse both use type code 46, so text
 * parsed here is read through GeometryValue.parseAny as this same type and then cast to
 * GeometryPolygon.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryPolygon extends GeometryValue
{
  protected PolygonCoordinates coordinates_;

  public static GeometryPolygon castNullable(Object value)
  {
    return value == null ? null : (GeometryPolygon)value;
  }

  public PolygonCoordinates getCoordinates()
  {
    return this.coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(46);
  }

  public static GeometryPolygon parse(String text)
  {
    return (GeometryPolygon)GeometryValue.parseAny(text, DataType.forCode(46));
  }

  public void setCoordinates(PolygonCoordinates value)
  {
    this.coordinates_ = value;
  }
}
