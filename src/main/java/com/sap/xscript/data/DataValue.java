/*
 * Base for typed data values: subclasses supply the data type and the text form, and the base
 * derives hashing and JSON text from them. checkType guards a cast by comparing type codes.
 * cloneMutable copies values that are non-basic or spatial by reparsing their text against the
 * same type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullValueException;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;

public abstract class DataValue
{
    static void checkType(Object object, int typeCode)
    {
        if (object == null)
            throw new NullValueException();
        if (!(object instanceof DataValue))
            throw new com.sap.xscript.core.ClassCastException();
        DataValue value = (DataValue) NullableObject.getValue(object);
        // Type codes must match exactly; a mismatch throws DataTypeException naming both the
        // actual and the expected type.
        if (value.getDataType().getCode() != typeCode)
        {
            throw DataTypeException.withMessage(CharBuffer.append5("Cannot get value of type '", ObjectFunction.toString(value.getDataType()),
                "' as value of type '", ObjectFunction.toString(DataType.forCode(typeCode)), "'."));
        }
    }
    
    public static DataValue cloneMutable(DataValue value)
    {
        if (value == null)
            return null;
        DataType dt = value.getDataType();
        // non-basic and spatial values are cloned via a JSON round trip
        if (!dt.isBasic() || dt.isGeography() || dt.isGeometry())
        {
            String string = value.toString();
            Ignore.valueOf_string(string);
            return JsonValue.getValue(JsonReader.read(string), dt, null);
        }
        // Basic, non-spatial values are returned as they are, not copied.
        return value;
    }

    public abstract DataType getDataType();
    
    public abstract String toString();

    @Override
    public boolean equals(Object value)
    {
        // Equality is by identity, while the hash comes from the text form, so equal objects
        // always hash alike.
        return this == value;
    }
    
    @Override
    public int hashCode()
    {
        return PearsonHashing.hashString(toString());
    }
    
    public String toJSON()
    {
        return toString();
    }
    
}
