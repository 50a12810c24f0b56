/*
 * Holds a point's coordinates as an ordered list of doubles on top of ListBase's UntypedList. Each
 * double is boxed with DoubleValue.of on the way in and unboxed with DoubleValue.getDouble on the
 * way out. Positions 0, 1 and 2 carry the X, Y and Z values, and the longitude, latitude and
 * altitude accessors are aliases that read and write those same positions. Mutators like add,
 * reverse and sort return this for chaining, while slice, copy, from and share produce new lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of the coordinates of a point.
 */
public class PointCoordinates extends ListBase
	implements Iterable<Double>
{
	public PointCoordinates()
	{
		this( 4 );
	}

	public PointCoordinates( int initialCapacity )
	{
		super( initialCapacity );
	}

	/**
	 * Each double is stored as a DoubleValue, which is why every read in this class goes through
	 * DoubleValue.getDouble.
	 */
	public PointCoordinates add( double item )
	{
		getUntypedList().add( DoubleValue.of(item) );
		return this;
	}

	public PointCoordinates addAll( PointCoordinates list )
	{
		getUntypedList().addAll( list.getUntypedList() );
		return this;
	}

	public PointCoordinates copy()
	{
		return slice( 0 );
	}

	public double first()
	{
		return DoubleValue.getDouble(getUntypedList().first());
	}

	/**
	 * Copies only the DoubleValue elements of the source, in order, and drops any other element,
	 * including null; a source holding [1.5, "a", 2.0] gives [1.5, 2.0].
	 */
	public static PointCoordinates from( ListBase param_list )
	{
		PointCoordinates result = new PointCoordinates();
		final UntypedList list = param_list.getUntypedList();
		final int count = list.length();
		for ( int index = 0; index < count; ++ index )
		{
			final Object item = list.get( index );
			if ( item instanceof DoubleValue )
			{
				double coordinate = DoubleValue.getDouble( NullableObject.getValue( item ) );
				result.add( coordinate );
			}
		}
		return result;
	}

	public double get( int index )
	{
		return DoubleValue.getDouble(getUntypedList().get( index ));
	}

	public double getAltitude()
	{
		return getZ();
	}

	private static PointCoordinates empty_ = new PointCoordinates( Integer.MIN_VALUE );

	public static PointCoordinates getEmpty()
	{
		return empty_;
	}

	/**
	 * Latitude is Y at index 1; after add(13.4).add(52.5) this returns 52.5, and getLongitude
	 * returns 13.4.
	 */
	public double getLatitude()
	{
		return getY();
	}

	public double getLongitude()
	{
		return getX();
	}

	public double getX()
	{
		return get(0);
	}

	public double getY()
	{
		return get(1);
	}

	public double getZ()
	{
		return get(2);
	}

	public boolean includes( double item )
	{
		return indexOf( item ) != -1;
	}

	public int indexOf( double item )
	{
		return indexOf( item, 0 );
	}

	public int indexOf( double item, int start )
	{
		// The search value is wrapped in a new DoubleValue before the lookup because the list
		// holds DoubleValue objects, not raw doubles.
		return getUntypedList().indexOf( DoubleValue.of(item), start );
	}

	public void insert( int index, double item )
	{
		getUntypedList().insert( index, DoubleValue.of(item) );
	}

	public void insertAll( int index, PointCoordinates list )
	{
		getUntypedList().insertAll( index, list.getUntypedList() );
	}

	/**
	 * Concrete implementation of Iterable's iterator method,
	 * which is simply an adapter to the generic list.
	 */
	@Override
	public Iterator<Double> iterator()
	{
		return toGeneric().iterator();
	}

	public double last()
	{
		return DoubleValue.getDouble(getUntypedList().last());
	}

	public int lastIndexOf( double item )
	{
		// Integer.MAX_VALUE, the largest int, is passed as the start so no caller-supplied bound
		// is placed on the search.
		return lastIndexOf( item, Integer.MAX_VALUE );
	}

	public int lastIndexOf( double item, int start )
	{
		return getUntypedList().lastIndexOf( DoubleValue.of(item), start );
	}

	public double pop()
	{
		return DoubleValue.getDouble(getUntypedList().pop( ));
	}

	public int push( double item )
	{
		return getUntypedList().push( DoubleValue.of(item) );
	}

	public PointCoordinates reverse()
	{
		getUntypedList().reverse();
		return this;
	}

	public void set( int index, double item )
	{
		getUntypedList().set( index, DoubleValue.of(item) );
	}

	public void setAltitude( double value )
	{
		setZ( value );
	}

	public void setLatitude( double value )
	{
		setY( value );
	}

	public void setLongitude( double value )
	{
		setX( value );
	}

	/**
	 * Overwrites position 0 through set, which stores a DoubleValue like every other write here.
	 */
	public void setX( double value )
	{
		set( 0, value );
	}

	public void setY( double value )
	{
		set( 1, value );
	}

	public void setZ( double value )
	{
		set( 2, value );
	}

	public static PointCoordinates share( ListBase list )
	{
		PointCoordinates result = PointCoordinates.from( list );
		result.shareWith( list );
		return result;
	}

	public double shift()
	{
		return DoubleValue.getDouble(getUntypedList().shift());
	}

	public PointCoordinates slice( int start )
	{
		return slice(start, Integer.MAX_VALUE );
	}

	public PointCoordinates slice( int start, int end )
	{
		// end - start only sizes the result; slice(1, 3) starts with capacity 2 before addRange
		// copies from this list.
		PointCoordinates result = new PointCoordinates( end - start );
		result.getUntypedList().addRange( getUntypedList(), start, end );
		return result;
	}

	public PointCoordinates sort()
	{
		getUntypedList().sort();
		return this;
	}

	public List<Double> toGeneric()
	{
		// Uses the double-specific GenericList.OfDouble adapter to match the List<Double> return
		// type, and builds a new one on every call, including each iterator() call.
		return new GenericList.OfDouble(this);
	}

	public int unshift( double item )
	{
		return getUntypedList().unshift( DoubleValue.of(item) );
	}

}
