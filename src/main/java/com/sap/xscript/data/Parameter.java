package com.sap.xscript.data;

import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;

/**
 * Represents a parameter
 */
public class Parameter
{
	/**
	 * Parameter mode: in
	 */
	public static final int MODE_IN = 1;

	/**
	 * Parameter mode: out
	 */
	public static final int MODE_OUT = 2;

	/**
	 * Parameter mode: in/out
	 */
	public static final int MODE_IN_OUT = MODE_IN | MODE_OUT;


	/**
	 * Returns the annotations of this parameter.
	 *
	 * An empty list is created on first access.
	 */
	public AnnotationList getAnnotationList()
	{
		// The annotation list is created lazily and then kept, so later calls return the same
		// instance.
		AnnotationList antList = getMy_annotationList();
		if (antList == null)
		{
			antList = new AnnotationList();
			setMy_annotationList(antList);
		}
		return antList;
	}

	/**
	 * Returns the annotations of this parameter mapped by name.
	 *
	 * An empty map is created on first access.
	 */
	public AnnotationMap getAnnotationMap()
	{
		// The annotation map is created lazily and then kept, so later calls return the same
		// instance.
		AnnotationMap antMap = getMy_annotationMap();
		if (antMap == null)
		{
			antMap = new AnnotationMap();
			setMy_annotationMap(antMap);
		}
		return antMap;
	}

	/**
	 * Returns the default value, if any.
	 *
	 * Returns null, if no default value is specified
	 */
	public DataValue getDefaultValue()
	{
		TypeFacets facets = getTypeFacets();
		return (facets == null) ? null : facets.getDefaultValue();
	}

	/**
	 * Returns the fixed length property.
	 */
	public boolean getFixedLength()
	{
		TypeFacets facets = getTypeFacets();
		// Fixed length is true only when the facet is present and explicitly true.
		return (facets == null) ? false : NullableBoolean.hasValue(facets.getFixedLength(),true);
	}

	/**
	 * Returns the max. length. 0 means no maximum length is set
	 */
	public int getMaxLength()
	{
		// Stays 0 when there are no facets or the facet is unset, so 0 also means no limit.
		int maxLength = 0;
		TypeFacets facets = getTypeFacets();
		if ( facets != null )
		{
			Integer nullableMaxLength = facets.getMaxLength();
			if ( nullableMaxLength != null )
			{
				maxLength = NullableInt.getValue( nullableMaxLength );
			}
		}
		return maxLength;
	}

	/**
	 * Returns the mode of this parameter.
	 */
	public int getMode()
	{
		return mode_;
	}

	private AnnotationList my_annotationList;

	private AnnotationList getMy_annotationList()
	{
		return my_annotationList;
	}

	private AnnotationMap my_annotationMap;

	private AnnotationMap getMy_annotationMap()
	{
		return my_annotationMap;
	}

	/**
	 * Returns the name of the parameter.
	 */
	public String getName()
	{
		return name_;
	}

	/**
	 * Returns the precision. 0 means no precision is set
	 */
	public int getPrecision()
	{
		int precision = 0;
		TypeFacets facets = getTypeFacets();
		if ( facets != null )
		{
			Integer nullablePrecision = facets.getPrecision();
			if ( nullablePrecision != null )
			{
				precision = NullableInt.getValue( nullablePrecision );
			}
		}
		return precision;
	}

	/**
	 * Returns the scale. 0 means no scale is set.
	 */
	public int getScale()
	{
		int scale = 0;
		TypeFacets facets = getTypeFacets();
		if ( facets != null )
		{
			Integer nullableScale = facets.getScale();
			if ( nullableScale != null )
			{
				scale = NullableInt.getValue( nullableScale );
			}
		}
		return scale;
	}

	/**
	 * Returns the SRID. If none is set, this is 4326 for geography types and 0 otherwise.
	 */
	public int getSrid()
	{
		// Geography types default to SRID 4326; an SRID set in the facets replaces the default,
		// even when it is 0.
		int SRID = getType().isGeography() ? 4326 : 0;

		TypeFacets facets = getTypeFacets();
		if ( facets != null )
		{
			Integer nullableSRID = facets.getSrid();
			if ( nullableSRID != null )
			{
				SRID = NullableInt.getValue( nullableSRID );
			}
		}
		return SRID;
	}

	/**
	 * Returns the type of the parameter.
	 */
	public DataType getType()
	{
		return type_;
	}

	/**
	 * Returns the TypeFacets object
	 */
	public TypeFacets getTypeFacets()
	{
		return typeFacets_;
	}

	/*
	 * Returns the value of the parameter.
	 */
	public DataValue getValue()
	{
		return value_;
	}

	/**
	 * Returns the nullable property. This is true by default.
	 */
	public boolean isNullable()
	{
		TypeFacets facets = getTypeFacets();
		boolean nullable = false;

		if ( facets == null )
		{
			nullable = true;
		}
		else
		{
			// Only an explicit false facet makes the parameter non-nullable; an unset facet counts
			// as nullable.
			nullable = NullableBoolean.hasValue( facets.isNullable(), false ) ? false : true;
		}
		return nullable;
	}

	/**
	 * Returns the unicode property. This is true by default.
	 */
	public boolean isUnicode()
	{
		TypeFacets facets = getTypeFacets();
		boolean unicode = false;

		if ( facets == null )
			unicode = true;
		else
			unicode = NullableBoolean.hasValue( facets.isUnicode(), false ) ? false : true;
		return unicode;
	}

	protected int mode_;
	protected String name_;
	protected TypeFacets typeFacets_;
	protected DataType type_;
	protected DataValue value_;

	public void setMode( int value )
	{
		mode_ = value;
	}

	private void setMy_annotationList( AnnotationList value )
	{
		my_annotationList = value;
	}

	private void setMy_annotationMap( AnnotationMap value )
	{
		my_annotationMap = value;
	}

	public void setName( String value )
	{
		name_ = value;
	}

	public void setNullable(boolean value)
	{
		TypeFacets facets = getTypeFacets();
		if (facets != null)
		{
			facets.setNullable( NullableBoolean.withValue( value ) );
		}
		else if ( ! value )
		{
			facets = new TypeFacets();
			facets.setNullable( NullableBoolean.withValue( value ) );
			setTypeFacets( facets );
		}
	}

	public void setType(DataType value)
	{
		type_ = value;
	}

	public void setTypeFacets( TypeFacets value)
	{
		typeFacets_ = value;
	}

	public void setUnicode( boolean value )
	{
		TypeFacets facets = getTypeFacets();
		if ( facets != null )
			facets.setUnicode( NullableBoolean.withValue( value ) );
		else if ( ! value )
		{
			facets = new TypeFacets();
			facets.setUnicode( NullableBoolean.withValue( value ) );
			setTypeFacets( facets );
		}
	}

	public void setValue( DataValue value )
	{
		value_ = value;
	}

}
