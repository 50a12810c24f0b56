/*
 * Presents a ListBase as a standard java.util.List by sending get, set, add, remove and size to
 * its untyped list. Every element passes through wrap on the way in and unwrap on the way out. By
 * default both are a plain pass-through, and the nested Of... classes override them to convert
 * between Java boxed types and the library's value objects. Other List methods, such as iterator,
 * contains and add(T), come from AbstractList and are built on these five overrides. The view
 * holds no data of its own, so changes through it and through the ListBase are seen by both.
 */
package com.sap.xscript.data;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractList;

public class GenericList<T>
    extends AbstractList<T>
{
    /**
     * The wrapped list. It is kept by reference, never copied, so this view always shows its
     * current contents.
     */
    private ListBase myList;

    public GenericList(ListBase list)
    {
        myList = list;
    }

    @Override
    public void add(int index, T item)
    {
        // The item is wrapped before insertion. AbstractList.add(T) calls this method with index
        // size(), so appending takes the same path.
        myList.getUntypedList().insert(index, wrap(item));
    }

    @Override
    public T get(int index)
    {
        return unwrap(myList.getUntypedList().get(index));
    }

    @Override
    public T remove(int index)
    {
        // The old value is read and unwrapped before removeAt, because it can no longer be read
        // once it has been removed.
        T old = get(index);
        myList.getUntypedList().removeAt(index);
        return old;
    }

    @Override
    public T set(int index, T item)
    {
        // The previous element is unwrapped first, so it can be returned as the List contract
        // requires.
        T old = get(index);
        myList.getUntypedList().set(index, wrap(item));
        return old;
    }

    @Override
    public int size()
    {
        return myList.getUntypedList().length();
    }

    /**
     * Stores the item as it is. Subclasses override this to box Java values into value objects.
     */
    protected Object wrap(T item)
    {
        return item;
    }

    @SuppressWarnings("unchecked")
    protected T unwrap(Object item)
    {
        // The unchecked cast is not checked here. An entry of the wrong type only fails where the
        // caller uses it as a T.
        return (T)item;
    }

    /**
     * Each nested class pairs the matching value type's ofNullable and toNullable. This one
     * converts Double to DoubleValue on write and back on read.
     */
    public static class OfDouble
        extends GenericList<Double>
    {
        public OfDouble(ListBase list)
        {
            super(list);
        }

        public Object wrap(Double item)
        {
            return DoubleValue.ofNullable(item);
        }

        public Double unwrap(Object item)
        {
            return DoubleValue.toNullable(item);
        }
    }

    /**
     * Used by FloatList.toGeneric. Writing null stores a null entry, and reading checks for type
     * 11 before returning a Float. For example, set(0, 2.5f) stores FloatValue.of(2.5f), and
     * get(0) then returns 2.5f.
     */
    public static class OfFloat
        extends GenericList<Float>
    {
        public OfFloat(ListBase list)
        {
            super(list);
        }

        public Object wrap(Float item)
        {
            return FloatValue.ofNullable(item);
        }

        public Float unwrap(Object item)
        {
            return FloatValue.toNullable(item);
        }
    }

    /**
     * Converts between BigDecimal and DecimalValue.
     */
    public static class OfDecimal
        extends GenericList<BigDecimal>
    {
        public OfDecimal(ListBase list)
        {
            super(list);
        }

        public Object wrap(BigDecimal item)
        {
            return DecimalValue.ofNullable(item);
        }

        public BigDecimal unwrap(Object item)
        {
            return DecimalValue.toNullable(item);
        }
    }

    /**
     * Converts between BigInteger and IntegerValue.
     */
    public static class OfInteger
        extends GenericList<BigInteger>
    {
        public OfInteger(ListBase list)
        {
            super(list);
        }

        public Object wrap(BigInteger item)
        {
            return IntegerValue.ofNullable(item);
        }

        public BigInteger unwrap(Object item)
        {
            return IntegerValue.toNullable(item);
        }
    }

    /**
     * Converts between Long and LongValue.
     */
    public static class OfLong
        extends GenericList<Long>
    {
        public OfLong(ListBase list)
        {
            super(list);
        }

        public Object wrap(Long item)
        {
            return LongValue.ofNullable(item);
        }

        public Long unwrap(Object item)
        {
            return LongValue.toNullable(item);
        }
    }

    /**
     * Converts between Integer and IntValue.
     */
    public static class OfInt
        extends GenericList<Integer>
    {
        public OfInt(ListBase list)
        {
            super(list);
        }

        public Object wrap(Integer item)
        {
            return IntValue.ofNullable(item);
        }

        public Integer unwrap(Object item)
        {
            return IntValue.toNullable(item);
        }
    }

    /**
     * Converts between Short and ShortValue.
     */
    public static class OfShort
        extends GenericList<Short>
    {
        public OfShort(ListBase list)
        {
            super(list);
        }

        public Object wrap(Short item)
        {
            return ShortValue.ofNullable(item);
        }

        public Short unwrap(Object item)
        {
            return ShortValue.toNullable(item);
        }
    }

    /**
     * Converts between Byte and ByteValue.
     */
    public static class OfByte
        extends GenericList<Byte>
    {
        public OfByte(ListBase list)
        {
            super(list);
        }

        public Object wrap(Byte item)
        {
            return ByteValue.ofNullable(item);
        }

        public Byte unwrap(Object item)
        {
            return ByteValue.toNullable(item);
        }
    }

    /**
     * Converts between Character and CharValue.
     */
    public static class OfChar
        extends GenericList<Character>
    {
        public OfChar(ListBase list)
        {
            super(list);
        }

        public Object wrap(Character item)
        {
            return CharValue.ofNullable(item);
        }

        public Character unwrap(Object item)
        {
            return CharValue.toNullable(item);
        }
    }

    /**
     * Converts between Boolean and BooleanValue.
     */
    public static class OfBoolean
        extends GenericList<Boolean>
    {
        public OfBoolean(ListBase list)
        {
            super(list);
        }

        public Object wrap(Boolean item)
        {
            return BooleanValue.ofNullable(item);
        }

        public Boolean unwrap(Object item)
        {
            return BooleanValue.toNullable(item);
        }
    }

    /**
     * Converts between byte arrays and BinaryValue.
     */
    public static class OfBinary
        extends GenericList<byte[]>
    {
        public OfBinary(ListBase list)
        {
            super(list);
        }

        public Object wrap(byte[] item)
        {
            return BinaryValue.ofNullable(item);
        }

        public byte[] unwrap(Object item)
        {
            return BinaryValue.toNullable(item);
        }
    }

    /**
     * Converts between String and StringValue.
     */
    public static class OfString
        extends GenericList<String>
    {
        public OfString(ListBase list)
        {
            super(list);
        }

        public Object wrap(String item)
        {
            return StringValue.ofNullable(item);
        }

        public String unwrap(Object item)
        {
            return StringValue.toNullable(item);
        }
    }

}
