/*
 * Geometry value made of other geometries, stored as a GeometryValueList. getDataType and parse
 * both use type code 48, so text parsed here is read as this same type and cast to
 * GeometryCollection.
 */
package com.sap.xscript.data;

/**
 * Represents geometry data value
*/
public class GeometryCollection extends GeometryValue
{
  protected GeometryValueList geometries_;

  public static GeometryCollection castNullable(Object value)
  {
    return value == null ? null : (GeometryCollection)value;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.forCode(48);
  }

  public GeometryValueList getGeometries()
  {
    return this.geometries_;
  }

  public static GeometryCollection parse(String text)
  {
    return (GeometryCollection)GeometryValue.parseAny(text, DataType.forCode(48));
  }

  public void setGeometries(GeometryValueList value)
  {
    this.geometries_ = value;
  }
}
