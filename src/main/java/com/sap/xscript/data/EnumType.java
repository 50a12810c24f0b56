/*
 * Describes an enum data type by a member list and a name-keyed member map, and turns names or
 * numbers into EnumValue instances of that type. getMember looks in the map first, then for a
 * flags type ORs together the members named in a comma-separated string, then tries a name that
 * starts with a digit as a number. Every numeric path ends in withNumber, which scans the member
 * list and, only for a flags type, makes a new value when no member matches. The list and the map
 * are set separately and never cross-checked, so each must hold every member.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;

public class EnumType extends com.sap.xscript.data.SimpleType
{
    // -------------------- fields --------------------
    
    protected boolean isFlags_;
    protected com.sap.xscript.data.EnumValueList memberList_;
    protected com.sap.xscript.data.EnumValueMap memberMap_;
    /**
     * Shared placeholder type that is not flags and uses the shared empty member map and list, so
     * a lookup on it finds no member and ends in an exception.
     */
    private static com.sap.xscript.data.EnumType undefined_ = _new1(false, com.sap.xscript.data.EnumValueMap.getEmpty(), "undefined", com.sap.xscript.data.EnumValueList.getEmpty(), "undefined", com.sap.xscript.data.DataType.forCode(0));
    
    
    private static com.sap.xscript.data.EnumType _new1(boolean isFlags, com.sap.xscript.data.EnumValueMap memberMap, String localName, com.sap.xscript.data.EnumValueList memberList, String qualifiedName, com.sap.xscript.data.DataType derivedFrom)
    {
        com.sap.xscript.data.EnumType x = new com.sap.xscript.data.EnumType();
        x.setFlags(isFlags);
        x.setMemberMap(memberMap);
        x.setLocalName(localName);
        x.setMemberList(memberList);
        x.setQualifiedName(qualifiedName);
        x.setDerivedFrom(derivedFrom);
        return x;
    }
    
    // -------------------- methods --------------------
    
@Override
public int getCode() {
    return 17;
}

public com.sap.xscript.data.EnumValue getMember(String param_name) {
    // This checks for composite enums (empty entry is just
	// an invalid enum entry)
	com.sap.xscript.data.EnumValue member = getMemberMap().get(param_name);
	if (member == null) {
		// Not found: if is a flags enum we need to check for composite values
		// otherwise we assume it is an int / long value
		if (this.isFlags()) {
			final int comma = StringFunction.indexOf(param_name, ",");
			if (comma != -1) {
				// Example: members A = 1 and B = 4; "A,B" gives 1 | 4 = 5, and withLong(5) makes a
				// new value named "5" because no member has the number 5.
				long flags = 0;
				StringList parts = StringList.split(param_name, ",");
				final int part_count = parts.length();
				for (int part_index = 0; part_index < part_count; part_index++) {
					final String part = parts.get(part_index);
					// Each part goes back through getMember, so a part may itself be a number, and
					// an unknown part throws from the recursive call.
					flags |= getMember(part).longValue();
				}
				return this.withLong(flags);
			}
		}
		// We do not have a composite enum: allows numeric value
		if (param_name.length() != 0) {
			final char c = param_name.charAt(0);
			// Only a leading digit is tested, so "-1" or "+1" is never parsed and ends in the
			// throw.
			if (CharFunction.isDigit(c)) {
				try {
					final long value = SchemaFormat.parseLong(param_name);
					return this.withLong(value);
				} catch (RuntimeException ex) {
                    Ignore.valueOf_object(ex);
				}
			}
		}
		// Everything failed: just error
		throw DataException.withMessage(CharBuffer.append5("No member with name '", param_name, "' was found in enum type '", getQualifiedName(), "'."));
	}
	return NullableObject.getValue(member);
}

public com.sap.xscript.data.EnumValueList getMemberList() {
    return memberList_;
}

public com.sap.xscript.data.EnumValueMap getMemberMap() {
    return memberMap_;
}

@Override
public String getName() {
    // Returns the qualified name, which is what EnumTypeList_SortByName orders by.
    return getQualifiedName();
}

public static com.sap.xscript.data.EnumType getUndefined() {
    return undefined_;
}

public boolean isFlags() {
    return isFlags_;
}

public void setFlags(boolean value) {
    isFlags_ = value;
}

public void setMemberList(com.sap.xscript.data.EnumValueList value) {
    memberList_ = value;
}

public void setMemberMap(com.sap.xscript.data.EnumValueMap value) {
    memberMap_ = value;
}

@Override
public String toString()
{
    // Only the type tag and the qualified name go into the text; the members are left out.
    AnyMap map = new AnyMap();    
    map.set("@type", StringValue.of("EnumType"));
    map.set("name", StringValue.of(this.getQualifiedName()));
    return map.toString();
}

public com.sap.xscript.data.EnumValue withByte(byte value) {
    return withNumber(value);
}

public com.sap.xscript.data.EnumValue withInt(int value) {
    return withNumber(value);
}

public com.sap.xscript.data.EnumValue withLong(long value) {
    return withNumber(value);
}

public com.sap.xscript.data.EnumValue withNullableByte(Byte value) {
    // A null argument gives a null result instead of an exception; the other nullable overloads
    // and withUnsignedByte behave the same way.
    return value == null ? null : withNumber(NullableByte.getValue(value));
}

public com.sap.xscript.data.EnumValue withNullableInt(Integer value) {
    return value == null ? null : withNumber(NullableInt.getValue(value));
}

public com.sap.xscript.data.EnumValue withNullableLong(Long value) {
    return value == null ? null : withNumber(NullableLong.getValue(value));
}

public com.sap.xscript.data.EnumValue withNullableShort(Short value) {
    return value == null ? null : withNumber(NullableShort.getValue(value));
}

private com.sap.xscript.data.EnumValue withNumber(long value)
{
	// Search in member list for a value with same number
	com.sap.xscript.data.EnumValueList em_list = getMemberList();
	final int em_count = em_list.length();
	for (int em_index = 0; em_index < em_count; em_index++) {
		final com.sap.xscript.data.EnumValue member = em_list.get(em_index);
		if (member.longValue() == value) {
			return member;
		}
	}

	// Since we found no value with same number: create one if this
	// is a flags enum, otherwise there is no member with such value
	if (!isFlags()) {
		throw DataException.withMessage(CharBuffer.append5("No member with value '", LongFunction.toString(value), "' was found in enum type '", getQualifiedName(), "'."));
	}
	return new com.sap.xscript.data.EnumValue(value, LongFunction.toString(value), this);
}

public com.sap.xscript.data.EnumValue withShort(short value) {
    return withNumber(value);
}

public com.sap.xscript.data.EnumValue withUnsignedByte(com.sap.xscript.data.UnsignedByte value) {
    return value == null ? null : withNumber(UnsignedByte.getInt(value));
}
}
