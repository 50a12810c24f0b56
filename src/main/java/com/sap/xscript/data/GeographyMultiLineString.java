/*
 * A geography value with type code 35 that holds MultiCurveCoordinates. parse reads GeoJSON text
 * through GeographyValue.parseAny with that code and casts the result.
 */
package com.sap.xscript.data;

public class GeographyMultiLineString
    extends GeographyValue
{
    protected MultiCurveCoordinates coordinates_;

    public static GeographyMultiLineString castNullable(Object value)
    {
        // null passes through, and any object of another class throws ClassCastException.
        return value == null ? null : (GeographyMultiLineString)value;
    }

    public MultiCurveCoordinates getCoordinates()
    {
        return coordinates_;
    }

    public DataType getDataType()
    {
        return DataType.forCode(35);
    }

    public static GeographyMultiLineString parse(String text)
    {
        // The cast assumes that GeoJson.parse returns an object matching the expected type 35.
        return (GeographyMultiLineString)GeographyValue.parseAny(text,
            DataType.forCode(35));
    }

    public void setCoordinates(MultiCurveCoordinates value)
    {
        coordinates_ = value;
    }

}
