/*
 * Gives structured values typed access to their properties. Each property is addressed by a
 * PropertyInfo whose id indexes two parallel slots: my_data_ holds the DataValue and my_has_
 * records that the slot was assigned. Most typed getters read the slot through getValue, check the
 * stored value's type against the property's declared type with checkPropertyGet, and then convert
 * it, using a zero-like default for absent primitives and an empty typed list for absent basic,
 * complex and entity lists. Each per-property setter wraps its argument into a DataValue and hands
 * it to setValue, which runs the subclass hook prepareToSet before any check or write. Dynamic
 * properties are kept apart in a name-keyed map that is created on first use.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Subclasses must assign my_data_ and my_has_, covering the property ids in use, before any get or
 * set, because getValue, hasValue and setValue index them directly.
 */
public abstract class StructureBase extends DataValue {
    /**
     * Shared defaults returned by getDecimal and getInteger when the property's slot holds null.
     */
    private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");
    private static final BigInteger INTEGER_ZERO = new BigInteger("0");

    /**
     * Indexed by PropertyInfo.getId(). A null entry means nothing is stored, or null was stored
     * explicitly, and the plain getters map it to defaults.
     */
    protected DataValueList my_data_;
    /**
     * Runs parallel to my_data_. setValue sets the entry for the id to true even when the value
     * written is null, so hasValue can tell an explicit assignment from an untouched slot.
     */
    protected BooleanList my_has_;
    /**
     * Stays null until setDynamic first stores a name, so readers must tolerate a missing map, as
     * getDynamic does.
     */
    protected DataValueMap dynamicProperties_;
    protected String valuePath_;

    /**
     * Hook run first in setValue and setDynamic, before any type check or write; what it does is
     * left to subclasses.
     */
    protected abstract void prepareToSet();

    /**
     * Throws DataTypeException when a stored value does not fit the property. The message names
     * the property and its type, says whether the owner is complex and/or entity, and gives the
     * owner's qualified name and the value's type; building it casts getDataType() to
     * StructureType.
     */
    private void checkPropertyGet(PropertyInfo pi, DataValue value) {
        if (!checkPropertyType(pi, value)) {
            throw DataTypeException.withMessage(CharBuffer.append2(CharBuffer.append6(
                "Cannot get property '", pi.getName(), "' of type '", pi.getType().getName(), "' in",
                    getDataType().isComplex() ? " complex" : ""),
                    CharBuffer.append6(getDataType().isEntity() ? " entity" : "", " type '",
                    ((StructureType) getDataType()).getQualifiedName(), "' as value of type '", value.getDataType().getName(), "'.")));
        }
    }

    /**
     * Uses the same test and message layout as checkPropertyGet, worded for assignment, so that
     * setValue rejects a mismatched value before either slot is touched.
     */
    private void checkPropertySet(PropertyInfo pi, DataValue value) {
        if (!checkPropertyType(pi, value)) {
            throw DataTypeException.withMessage(CharBuffer.append2(CharBuffer.append6(
                "Cannot set property '", pi.getName(), "' of type '", pi.getType().getName(), "' in",
                    getDataType().isComplex() ? " complex" : ""),
                    CharBuffer.append6(getDataType().isEntity() ? " entity" : "", " type '",
                    ((StructureType) getDataType()).getQualifiedName(), "' to value of type '", value.getDataType().getName(), "'.")));
        }
    }

    /**
     * Null always passes. Otherwise a value fits if its data type is the very same instance as the
     * property's (compared with !=, not equals), or if it is a path type, or if both are lists
     * whose item types are the same instance, or if the property is a stream and the value has the
     * stream code. Example: a list property with item type T accepts a list value whose own type
     * object differs, provided its item type is that same T.
     */
    private boolean checkPropertyType(PropertyInfo pi, DataValue value) {
        boolean result = true;
        if (value != null) {
            DataType propertyType = pi.getType();
            DataType type = value.getDataType();
            if (propertyType != type && !type.isPath()) {
                // 21 is the type code of a stream value
                result = propertyType.isList() && type.isList() && (propertyType.getItemType() == type.getItemType()) ||
                    propertyType.isStream() && (type.getCode() == 21);
            }
        }
        return result;
    }

    /**
     * When the slot is null, returns a fresh empty list typed with the property's type. That list
     * is not written back, so changes to it are lost unless it is passed to setBasicList.
     */
    public DataValueList getBasicList(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        if (value == null) {
            value = new DataValueList().withType(pi.getType());
        }
        DataValueList result = (DataValueList) value;
        return result;
    }

