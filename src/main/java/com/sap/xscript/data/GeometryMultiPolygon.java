/*
 * Geometry value holding MultiPolygonCoordinates. getDataType and parse both use type code 47, so
 * text parsed here is read through GeometryValue.parseAny as this same type and then cast to
 * GeometryMultiPolygon.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryMultiPolygon extends GeometryValue
{
  protected MultiPolygonCoordinates coordinates_;

  public static GeometryMultiPolygon castNullable(Object value)
  {
    return value == null ? null : (GeometryMultiPolygon)value;
  }

  public MultiPolygonCoordinates getCoordinates()
  {
    return this.coordinates_;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(47);
  }

  public static GeometryMultiPolygon parse(String text)
  {
    return (GeometryMultiPolygon)GeometryValue.parseAny(text, DataType.forCode(47));
  }

  public void setCoordinates(MultiPolygonCoordinates value)
  {
    this.coordinates_ = value;
  }
}
