/*
 * A geography value with type code 34 that holds CurveCoordinates. parse reads GeoJSON text
 * through GeographyValue.parseAny with that code and casts the result.
 */
package com.sap.xscript.data;

public class GeographyLineString
    extends GeographyValue
{
    protected CurveCoordinates coordinates_;

    public static GeographyLineString castNullable(Object value)
    {
        // null passes through, and any object of another class throws ClassCastException.
        return value == null ? null : (GeographyLineString)value;
    }

    public CurveCoordinates getCoordinates()
    {
        return coordinates_;
    }

    public DataType getDataType()
    {
        return DataType.forCode(34);
    }

    public static GeographyLineString parse(String text)
    {
        // The cast assumes that GeoJson.parse returns an object matching the expected type 34.
        return (GeographyLineString)GeographyValue.parseAny(text,
            DataType.forCode(34));
    }

    public void setCoordinates(CurveCoordinates value)
    {
        coordinates_ = value;
    }

}
