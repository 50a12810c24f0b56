/*
 * Abstract base for the geometry value classes: it stores a spatial reference code and name, turns
 * text into a concrete subclass through GeoJson.parse, and formats itself back to text through
 * GeoJson.format in toString. The subclasses' parse methods all route through parseAny here.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.json.GeoJson;

/**
 * Represents geometry data value
*/
public abstract class GeometryValue extends DataValue
{
  public static final int DEFAULT_SRID = 0;
  /**
   * Starts at 0, the same value as DEFAULT_SRID, and srsName_ starts as null until a setter is
   * called.
   */
  protected int srsCode_ = 0;
  protected String srsName_ = null;

  public static GeometryValue castNullable(Object value)
  {
    return value == null ? null : (GeometryValue)value;
  }

  public int getSrsCode()
  {
    return this.srsCode_;
  }

  public String getSrsName()
  {
    return this.srsName_;
  }

  public static GeometryValue parseAny(String text, DataType type)
  {
    // The type is checked before GeoJson.parse runs, so passing a non-geometry type throws
    // DataTypeException naming that type and no text is parsed.
    if (!type.isGeometry())
    {
      throw DataTypeException.withMessage(CharBuffer.append2("expected Geometry type, found ", type.getName()));
    }
    return (GeometryValue)NullableObject.getValue(GeoJson.parse(text, type));
  }

  public void setSrsCode(int value)
  {
    this.srsCode_ = value;
  }

  public void setSrsName(String value)
  {
    this.srsName_ = value;
  }

  @Override
  public String toString()
  {
    return GeoJson.format(this);
  }
}
