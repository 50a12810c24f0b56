package com.sap.xscript.data;

/**
 * Set wrapper.
 */
public class ObjectSet extends SetBase
{
	public ObjectSet()
	{
		// The default initial capacity is 16.
		this( 16 );
	}

	public ObjectSet( int capacity )
	{
		super( capacity );
	}

	/*
	 * Add a value to the set.
	 *
	 * @param value The value to add to the set.
	 * @return The ObjectSet object itself, allowing calls to be chained.
	 */
	public ObjectSet add( Object value )
	{
		getUntypedSet().add( value );
		return this;
	}

	/*
	 * Removes a value from the set.
	 *
	 * @param value The value to remove from the set.
	 * @return true if the value was removed, or false if the value is not found.
	 */
	public boolean delete( Object value )
	{
		return getUntypedSet().delete( value );
	}

	/**
	 * A capacity of Integer.MIN_VALUE marks this shared instance; every caller of getEmpty gets
	 * the same object, so adding to it is seen by all of them.
	 */
	private static ObjectSet empty_ = new ObjectSet( Integer.MIN_VALUE );

	public static ObjectSet getEmpty()
	{
		return empty_;
	}

	/*
	 * Returns the presence of a value in the set.
	 *
	 * @param value The value to search for in the set.
	 * @return true if found, otherwise false.
	 */
	public boolean has( Object value )
	{
		return getUntypedSet().has( value );
	}

	/*
	 * Returns a list of all values in the set.
	 *
	 * @return A list of all values in the set.
	 */
	public ObjectList values( )
	{
		// The list is sized to the current set size so the copy fills it without regrowing.
		ObjectList result = new ObjectList( size() );
		getUntypedSet().copyValuesTo( result.getUntypedList() );
		return result;
	}

}
