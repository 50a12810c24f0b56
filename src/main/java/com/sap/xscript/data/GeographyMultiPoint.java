/*
 * A geography value with type code 33 that holds MultiPointCoordinates. parse reads GeoJSON text
 * through GeographyValue.parseAny with that code and casts the result.
 */
package com.sap.xscript.data;

public class GeographyMultiPoint
    extends GeographyValue
{
    protected MultiPointCoordinates coordinates_;

    public static GeographyMultiPoint castNullable(Object value)
    {
        // null passes through, and any object of another class throws ClassCastException.
        return value == null ? null : (GeographyMultiPoint)value;
    }

    public MultiPointCoordinates getCoordinates()
    {
        return coordinates_;
    }

    public DataType getDataType()
    {
        return DataType.forCode(33);
    }

    public static GeographyMultiPoint parse(String text)
    {
        // The cast assumes that GeoJson.parse returns an object matching the expected type 33.
        return (GeographyMultiPoint)GeographyValue.parseAny(text,
            DataType.forCode(33));
    }

    public void setCoordinates(MultiPointCoordinates value)
    {
        coordinates_ = value;
    }

}