    /**
     * An absent value yields a new zero-length array, a separate instance on each call.
     */
    public byte[] getBinary(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? new byte[]{} : BinaryValue.getBinary(value);
    }

    /**
     * The primitive getters share one pattern: a null slot yields the type's zero (false here),
     * and any other value is type-checked and then unwrapped by the value class's static accessor.
     */
    public boolean getBoolean(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? false : BooleanValue.getBoolean(value);
    }

    public byte getByte(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? (byte)0 : ByteValue.getByte(value);
    }

    public char getChar(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        // The 0 here is the char with code zero, not the digit '0'.
        return value == null ? 0 : CharValue.getChar(value);
    }

    /**
     * Unlike the primitive getters, this returns null for an absent slot; a present value goes
     * through NullableObject.getValue before the cast.
     */
    public ComplexValue getComplex(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? null : (ComplexValue) NullableObject.getValue(value);
    }

    public ComplexValueList getComplexList(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        if (value == null) {
            value = new ComplexValueList().withType(pi.getType());
        }
        ComplexValueList result = (ComplexValueList) value;
        return result;
    }

    /**
     * Reference-typed getters like this one return null for an absent slot. Skipping the check for
     * null changes nothing, since checkPropertyType accepts null anyway.
     */
    public DayTimeDuration getDayTimeDuration(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        DayTimeDuration result = (DayTimeDuration) value;
        return result;
    }

    public BigDecimal getDecimal(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? DECIMAL_ZERO : DecimalValue.getDecimal(value);
    }

    public double getDouble(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? 0.0 : DoubleValue.getDouble(value);
    }

    /**
     * Returns null when no dynamic map has been created yet; otherwise returns whatever the map
     * holds for name.
     */
    public DataValue getDynamic(String name) {
        DataValue value = null;
        DataValueMap map = getDynamicProperties();
        if (map != null) {
            value = map.get(name);
        }
        return value;
    }

    public DataValueMap getDynamicProperties() {
        return dynamicProperties_;
    }

    /**
     * Returns null for an absent slot; a stored value that passes the type check is returned as an
     * EntityValue.
     */
    public EntityValue getEntity(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        value = (value == null) ? null : (EntityValue) value;
        EntityValue result = (EntityValue) value;
        return result;
    }

    /**
     * As with getBasicList, the empty list made for an absent slot carries the property's type but
     * is not stored.
     */
    public EntityValueList getEntityList(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        if (value == null) {
            value = new EntityValueList().withType(pi.getType());
        }
        EntityValueList result = (EntityValueList) value;
        return result;
    }

    public EnumValue getEnum(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        EnumValue result = (EnumValue) value;
        return result;
    }

    public float getFloat(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? 0 : FloatValue.getFloat(value);
    }

    public GlobalDateTime getGlobalDateTime(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        GlobalDateTime result = (GlobalDateTime) value;
        return result;
    }

    public GuidValue getGuid(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        GuidValue result = (GuidValue) value;
        return result;
    }

    public int getInt(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? 0 : IntValue.getInt(value);
    }

    public BigInteger getInteger(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? INTEGER_ZERO : IntegerValue.getInteger(value);
    }

    /**
     * Unlike getBasicList, this does not call checkPropertyGet, and it returns null rather than an
     * empty list for an absent slot.
     */
    public ListBase getList(PropertyInfo pi) {
        DataValue value = getValue(pi);
        return value == null ? null : (ListBase) NullableObject.getValue(value);
    }

    public LocalDate getLocalDate(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        LocalDate result = (LocalDate) value;
        return result;
    }

    public LocalDateTime getLocalDateTime(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        LocalDateTime result = (LocalDateTime) value;
        return result;
    }

    public LocalTime getLocalTime(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        LocalTime result = (LocalTime) value;
        return result;
    }

    public long getLong(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? 0L : LongValue.getLong(value);
    }

    protected DataValueList getMy_data() {
        return my_data_;
    }

    protected BooleanList getMy_has() {
        return my_has_;
    }

    /**
     * The nullable getters type-check the slot (null passes) and leave the mapping of null to each
     * value class's toNullable, so no default is substituted in this class.
     */
    public byte[] getNullableBinary(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return BinaryValue.toNullable(value);
    }

