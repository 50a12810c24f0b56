/*
 * A geography value with type code 37 that holds MultiPolygonCoordinates. parse reads GeoJSON text
 * through GeographyValue.parseAny with that code and casts the result.
 */
package com.sap.xscript.data;

public class GeographyMultiPolygon
    extends GeographyValue
{
    protected MultiPolygonCoordinates coordinates_;

    public static GeographyMultiPolygon castNullable(Object value)
    {
        // null passes through, and any object of another class throws ClassCastException.
        return value == null ? null : (GeographyMultiPolygon)value;
    }

    public MultiPolygonCoordinates getCoordinates()
    {
        return coordinates_;
    }

    public DataType getDataType()
    {
        return DataType.forCode(37);
    }

    public static GeographyMultiPolygon parse(String text)
    {
        // The cast assumes that GeoJson.parse returns an object matching the expected type 37.
        return (GeographyMultiPolygon)GeographyValue.parseAny(text,
            DataType.forCode(37));
    }

    public void setCoordinates(MultiPolygonCoordinates value)
    {
        coordinates_ = value;
    }

}
