/*
 * A geography value with type code 36 that holds PolygonCoordinates. parse reads GeoJSON text
 * through GeographyValue.parseAny with that code and casts the result.
 */
package com.sap.xscript.data;

public class GeographyPolygon
    extends GeographyValue
{
    protected PolygonCoordinates coordinates_;

    public static GeographyPolygon castNullable(Object value)
    {
        // null passes through, and any object of another class throws ClassCastException.
        return value == null ? null : (GeographyPolygon)value;
    }

    public PolygonCoordinates getCoordinates()
    {
        return coordinates_;
    }

    public DataType getDataType()
    {
        return DataType.forCode(36);
    }

    public static GeographyPolygon parse(String text)
    {
        // The cast assumes that GeoJson.parse returns an object matching the expected type 36.
        return (GeographyPolygon)GeographyValue.parseAny(text,
            DataType.forCode(36));
    }

    public void setCoordinates(PolygonCoordinates value)
    {
        coordinates_ = value;
    }

}
