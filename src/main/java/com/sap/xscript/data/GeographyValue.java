/*
 * The base for geography values, holding a spatial reference code and an optional name. Text
 * converts both ways through GeoJson: parseAny reads text for a given geography type, and toString
 * writes it back out.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.json.GeoJson;

public abstract class GeographyValue
    extends DataValue
{
    /**
     * The reference code every new value starts with until setSrsCode changes it.
     */
    public static final int DEFAULT_SRID = 4326;

    protected int srsCode_ = DEFAULT_SRID;
    /**
     * Stays null unless setSrsName is called.
     */
    protected String srsName_ = null;

    public static GeographyValue castNullable(Object value)
    {
        return value == null ? null : (GeographyValue)value;
    }

    public int getSrsCode()
    {
        return srsCode_;
    }

    public String getSrsName()
    {
        return srsName_;
    }

    public static GeographyValue parseAny(String text, DataType expected)
    {
        // Rejects a non-geography expected type with a DataTypeException before any parsing,
        // naming the type it was given.
        if (!expected.isGeography())
            throw DataTypeException.withMessage(CharBuffer.append2("expected Geography type, found ", expected.getName()));
        // The parsed object is unwrapped with NullableObject.getValue before the cast to
        // GeographyValue.
        return (GeographyValue)NullableObject.getValue(GeoJson.parse(text, expected));
    }

    public void setSrsCode(int value)
    {
        srsCode_ = value;
    }

    public void setSrsName(String value)
    {
        srsName_ = value;
    }

    public String toString()
    {
        return GeoJson.format(this);
    }

}