    public Boolean getNullableBoolean(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return BooleanValue.toNullable(value);
    }

    public Byte getNullableByte(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return ByteValue.toNullable(value);
    }

    public Character getNullableChar(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return CharValue.toNullable(value);
    }

    public BigDecimal getNullableDecimal(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return DecimalValue.toNullable(value);
    }

    public Double getNullableDouble(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return DoubleValue.toNullable(value);
    }

    public Float getNullableFloat(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return FloatValue.toNullable(value);
    }

    public Integer getNullableInt(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return IntValue.toNullable(value);
    }

    public BigInteger getNullableInteger(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return IntegerValue.toNullable(value);
    }

    public Long getNullableLong(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return LongValue.toNullable(value);
    }

    public Short getNullableShort(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return ShortValue.toNullable(value);
    }

    public String getNullableString(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return StringValue.toNullable(value);
    }

    public Integer getNullableUnsignedByte(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return UnsignedByte.toNullable(value);
    }

    public Integer getNullableUnsignedShort(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return UnsignedShort.toNullable(value);
    }

    /**
     * Delegates to getComplex, so the type check applies, then passes the result through
     * NullableObject.getValue, which decides what happens for a null result.
     */
    public ComplexValue getRequiredComplex(PropertyInfo pi) {
        ComplexValue value = getComplex(pi);
        return NullableObject.getValue(value);
    }

    public EntityValue getRequiredEntity(PropertyInfo pi) {
        EntityValue value = getEntity(pi);
        return NullableObject.getValue(value);
    }

    public EnumValue getRequiredEnum(PropertyInfo pi) {
        EnumValue value = getEnum(pi);
        return NullableObject.getValue(value);
    }

    public GuidValue getRequiredGuid(PropertyInfo pi) {
        GuidValue value = getGuid(pi);
        return NullableObject.getValue(value);
    }

    /**
     * Reads the slot directly, without checkPropertyGet, so any stored type is returned as is.
     */
    public DataValue getRequiredValue(PropertyInfo pi) {
        DataValue value = getValue(pi);
        return NullableObject.getValue(value);
    }

    public short getShort(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? (short)0 : ShortValue.getShort(value);
    }

    public String getString(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? "" : StringValue.getString(value);
    }

    /**
     * The cast succeeds only when this value's data type is a StructureType; the error-message
     * builders rely on the same cast.
     */
    public StructureType getStructureType() {
        return (StructureType) getDataType();
    }

    /**
     * Returned as int so that the whole unsigned range fits; an absent slot reads as 0.
     */
    public int getUnsignedByte(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? 0 : UnsignedByte.getInt(value);
    }

    public int getUnsignedShort(PropertyInfo pi) {
        DataValue value = getValue(pi);
        checkPropertyGet(pi, value);
        return value == null ? 0 : UnsignedShort.getInt(value);
    }

    /**
     * Reads the raw slot by property id with no type check. Null here cannot separate "never set"
     * from "set to null"; hasValue reports whether setValue ran for the id.
     */
    public DataValue getValue(PropertyInfo pi) {
        int id = pi.getId();
        DataValueList list = getMy_data();
        DataValue value = list.get(id);
        return value;
    }

    public String getValuePath() {
        return valuePath_;
    }

    public YearMonthDuration getYearMonthDuration(PropertyInfo pi) {
        DataValue value = getValue(pi);
        if (value != null) {
            checkPropertyGet(pi, value);
        }
        YearMonthDuration result = (YearMonthDuration) value;
        return result;
    }

    /**
     * True once setValue has run for the property's id, even if the value written was null; no
     * method here sets an entry back to false.
     */
    public boolean hasValue(PropertyInfo pi) {
        BooleanList my_has = getMy_has();
        return my_has.get(pi.getId());
    }

    /**
     * If the incoming list's item type carries the untyped code and the property is a basic list,
     * withType is called on the caller's own list object, and that same object is then stored.
     * Lists that are already typed are stored as they are and face the same-instance test in
     * setValue. The argument is dereferenced, so null cannot be passed here.
     */
    public void setBasicList(PropertyInfo pi, DataValueList value) {
        DataType type = value.getDataType();
        // item type code 50 marks an untyped list
        if (type.isList() && (type.getItemType().getCode() == 50) && pi.getType().isBasicList()) {
            value.withType(pi.getType());
        }
        setValue(pi, value);
    }

