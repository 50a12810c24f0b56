/*
 * Holds the point lists of a polygon as an ordered list of MultiPointCoordinates elements, stored
 * in the UntypedList that ListBase supplies. Writes pass elements straight to that list. Reads
 * such as get, first, last, pop and shift pass the stored object through NullableObject.getValue
 * before casting it back to MultiPointCoordinates. Mutators like add, reverse and sort return this
 * for chaining, while slice, copy, from and share build new lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of the point lists making up a polygon.
 */
public class PolygonCoordinates extends ListBase
	implements Iterable<MultiPointCoordinates>
{
	public PolygonCoordinates()
	{
		this( 4 );
	}

	public PolygonCoordinates( int initialCapacity )
	{
		super( initialCapacity );
	}

	public PolygonCoordinates add( MultiPointCoordinates item )
	{
		getUntypedList().add( item );
		return this;
	}

	public PolygonCoordinates addAll( PolygonCoordinates list )
	{
		getUntypedList().addAll( list.getUntypedList() );
		return this;
	}

	public PolygonCoordinates copy()
	{
		return slice( 0 );
	}

	public MultiPointCoordinates first()
	{
		return (MultiPointCoordinates) NullableObject.getValue( getUntypedList().first() );
	}

	/**
	 * Keeps only the MultiPointCoordinates elements of the source, in order, and drops any other
	 * object and null; a source of [ringA, 5, ringB] becomes [ringA, ringB].
	 */
	public static PolygonCoordinates from( ListBase param_list )
	{
		PolygonCoordinates result = new PolygonCoordinates();
		final UntypedList list = param_list.getUntypedList();
		final int count = list.length();
		for ( int index = 0; index < count; ++ index )
		{
			final Object item = list.get( index );
			if ( item instanceof MultiPointCoordinates )
			{
				MultiPointCoordinates polygon = (MultiPointCoordinates) NullableObject.getValue( item );
				result.add( polygon );
			}
		}
		return result;
	}

	public MultiPointCoordinates get( int index )
	{
		// The stored object goes through NullableObject.getValue before the cast, as in every read
		// method in this class.
		return (MultiPointCoordinates) NullableObject.getValue( getUntypedList().get( index ) );
	}

	/**
	 * Each getEmpty call returns this same instance, so changes made to it are shared by all
	 * callers.
	 */
	private static PolygonCoordinates empty_ = new PolygonCoordinates( Integer.MIN_VALUE );

	public static PolygonCoordinates getEmpty()
	{
		return empty_;
	}

	public boolean includes( MultiPointCoordinates item )
	{
		// Relies on indexOf returning -1 when the item is absent.
		return indexOf( item ) != -1;
	}

	public int indexOf( MultiPointCoordinates item )
	{
		return indexOf( item, 0 );
	}

	public int indexOf( MultiPointCoordinates item, int start )
	{
		return getUntypedList().indexOf( item, start );
	}

	public void insert( int index, MultiPointCoordinates item )
	{
		getUntypedList().insert( index, item );
	}

	public void insertAll( int index, PolygonCoordinates list )
	{
		getUntypedList().insertAll( index, list.getUntypedList() );
	}

	/**
	 * Concrete implementation of Iterable's iterator method,
	 * which is simply an adapter to the generic list.
	 */
	@Override
	public Iterator<MultiPointCoordinates> iterator()
	{
		return toGeneric().iterator();
	}

	public MultiPointCoordinates last()
	{
		return (MultiPointCoordinates) NullableObject.getValue( getUntypedList().last() );
	}

	public int lastIndexOf( MultiPointCoordinates item )
	{
		// Passing Integer.MAX_VALUE, the largest int, as the start places no caller limit on where
		// the search begins.
		return lastIndexOf( item, Integer.MAX_VALUE );
	}

	public int lastIndexOf( MultiPointCoordinates item, int start )
	{
		return getUntypedList().lastIndexOf( item, start );
	}

	public MultiPointCoordinates pop()
	{
		return (MultiPointCoordinates) NullableObject.getValue( getUntypedList().pop( ) );
	}

	public int push( MultiPointCoordinates item )
	{
		return getUntypedList().push( item );
	}

	public PolygonCoordinates reverse()
	{
		getUntypedList().reverse();
		return this;
	}

	public void set( int index, MultiPointCoordinates item )
	{
		getUntypedList().set( index, item );
	}

	public static PolygonCoordinates share( ListBase list )
	{
		// from builds the filtered list first, and only then does shareWith link it to the source.
		PolygonCoordinates result = PolygonCoordinates.from( list );
		result.shareWith( list );
		return result;
	}

	public MultiPointCoordinates shift()
	{
		return (MultiPointCoordinates) NullableObject.getValue( getUntypedList().shift() );
	}

	public PolygonCoordinates slice( int start )
	{
		return slice(start, Integer.MAX_VALUE );
	}

	public PolygonCoordinates slice( int start, int end )
	{
		// The difference end - start is only the initial capacity; slice(2, 5) starts with
		// capacity 3 before addRange copies from this list.
		PolygonCoordinates result = new PolygonCoordinates( end - start );
		result.getUntypedList().addRange( getUntypedList(), start, end );
		return result;
	}

	public PolygonCoordinates sort()
	{
		getUntypedList().sort();
		return this;
	}

	public List<MultiPointCoordinates> toGeneric()
	{
		// A new GenericList adapter is built on every call, including each iterator() call.
		return new GenericList<MultiPointCoordinates>(this);
	}

	public int unshift( MultiPointCoordinates item )
	{
		return getUntypedList().unshift( item );
	}

}
