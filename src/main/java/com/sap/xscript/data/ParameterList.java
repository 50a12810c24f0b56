/*
 * Wraps the UntypedList inherited from ListBase as an ordered list of Parameter objects. Each
 * typed method forwards to the matching untyped call and casts results back to Parameter. Mutators
 * such as add, reverse and sort return this so calls can be chained, while slice, copy, from and
 * share build new lists. The with and parameter methods build an argument list by creating named
 * Parameter objects that carry values.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of parameters.
 */
public class ParameterList extends ListBase
	implements Iterable<Parameter>
{
	public ParameterList()
	{
		this( 4 );
	}

	public ParameterList( int initialCapacity )
	{
		super( initialCapacity );
	}

	public ParameterList add( Parameter item )
	{
		getUntypedList().add( item );
		return this;
	}

	public ParameterList addAll( ParameterList list )
	{
		getUntypedList().addAll( list.getUntypedList() );
		return this;
	}

	public ParameterList copy()
	{
		return slice( 0 );
	}

	public Parameter first()
	{
		return (Parameter) getUntypedList().first();
	}

	/**
	 * Keeps only the elements that are Parameter instances, in source order, and skips everything
	 * else, including null, since instanceof is false for null; a source holding [a, "x", null,
	 * b], with a and b Parameters, gives [a, b].
	 */
	public static ParameterList from( ListBase param_list )
	{
		ParameterList result = new ParameterList();
		final UntypedList list = param_list.getUntypedList();
		final int count = list.length();
		for ( int index = 0; index < count; ++ index )
		{
			final Object item = list.get( index );
			if ( item instanceof Parameter )
			{
				Parameter param = (Parameter) NullableObject.getValue( item );
				result.add( param );
			}
		}
		return result;
	}

	public Parameter get( int index )
	{
		Parameter param = (Parameter) getUntypedList().get( index );

		return param;
	}

	/**
	 * Every call to getEmpty returns this one shared instance, so anything added to it is seen by
	 * all callers.
	 */
	private static ParameterList empty_ = new ParameterList( Integer.MIN_VALUE );

	public static ParameterList getEmpty()
	{
		return empty_;
	}

	public boolean includes( Parameter item )
	{
		// Relies on indexOf returning -1 when the item is not found.
		return indexOf( item ) != -1;
	}

	public int indexOf( Parameter item )
	{
		return indexOf( item, 0 );
	}

	public int indexOf( Parameter item, int start )
	{
		return getUntypedList().indexOf( item, start );
	}

	public void insert( int index, Parameter item )
	{
		getUntypedList().insert( index, item );
	}

	public void insertAll( int index, ParameterList list )
	{
		getUntypedList().insertAll( index, list.getUntypedList() );
	}

	/**
	 * Concrete implementation of Iterable's iterator method,
	 * which is simply an adapter to the generic list.
	 */
	@Override
	public Iterator<Parameter> iterator()
	{
		return toGeneric().iterator();
	}

	public Parameter last()
	{
		return (Parameter) getUntypedList().last();
	}

	public int lastIndexOf( Parameter item )
	{
		return lastIndexOf( item, Integer.MAX_VALUE );
	}

	public int lastIndexOf( Parameter item, int start )
	{
		return getUntypedList().lastIndexOf( item, start );
	}

	public ParameterList parameter( String name, DataValue value )
	{
		return with( name, value );
	}

	public Parameter pop()
	{
		return (Parameter) getUntypedList().pop( );
	}

	public int push( Parameter item )
	{
		return getUntypedList().push( item );
	}

	public ParameterList reverse()
	{
		getUntypedList().reverse();
		return this;
	}

	public void set( int index, Parameter item )
	{
		getUntypedList().set( index, item );
	}

	public static ParameterList share( ListBase list )
	{
		ParameterList result = ParameterList.from( list );
		// The filtered list is built by from first, and only then is it tied to the source through
		// shareWith.
		result.shareWith( list );
		return result;
	}

	public Parameter shift()
	{
		return (Parameter) getUntypedList().shift();
	}

	public ParameterList slice( int start )
	{
		return slice(start, Integer.MAX_VALUE );
	}

	public ParameterList slice( int start, int end )
	{
		// end - start only sizes the new list; for slice(1, 3) the capacity is 2 before addRange
		// fills it from this list.
		ParameterList result = new ParameterList( end - start );
		result.getUntypedList().addRange( getUntypedList(), start, end );
		return result;
	}

	public ParameterList sort()
	{
		getUntypedList().sort();
		return this;
	}

	public List<Parameter> toGeneric()
	{
		// A new GenericList adapter is created on every call, so each iterator() call gets a fresh
		// wrapper over this list.
		return new GenericList<Parameter>(this);
	}

	public int unshift( Parameter item )
	{
		return getUntypedList().unshift( item );
	}

	public ParameterList with( String name, DataValue value )
	{
		// The new Parameter has only its name and value set, so its mode stays 0, which is none of
		// the MODE constants. With no TypeFacets, isNullable and isUnicode both report true for
		// it.
		Parameter dp = _new1( name, value );
		add( dp );
		return this;
	}

	private static Parameter _new1( String name, DataValue value )
	{
		Parameter x = new Parameter();
		x.setName( name );
		x.setValue( value );
		return x;
	}

}