    public void setBinary(PropertyInfo pi, byte[] value) {
        BinaryValue binary = BinaryValue.of(value);
        setValue(pi, binary);
    }

    /**
     * The plain setters wrap their argument with the value class's of factory before storing it
     * through setValue.
     */
    public void setBoolean(PropertyInfo pi, boolean value) {
        BooleanValue bool = BooleanValue.of(value);
        setValue(pi, bool);
    }

    public void setByte(PropertyInfo pi, byte value) {
        ByteValue bv = ByteValue.of(value);
        setValue(pi, bv);
    }

    public void setChar(PropertyInfo pi, char value) {
        CharValue v = CharValue.of(value);
        setValue(pi, v);
    }

    /**
     * Reference values are stored as given. A null argument stores null and still marks the slot
     * as assigned.
     */
    public void setComplex(PropertyInfo pi, ComplexValue value) {
        DataValue c = (value);
        setValue(pi, c);
    }

    /**
     * Applies the same retyping as setBasicList, but only when the property is a complex list.
     */
    public void setComplexList(PropertyInfo pi, ComplexValueList value) {
        DataType type = value.getDataType();
        if (type.isList() && (type.getItemType().getCode() == 50) && pi.getType().isComplexList()) {
            value.withType(pi.getType());
        }
        setValue(pi, value);
    }

    public void setDayTimeDuration(PropertyInfo pi, DayTimeDuration value) {
        DataValue v = (value);
        setValue(pi, v);
    }

    public void setDecimal(PropertyInfo pi, BigDecimal value) {
        DecimalValue decimal = DecimalValue.of(value);
        setValue(pi, decimal);
    }

    public void setDouble(PropertyInfo pi, double value) {
        DoubleValue dv = DoubleValue.of(value);
        setValue(pi, dv);
    }

    /**
     * Runs prepareToSet, then creates and installs the map on first use. Dynamic values get no
     * type check, since they have no PropertyInfo to check against.
     */
    public void setDynamic(String name, DataValue value) {
        prepareToSet();
        DataValueMap map = getDynamicProperties();
        if (map == null) {
            map = new DataValueMap();
            setDynamicProperties(map);
        }
        map.set(name, value);
    }

    /**
     * Replaces the map as a whole; setting null makes the next setDynamic create a fresh one.
     */
    public void setDynamicProperties(DataValueMap value) {
        dynamicProperties_ = value;
    }

    public void setEntity(PropertyInfo pi, EntityValue value) {
        DataValue e = (value);
        setValue(pi, e);
    }

    /**
     * Applies the same retyping as setBasicList, but only when the property is an entity list.
     */
    public void setEntityList(PropertyInfo pi, EntityValueList value) {
        DataType type = value.getDataType();
        if (type.isList() && (type.getItemType().getCode() == 50) && pi.getType().isEntityList()) {
            value.withType(pi.getType());
        }
        setValue(pi, value);
    }

    public void setEnum(PropertyInfo pi, EnumValue value) {
        DataValue e = (value);
        setValue(pi, e);
    }

    public void setFloat(PropertyInfo pi, float value) {
        FloatValue fv = FloatValue.of(value);
        setValue(pi, fv);
    }

    public void setGlobalDateTime(PropertyInfo pi, GlobalDateTime value) {
        DataValue d = (value);
        setValue(pi, d);
    }

    public void setGuid(PropertyInfo pi, GuidValue value) {
        DataValue g = (value);
        setValue(pi, g);
    }

    public void setInt(PropertyInfo pi, int value) {
        IntValue iv = IntValue.of(value);
        setValue(pi, iv);
    }

    public void setInteger(PropertyInfo pi, BigInteger value) {
        IntegerValue integer = IntegerValue.of(value);
        setValue(pi, integer);
    }

    /**
     * Stores any ListBase without the untyped-list retyping done by the specific list setters.
     */
    public void setList(PropertyInfo pi, ListBase value) {
        setValue(pi, value);
    }

    public void setLocalDate(PropertyInfo pi, LocalDate value) {
        DataValue d = (value);
        setValue(pi, d);
    }

    public void setLocalDateTime(PropertyInfo pi, LocalDateTime value) {
        DataValue d = (value);
        setValue(pi, d);
    }

    public void setLocalTime(PropertyInfo pi, LocalTime value) {
        DataValue d = (value);
        setValue(pi, d);
    }

    public void setLong(PropertyInfo pi, long value) {
        LongValue lv = LongValue.of(value);
        setValue(pi, lv);
    }

