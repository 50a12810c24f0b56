/*
 * Growable char array for building strings. my_offset is the logical length, and my_capacity
 * always equals my_buffer.length. add, append and setLength extend the content, and setLength
 * reallocates to twice the requested length whenever the request reaches capacity. get, set,
 * setRange and reverse work in place, while getRange and toString copy characters out. The static
 * appendN helpers presize one buffer and concatenate two to nine strings through it.
 */
package com.sap.xscript.core;

public class CharBuffer {

	/**
	 * The new buffer uses the given array itself, not a copy, and starts with length 0. The
	 * array's existing chars are reachable only through get, and writes land in the caller's array
	 * until a growth replaces it.
	 */
	public static CharBuffer withArray(char[] of)
	{
		CharBuffer result = new CharBuffer(of);

		return result;
	}



	private CharBuffer(char[] of)
	{
		this.my_buffer = of;
		this.my_capacity = of.length;
		this.my_offset = 0;

		return ;
	}



	
	/**
	 * Backing storage; chars at or beyond my_offset are leftovers or zeros and are not part of the
	 * content.
	 */
	private char my_buffer[];

	private int my_capacity;

	/**
	 * Logical length and the index the next add writes to.
	 */
	private int my_offset;



	/**
	 * On the growth path setLength already moves my_offset to offset + 1, so only the in-capacity
	 * path advances it here. Example: capacity 16 and offset 16 gives setLength(17), which
	 * allocates 34 chars, copies 16, and stores the value at index 16.
	 */
	public void add(char value)
	{
		final int offset = this.my_offset;
		if(offset >= this.my_capacity)
		{
			// setLength() might expand this.my_buffer
			setLength(offset + 1);
			this.my_buffer[offset] = value;
		}
		else
		{
			this.my_buffer[offset] = value;
			this.my_offset = offset + 1;
		}

		return ;
	}



    /**
     * A null string is written as the four characters "null". Otherwise the length is raised once
     * to offset + length, and then the characters are copied one by one into the space just
     * reserved.
     */
    public void append(String value)
	{
    	if(value == null)
			this.append("null");
		else
		{
			final int offset = this.my_offset;

			final int length = value.length();

			setLength(offset + length);

			for(int i = 0; i < length; i += 1)
				this.my_buffer[offset + i] = value.charAt(i);
		}

		return ;
	}



	/**
	 * Null inputs count as 0 toward the presized capacity but are still appended as "null", so
	 * setLength grows the array for them; append2("ab", null) gives "abnull". append3 to append9
	 * follow the same pattern.
	 */
	public static String append2(
		String x1,
		String x2
		)
	{
		int length1;
		if (x1 == null)
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if (x2 == null)
			length2 = 0;
		else
			length2 = x2.length();

		CharBuffer buf = new CharBuffer(length1+length2);
		buf.append(x1);
		buf.append(x2);
		return buf.toString();
	}

	public static String append3(
			String x1,
			String x2,
			String x3 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		return buf.toString();
	}

