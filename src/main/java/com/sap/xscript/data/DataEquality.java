/*
 * Decides whether two data values are equal by switching on their shared type code and handing the
 * pair to that value class's own static equal method. Two nulls count as equal and exactly one
 * null counts as unequal, so the value classes only ever see two present values. Values whose
 * types differ, and type codes with no case here, raise a DataException instead of returning
 * false. One instance is shared through getSingleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;

public class DataEquality extends Equality
{
	/**
	 * The result starts as true, so the both-null case needs no branch of its own and falls
	 * through to true.
	 */
	public boolean equal(final Object x_, final Object y_)
	{
		boolean result = true;

		if(x_ != null && y_ != null)
		{
			// Only y_ is unwrapped through NullableObject.getValue, while x_ is cast directly to
			// DataValue.
			DataValue x = (DataValue)x_;
			DataValue y = (DataValue)NullableObject.getValue(y_);
	
			DataType xType = x.getDataType();
			DataType yType = y.getDataType();
			
			// Types are compared by reference, so both values must carry the very same DataType
			// object. Comparing a string value with an int value throws here rather than returning
			// false.
			if(xType != yType)
			{
				throw DataException.withMessage(CharBuffer.append4("DataEquality: cannot apply to types ", xType.getName(), " and ", yType.getName()));
			}

			// Codes with no case, such as 15, 16, 19 or 20, reach the default branch and throw.
			switch(xType.getCode())
			{
				case 1:
				{
					result = StringValue.equal((StringValue)x, (StringValue)y);
					break;
				}
				case 2:
				{
					result = BinaryValue.equal((BinaryValue)x, (BinaryValue)y);
					break;
				}
				case 3:
				{
					result = BooleanValue.equal((BooleanValue)x, (BooleanValue)y);
					break;
				}
				case 4:
				{
					result = CharValue.equal((CharValue)x, (CharValue)y);
					break;
				}
				case 5:
				{
					result = ByteValue.equal((ByteValue)x, (ByteValue)y);
					break;
				}
				case 6:
				{
					result = ShortValue.equal((ShortValue)x, (ShortValue)y);
					break;
				}
				case 7:
				{
					result = IntValue.equal((IntValue)x, (IntValue)y);
					break;
				}
				case 8:
				{
					result = LongValue.equal((LongValue)x, (LongValue)y);
					break;
				}
				case 9:
				{
					result = IntegerValue.equal((IntegerValue)x, (IntegerValue)y);
					break;
				}
				case 10:
				{
					result = DecimalValue.equal((DecimalValue)x, (DecimalValue)y);
					break;
				}
				case 11:
				{
					result = FloatValue.equal((FloatValue)x, (FloatValue)y);
					break;
				}
				case 12:
				{
					result = DoubleValue.equal((DoubleValue)x, (DoubleValue)y);
					break;
				}
				case 13:
				{
					result = UnsignedByte.equal((UnsignedByte)x, (UnsignedByte)y);
					break;
				}
				case 14:
				{
					result = UnsignedShort.equal((UnsignedShort)x, (UnsignedShort)y);
					break;
				}
				case 17:
				{
					result = EnumValue.equal((EnumValue)x, (EnumValue)y);
					break;
				}
				case 18:
				{
					result = GuidValue.equal((GuidValue)x, (GuidValue)y);
					break;
				}
				case 21:
				{
					result = StreamLink.equal((StreamLink)x, (StreamLink)y);
					break;
				}
				case 22:
				{
					result = LocalDate.equal((LocalDate)x, (LocalDate)y);
					break;
				}
				case 23:
				{
					result = LocalTime.equal((LocalTime)x, (LocalTime)y);
					break;
				}
				case 24:
				{
					result = LocalDateTime.equal((LocalDateTime)x, (LocalDateTime)y);
					break;
				}
				case 25:
				{
					result = GlobalDateTime.equal((GlobalDateTime)x, (GlobalDateTime)y);
					break;
				}
				case 26:
				{
					result = DayTimeDuration.equal((DayTimeDuration)x, (DayTimeDuration)y);
					break;
				}
				case 27:
				{
					result = YearMonthDuration.equal((YearMonthDuration)x, (YearMonthDuration)y);
					break;
				}
				// geography and geometry values compare by their text form
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				{
					result = StringOperator.equal(ObjectFunction.toString(x), ObjectFunction.toString(y));	
					break;
				}
				case 51:
				{
					result = ComplexValue.equal((ComplexValue)x, (ComplexValue)y);
					break;
				}
				case 74:
				{
					result = ComplexValueList.equal((ComplexValueList)x, (ComplexValueList)y);
					break;
				}
				case 76:
				{
					result = DataValueList.equal((DataValueList)x, (DataValueList)y);
					break;
				}
				// The message names only x's type, because the check above has already shown that
				// y has the same type.
				default:
					throw DataException.withMessage(CharBuffer.append2("DataEquality: cannot apply to values of type ", xType.getName()));
			}
		}
		else
		{
			// This runs only when at least one argument is null. For example, equal(null, v) gives
			// false, while equal(null, null) keeps the initial true.
			if((x_ == null) != (y_ == null))
			{
				result = false;
			}
		}

		return result;
	}

	/**
	 * Built eagerly when the class loads. The private constructor makes getSingleton the only way
	 * to reach an instance.
	 */
	private static Equality singleton_ = new DataEquality();

	private DataEquality()
	{
	}
	
	public static Equality getSingleton()
	{
		return singleton_;
	}
}
