/*
 * A geography value with type code 38 that holds a list of other geography values. parse reads
 * GeoJSON text through GeographyValue.parseAny and casts the result.
 */
package com.sap.xscript.data;

public class GeographyCollection
    extends GeographyValue
{
    protected GeographyValueList geographies_;

    public static GeographyCollection castNullable(Object value)
    {
        // null passes through, and any other non-GeographyCollection value throws
        // ClassCastException.
        return value == null ? null : (GeographyCollection)value;
    }

    public DataType getDataType()
    {
        return DataType.forCode(38);
    }

    public GeographyValueList getGeographies()
    {
        return geographies_;
    }

    public static GeographyCollection parse(String text)
    {
        // parseAny checks that code 38 is a geography type before parsing.
        return (GeographyCollection)GeographyValue.parseAny(text,
            DataType.forCode(38));
    }

    public void setGeographies(GeographyValueList value)
    {
        geographies_ = value;
    }

}