	public static String append4(
			String x1,
			String x2,
			String x3,
			String x4 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		int length4;
		if ( x4 == null )
			length4 = 0;
		else
			length4 = x4.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3+length4);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		buf.append( x4 );
		return buf.toString();
	}

	public static String append5(
			String x1,
			String x2,
			String x3,
			String x4,
			String x5 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		int length4;
		if ( x4 == null )
			length4 = 0;
		else
			length4 = x4.length();

		int length5;
		if ( x5 == null )
			length5 = 0;
		else
			length5 = x5.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3+length4+length5);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		buf.append( x4 );
		buf.append( x5 );
		return buf.toString();
	}

	public static String append6(
			String x1,
			String x2,
			String x3,
			String x4,
			String x5,
			String x6 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		int length4;
		if ( x4 == null )
			length4 = 0;
		else
			length4 = x4.length();

		int length5;
		if ( x5 == null )
			length5 = 0;
		else
			length5 = x5.length();

		int length6;
		if ( x6 == null )
			length6 = 0;
		else
			length6 = x6.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3+length4+length5+length6);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		buf.append( x4 );
		buf.append( x5 );
		buf.append( x6 );
		return buf.toString();
	}

	public static String append7(
			String x1,
			String x2,
			String x3,
			String x4,
			String x5,
			String x6,
			String x7 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		int length4;
		if ( x4 == null )
			length4 = 0;
		else
			length4 = x4.length();

		int length5;
		if ( x5 == null )
			length5 = 0;
		else
			length5 = x5.length();

		int length6;
		if ( x6 == null )
			length6 = 0;
		else
			length6 = x6.length();

		int length7;
		if ( x7 == null )
			length7 = 0;
		else
			length7 = x7.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3+length4+length5+length6+length7);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		buf.append( x4 );
		buf.append( x5 );
		buf.append( x6 );
		buf.append( x7 );
		return buf.toString();
	}

	public static String append8(
			String x1,
			String x2,
			String x3,
			String x4,
			String x5,
			String x6,
			String x7,
			String x8 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		int length4;
		if ( x4 == null )
			length4 = 0;
		else
			length4 = x4.length();

		int length5;
		if ( x5 == null )
			length5 = 0;
		else
			length5 = x5.length();

		int length6;
		if ( x6 == null )
			length6 = 0;
		else
			length6 = x6.length();

		int length7;
		if ( x7 == null )
			length7 = 0;
		else
			length7 = x7.length();

		int length8;
		if ( x8 == null )
			length8 = 0;
		else
			length8 = x8.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3+length4+length5+length6+length7+length8);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		buf.append( x4 );
		buf.append( x5 );
		buf.append( x6 );
		buf.append( x7 );
		buf.append( x8 );
		return buf.toString();
	}

	public static String append9(
			String x1,
			String x2,
			String x3,
			String x4,
			String x5,
			String x6,
			String x7,
			String x8,
			String x9 )
	{
		int length1;
		if ( x1 == null )
			length1 = 0;
		else
			length1 = x1.length();

		int length2;
		if ( x2 == null )
			length2 = 0;
		else
			length2 = x2.length();

		int length3;
		if ( x3 == null )
			length3 = 0;
		else
			length3 = x3.length();

		int length4;
		if ( x4 == null )
			length4 = 0;
		else
			length4 = x4.length();

		int length5;
		if ( x5 == null )
			length5 = 0;
		else
			length5 = x5.length();

		int length6;
		if ( x6 == null )
			length6 = 0;
		else
			length6 = x6.length();

		int length7;
		if ( x7 == null )
			length7 = 0;
		else
			length7 = x7.length();

		int length8;
		if ( x8 == null )
			length8 = 0;
		else
			length8 = x8.length();

		int length9;
		if ( x9 == null )
			length9 = 0;
		else
			length9 = x9.length();

		CharBuffer buf = new CharBuffer(length1+length2+length3+length4+length5+length6+length7+length8+length9);
		buf.append( x1 );
		buf.append( x2 );
		buf.append( x3 );
		buf.append( x4 );
		buf.append( x5 );
		buf.append( x6 );
		buf.append( x7 );
		buf.append( x8 );
		buf.append( x9 );
		return buf.toString();
	}

    /**
     * Default capacity of 16 chars.
     */
    public CharBuffer()
	{
		this(16);
		return ;
	}



    /**
     * A capacity of 0 is accepted; the first add then grows the array to 2. A negative capacity
     * fails at array creation.
     */
    public CharBuffer(int capacity)
	{
		this.my_buffer = new char[capacity];
		this.my_capacity = capacity;
		this.my_offset = 0;
		return ;
	}



    /**
     * Only the length is reset; old chars stay in the array and show up again if setLength later
     * extends the length within capacity.
     */
    public void clear()
	{
		this.my_offset = 0;
		return ;
	}



    /**
     * Bounds are checked only against the array, so indices between getLength and capacity - 1
     * read leftover or zero chars.
     */
    public char get(int index)
	{
		char result = this.my_buffer[index];
		return result;
	}



    public int getLength()
	{
		int result = this.my_offset;
		return result;
	}



	/**
	 * beginIndex == endIndex yields an empty string. A one-char range holding a char up to 255
	 * returns the cached string for that char, so 'A' (65) gives CHAR_VALUES[65] without
	 * allocating. Any other range copies endIndex - beginIndex chars into a new String.
	 */
	public String getRange(int beginIndex,int endIndex)
	{
		String result;
		if(beginIndex == endIndex)
		{
			result = "";
		}
		else {
			// single Latin-1 characters come from the shared cache
			if(beginIndex + 1 == endIndex)
			{
				char c = this.my_buffer[beginIndex];
				if(c <= 255)
				{
					result = StringCache.CHAR_VALUES[c];
					return result;
				}
			}
			result = new String(this.my_buffer, beginIndex, endIndex - beginIndex);
		}

		return result;
	}



	/**
	 * Swaps mirrored pairs up to the midpoint. For length 5, m is 2, so (0,4) and (1,3) are
	 * swapped and index 2 stays put.
	 */
	public void reverse()
	{
		final int length = this.getLength();
		final int m      = (length / 2);

		for(int l = 0; l < m; ++l)
		{
			final int r = length - l - 1;

			// swap l and r
			char temp  = this.get(l);
			this.set(l, this.get(r));
			this.set(r, temp);
		}

		return;
	}



    public void set(int index, char value)
	{
		this.my_buffer[index] = value;
		return ;
	}



    /**
     * Growth copies only the first my_offset chars, so positions between the old and new length
     * are zero chars after a reallocation but leftovers when capacity sufficed. Example: capacity
     * 16, offset 10, setLength(20) gives capacity 40 with indices 10 to 19 zero. Shrinking only
     * lowers my_offset.
     */
    public void setLength(int newLength)
	{
		if(newLength >= this.my_capacity)
		{
			final int        newCapacity = newLength * 2;
			final char[] oldBuffer   = this.my_buffer;
			final char[] newBuffer   = new char[newCapacity];

			System.arraycopy(oldBuffer, 0, newBuffer, 0, this.my_offset);

			this.my_buffer   = newBuffer;
			this.my_capacity = newCapacity;
		}

		this.my_offset = newLength;

		return ;
	}



	/**
	 * Overwrites in place without growing or changing the length; index + value.length() must not
	 * exceed the array size.
	 */
	public void setRange(int index, String value)
	{
		char[] buf = this.my_buffer;
		for (int i=0, n=value.length(); i<n; i++)
			buf[index+i] = value.charAt(i);
	}



	/**
	 * Goes through getRange, so a one-char Latin-1 result is the cached instance.
	 */
	@Override
	public String toString()
	{
		String result = this.getRange(0, this.my_offset);
		return result;
	}
}