    /**
     * Subclasses install the slot lists here; my_data_ and my_has_ must be indexed by the same
     * property ids.
     */
    protected void setMy_data(DataValueList value) {
        my_data_ = value;
    }

    protected void setMy_has(BooleanList value) {
        my_has_ = value;
    }

    /**
     * The nullable setters build their value with ofNullable; whatever that returns for a null
     * argument is stored through setValue like any other value.
     */
    public void setNullableBinary(PropertyInfo pi, byte[] value) {
        BinaryValue binary = BinaryValue.ofNullable(value);
        setValue(pi, binary);
    }

    public void setNullableBoolean(PropertyInfo pi, Boolean value) {
        BooleanValue bool = BooleanValue.ofNullable(value);
        setValue(pi, bool);
    }

    public void setNullableByte(PropertyInfo pi, Byte value) {
        ByteValue bv = ByteValue.ofNullable(value);
        setValue(pi, bv);
    }

    public void setNullableChar(PropertyInfo pi, Character value) {
        CharValue v = CharValue.ofNullable(value);
        setValue(pi, v);
    }

    public void setNullableDecimal(PropertyInfo pi, BigDecimal value) {
        DecimalValue decimal = DecimalValue.ofNullable(value);
        setValue(pi, decimal);
    }

    public void setNullableDouble(PropertyInfo pi, Double value) {
        DoubleValue dv = DoubleValue.ofNullable(value);
        setValue(pi, dv);
    }

    public void setNullableFloat(PropertyInfo pi, Float value) {
        FloatValue fv = FloatValue.ofNullable(value);
        setValue(pi, fv);
    }

    public void setNullableInt(PropertyInfo pi, Integer value) {
        IntValue iv = IntValue.ofNullable(value);
        setValue(pi, iv);
    }

    public void setNullableInteger(PropertyInfo pi, BigInteger value) {
        IntegerValue integer = IntegerValue.ofNullable(value);
        setValue(pi, integer);
    }

    public void setNullableLong(PropertyInfo pi, Long value) {
        LongValue lv = LongValue.ofNullable(value);
        setValue(pi, lv);
    }

    public void setNullableShort(PropertyInfo pi, Short value) {
        ShortValue sv = ShortValue.ofNullable(value);
        setValue(pi, sv);
    }

    public void setNullableString(PropertyInfo pi, String value) {
        StringValue v = StringValue.ofNullable(value);
        setValue(pi, v);
    }

    public void setNullableUnsignedByte(PropertyInfo pi, Integer value) {
        UnsignedByte bv = UnsignedByte.ofNullable(value);
        setValue(pi, bv);
    }

    public void setNullableUnsignedShort(PropertyInfo pi, Integer value) {
        UnsignedShort sv = UnsignedShort.ofNullable(value);
        setValue(pi, sv);
    }

    public void setShort(PropertyInfo pi, short value) {
        ShortValue sv = ShortValue.of(value);
        setValue(pi, sv);
    }

    public void setString(PropertyInfo pi, String value) {
        StringValue v = StringValue.of(value);
        setValue(pi, v);
    }

    /**
     * Takes an int; how values outside the unsigned byte range are handled is left to
     * UnsignedByte.of.
     */
    public void setUnsignedByte(PropertyInfo pi, int value) {
        UnsignedByte bv = UnsignedByte.of(value);
        setValue(pi, bv);
    }

    public void setUnsignedShort(PropertyInfo pi, int value) {
        UnsignedShort sv = UnsignedShort.of(value);
        setValue(pi, sv);
    }

    /**
     * Order matters here. prepareToSet runs first, then the type check, and only if that passes
     * are the data slot and then the has-flag written, so a rejected value leaves both slots
     * unchanged. Example: for a non-list, non-stream property, a value whose data type is a
     * different, non-path instance throws from checkPropertySet, and hasValue stays as it was.
     */
    public void setValue(PropertyInfo pi, DataValue value) {
        prepareToSet();
        checkPropertySet(pi, value);
        int id = pi.getId();
        DataValueList my_data = getMy_data();
        my_data.set(id, value);
        getMy_has().set(id, true);
    }

    public void setValuePath(String value) {
        valuePath_ = value;
    }

    public void setYearMonthDuration(PropertyInfo pi, YearMonthDuration value) {
        DataValue y = (value);
        setValue(pi, y);
    }

}
