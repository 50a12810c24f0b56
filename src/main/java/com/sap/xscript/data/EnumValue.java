package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ObjectFunction;

/**
This class represents an instance of an enumeration (enum data type). Enumerations have an <i>underlying data
type</i>, which is reflected by the methods byteValue(), shortValue(), intValue(), longValue().
 */
public class EnumValue extends com.sap.xscript.data.DataValue
{
    // -------------------- fields --------------------
    
    private long my_number;
    private String my_string;
    private com.sap.xscript.data.EnumType my_type;
    protected com.sap.xscript.data.AnnotationList annotationList_;
    protected com.sap.xscript.data.AnnotationMap annotationMap_;
    
    // -------------------- life cycle --------------------

  protected EnumValue()
    {
    }
    
  /**
   * Number, display name and owning type are fixed at construction.
   */
  public EnumValue(long num, String str, com.sap.xscript.data.EnumType type)
    {
        setMy_number(num);
        setMy_string(str);
        setMy_type(type);
    }
    
    // -------------------- methods --------------------
    
/**
   * 
   * @return byte value
 */
  public byte byteValue()
    {
        // Narrowing keeps only the low 8 bits, e.g. 300 becomes 44.
        return (byte)getMy_number();
    }
    
/**
   * 
   * @param x
   * @param y
   * @return comparison
 */
  public static int compare(EnumValue x, EnumValue y)
    {
        // The subtraction can overflow for far-apart values, e.g. Long.MIN_VALUE minus 1 wraps
        // positive.
        final long c = x.longValue() - y.longValue();
        return (c < 0L) ? -1 : (c == 0L) ? 0 : 1;
    }
    
/**
   * 
   * @param x
   * @param y
   * @return true if equal
 */
  public static boolean equal(EnumValue x, EnumValue y)
    {
        boolean result;
        if ((x != null) && (y != null))
            result = x.longValue() == y.longValue();
        else
            result = (x == null) == (y == null);
        return result;
    }

    
    /**
     * Returns null when no annotation map is set or the term is absent.
     */
    public Annotation getAnnotation(String term)
    {
        AnnotationMap map = getAnnotationMap();
        if (map != null)
        {
            return map.get(term);
        }
        return null;
    }
    
    public com.sap.xscript.data.AnnotationList getAnnotationList()
    {
        return annotationList_;
    }
    
    public com.sap.xscript.data.AnnotationMap getAnnotationMap()
    {
        return annotationMap_;
    }
    
    @Override
  public DataType getDataType()
    {
        return getMy_type();
    }
    
private long getMy_number()
    {
        return my_number;
    }
    
private String getMy_string()
    {
        return my_string;
    }
    
private com.sap.xscript.data.EnumType getMy_type()
    {
        return my_type;
    }
    
/**
   * Returns the name of the enum value
   * @return enum value
 */
  public String getName()
    {
        return getMy_string();
    }
    
/**
   * Returns the correct value data type based on the enum value's base type.
   * @return value data type
 */
  public DataValue getValue()
    {
        final DataValue value;
        // Chooses the boxed value by base type code: 5 byte, 6 short, 7 int, 8 long, 13 unsigned
        // byte, 14 unsigned short; others throw.
        switch ( getMy_type().getBaseType().getCode() )
        {
            case 5:
                value = ByteValue.of(byteValue());
                break;
                
            case 6:
                value = ShortValue.of(shortValue());
                break;
                
            case 7:
                value = IntValue.of(intValue());
                break;
                
            case 8:
                value = LongValue.of(longValue());
                break;
                
            case 13:
                // Unsigned types are built from intValue, which truncates the number to 32 bits.
                value = UnsignedByte.of( intValue());
                break;
                
            case 14:
                value = UnsignedShort.of(intValue());
                break;
                
            default:
                throw com.sap.xscript.data.DataTypeException.withMessage(CharBuffer.append2("getValue: base type = ", ObjectFunction.toString(getMy_type().getBaseType()))); //$NON-NLS-1$
        }
        return value;
   }
    
/**
   * Returns the int value of the enum value
   * @return int value
 */
  public int intValue()
    {
        return (int)getMy_number();
    }
    
/**
   * Returns the long value of the enum value
   * @return long value
 */
  public long longValue()
    {
        return getMy_number();
    }
    
public void setAnnotationList(com.sap.xscript.data.AnnotationList value)
    {
        annotationList_ = value;
    }
    
public void setAnnotationMap(com.sap.xscript.data.AnnotationMap value)
    {
        annotationMap_ = value;
    }
    
	private void setMy_number(long value)
    {
        my_number = value;
    }
    
	private void setMy_string(String value)
    {
        my_string = value;
    }
    
	private void setMy_type(com.sap.xscript.data.EnumType value)
    {
        my_type = value;
    }
    
/**
   * Returns the short value of the enum value
   * @return short value
 */
  public short shortValue()
    {
        // Narrowing keeps only the low 16 bits.
        return (short)getMy_number();
    }
    
    @Override
  public String toString()
    {
        // Prints the member name, or the decimal digits for values made by a flags enum.
        return getMy_string();
    }
    
}
