/*
 * Orders two DataValue instances of the same DataType by its numeric type code, handing each
 * supported code to that value class's own static compare. Mismatched types or an unsupported code
 * raise a DataException naming the types, while null inputs are ordered without looking at any
 * type. One instance is shared through getSingleton, since the private constructor blocks others.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;

public class DataComparer extends com.sap.xscript.core.Comparer {
    
    private DataComparer() {
    }
    
    @Override
    public int compare(Object x, Object y) {
        int r;
        if (x != null && y != null) {
            // Non-null arguments that are not DataValue instances fail this cast with a
            // ClassCastException.
            DataValue a = (DataValue) x;
            DataValue b = (DataValue) y;
            DataType t = a.getDataType();
            DataType u = b.getDataType();
            // The two DataType objects are compared by reference, so values whose types are
            // different objects fail here before any code lookup.
            if (t != u) {
                throw DataException.withMessage(CharBuffer.append4("DataComparer: cannot apply to types ", t.getName(), " and ", u.getName()));
            }
            
            // Codes jump from 14 to 17 and from 18 to 0x16, which is 22; codes 15, 16 and 19 to 21
            // match no branch and reach the exception at the end.
            int typeCode = t.getCode();
            // Each branch casts both sides to the class for that code; this relies on the check
            // above, since a and b share one DataType.
            if (typeCode == 1) {
                r = StringValue.compare((StringValue) a, (StringValue) b);
            } else if (typeCode == 2) {
                r = BinaryValue.compare((BinaryValue) a, (BinaryValue) b);
            } else if (typeCode == 3) {
                r = BooleanValue.compare((BooleanValue) a, (BooleanValue) b);
            } else if (typeCode == 4) {
                r = CharValue.compare((CharValue) a, (CharValue) b);
            } else if (typeCode == 5) {
                r = ByteValue.compare((ByteValue) a, (ByteValue) b);
            } else if (typeCode == 6) {
                r = ShortValue.compare((ShortValue) a, (ShortValue) b);
            } else if (typeCode == 7) {
                r = IntValue.compare((IntValue) a, (IntValue) b);
            } else if (typeCode == 8) {
                r = LongValue.compare((LongValue) a, (LongValue) b);
            } else if (typeCode == 9) {
                r = IntegerValue.compare((IntegerValue) a, (IntegerValue) b);
            } else if (typeCode == 10) {
                r = DecimalValue.compare((DecimalValue) a, (DecimalValue) b);
            } else if (typeCode == 11) {
                r = FloatValue.compare((FloatValue) a, (FloatValue) b);
            } else if (typeCode == 12) {
                r = DoubleValue.compare((DoubleValue) a, (DoubleValue) b);
            } else if (typeCode == 13) {
                r = UnsignedByte.compare((UnsignedByte) a, (UnsignedByte) b);
            } else if (typeCode == 14) {
                r = UnsignedShort.compare((UnsignedShort) a, (UnsignedShort) b);
            } else if (typeCode == 17) {
                r = EnumValue.compare((EnumValue) a, (EnumValue) b);
            } else if (typeCode == 18) {
                r = GuidValue.compare((GuidValue) a, (GuidValue) b);
            } else if (typeCode == 0x16) {
                r = LocalDate.compare((LocalDate) a, (LocalDate) b);
            } else if (typeCode == 0x17) {
                r = LocalTime.compare((LocalTime) a, (LocalTime) b);
            } else if (typeCode == 0x18) {
                r = LocalDateTime.compare((LocalDateTime) a, (LocalDateTime) b);
            } else if (typeCode == 0x19) {
                r = GlobalDateTime.compare((GlobalDateTime) a, (GlobalDateTime) b);
            } else if (typeCode == 0x1a) {
                r = DayTimeDuration.compare((DayTimeDuration) a, (DayTimeDuration) b);
            } else if (typeCode == 0x1b) {
                r = YearMonthDuration.compare((YearMonthDuration) a, (YearMonthDuration) b);
            } else {
                throw DataException.withMessage(CharBuffer.append2("DataComparer: cannot apply to values of type ", t.getName()));
            }
            
        } else {
            // null sorts before any non-null value
            r = ((x == null) ? 0 : 1) - ((y != null) ? 1 : 0);
        }
        
        return r;
    }
    
    /**
     * Returns the same comparer on every call; it keeps no state between comparisons.
     */
    public static Comparer getSingleton() {
        return DataComparer.singleton_;
    }
    
    private static Comparer singleton_ = new DataComparer();
}
