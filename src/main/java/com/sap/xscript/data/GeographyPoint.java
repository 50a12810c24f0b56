/*
 * A geography value with type code 32 that holds PointCoordinates. parse reads GeoJSON text
 * through GeographyValue.parseAny with that code and casts the result.
 */
package com.sap.xscript.data;

public class GeographyPoint
    extends GeographyValue
{
    protected PointCoordinates coordinates_;

    public static GeographyPoint castNullable(Object value)
    {
        // null passes through, and any object of another class throws ClassCastException.
        return value == null ? null : (GeographyPoint)value;
    }

    public PointCoordinates getCoordinates()
    {
        return coordinates_;
    }

    public DataType getDataType()
    {
        return DataType.forCode(32);
    }

    public static GeographyPoint parse(String text)
    {
        // The cast assumes that GeoJson.parse returns an object matching the expected type 32.
        return (GeographyPoint)GeographyValue.parseAny(text,
            DataType.forCode(32));
    }

    public void setCoordinates(PointCoordinates value)
    {
        coordinates_ = value;
    }

}
