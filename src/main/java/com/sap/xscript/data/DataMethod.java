/*
 * Mutable description of a callable data method: its names, action, function, bound, composable
 * and imported flags, HTTP method, entity set, parameters, return type and facets, metrics, and
 * annotations. Every field is filled through setters. The facet getters fall back to defaults when
 * there are no TypeFacets or a facet is unset: 0 for maxLength, precision and scale, 4326 or 0 for
 * srid depending on the return type, and nullable as true. getName and toString choose the
 * imported or the qualified name according to the imported flag.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;

public class DataMethod
{
	/**
	 * The list and the map are created with each instance and are never null. getAnnotation
	 * consults only the map.
	 */
	protected AnnotationList annotationList_ = new AnnotationList();
	protected AnnotationMap annotationMap_ = new AnnotationMap();
	protected String boundName_;
	protected EntitySet entitySet_;
	protected String httpMethod_;
	protected String importedName_;
	protected boolean isAction_;
	protected boolean isBound_;
	protected boolean isComposable_;
	protected boolean isFunction_;
	protected boolean isImported_;
	protected String localName_;
	/**
	 * These metrics are only stored and returned here; nothing in this class updates them.
	 */
	protected DataMetric onlineExecuteQueryTime_;
	protected DataMetric onlineQueryResultBytes_;
	protected DataMetric onlineQueryResultBytes_gzip_;
	protected ParameterList parameters_;
	protected String qualifiedName_;
	protected DataType returnType_;
	protected TypeFacets typeFacets_;

	public Annotation getAnnotation(final String term_)
	{
		return getAnnotationMap().get(term_);
	}

	public AnnotationList getAnnotationList()
	{
		return annotationList_;
	}

	public AnnotationMap getAnnotationMap()
	{
		return annotationMap_;
	}

	public String getBoundName()
	{
		return boundName_;
	}

	public EntitySet getEntitySet()
	{
		return entitySet_;
	}

	public String getHttpMethod()
	{
		return httpMethod_;
	}

	public String getImportedName()
	{
		return importedName_;
	}

	public String getLocalName()
	{
		return localName_;
	}

	/**
	 * A result of 0 stands both for "no facets" and for "facet unset", so callers cannot tell
	 * these apart from an explicit 0.
	 */
	public int getMaxLength()
	{
		int result = 0;

		TypeFacets typeFacets = getTypeFacets();
		if(typeFacets != null)
		{
			Integer maxLength = typeFacets.getMaxLength();
			if(maxLength != null)
			{
				result = NullableInt.getValue(maxLength);
			}
		}

		return result;
	}

	/**
	 * The result follows isImported. When imported it is importedName_, which stays null unless
	 * setImportedName was called, even if a qualified name is set.
	 */
	public String getName()
	{
		return isImported() ? getImportedName() : getQualifiedName();
	}

	public DataMetric getOnlineExecuteQueryTime()
	{
		return onlineExecuteQueryTime_;
	}

	public DataMetric getOnlineQueryResultBytes()
	{
		return onlineQueryResultBytes_;
	}

	public DataMetric getOnlineQueryResultBytes_gzip()
	{
		return onlineQueryResultBytes_gzip_;
	}

	public ParameterList getParameters()
	{
		return parameters_;
	}

	public int getPrecision()
	{
		int result = 0;

		TypeFacets typeFacets = getTypeFacets();
		if(typeFacets != null)
		{
			Integer precision = typeFacets.getPrecision();
			if(precision != null)
			{
				result = NullableInt.getValue(precision);
			}
		}

		return result;
	}

	public String getQualifiedName()
	{
		return qualifiedName_;
	}

	public DataType getReturnType()
	{
		return returnType_;
	}

	public int getScale()
	{
		int result = 0;

		TypeFacets typeFacets = getTypeFacets();
		if(typeFacets != null)
		{
			Integer scale = typeFacets.getScale();
			if(scale != null)
			{
				result = NullableInt.getValue(scale);
			}
		}

		return result;
	}

	/**
	 * The return type is read before the facets, so it must be set before this is called, or a
	 * NullPointerException follows. For example, a geography return type with no facets gives
	 * 4326, a srid facet of 3857 gives 3857, and a non-geography type with no srid facet gives 0.
	 */
	public int getSrid()
	{

		int result =
			getReturnType().isGeography() ? 4326 : 0;
		TypeFacets typeFacets = getTypeFacets();

		if(typeFacets != null)
		{
			Integer srid = typeFacets.getSrid();

			if(srid != null)
			{
				result = NullableInt.getValue(srid);
			}
		}

		return result;
	}

	
	public TypeFacets getTypeFacets() { return typeFacets_; }
	public boolean isAction() { return isAction_; }
	public boolean isBound() { return isBound_; }
	public boolean isComposable() { return isComposable_; }
	public boolean isFunction() { return isFunction_; }
	public boolean isImported() { return isImported_; }

	/**
	 * With no TypeFacets the method counts as nullable. Otherwise the result is decided by testing
	 * the facet's nullable setting against false through NullableBoolean.hasValue.
	 */
	public boolean isNullable()
	{
		TypeFacets typeFacets = getTypeFacets();
		return typeFacets == null || !NullableBoolean.hasValue(typeFacets.isNullable(), false);
	}


	public void setAction(final boolean value_)
	{
		isAction_ = value_;
	}

	public void setBound(final boolean value_)
	{
		isBound_ = value_;
	}

	public void setBoundName(final String value_)
	{
		boundName_ = value_;
	}

	public void setComposable(final boolean value_)
	{
		isComposable_ = value_;
	}

	public void setEntitySet(final EntitySet value_)
	{
		entitySet_ = value_;
	}

	public void setFunction(final boolean value_)
	{
		isFunction_ = value_;
	}

	public void setHttpMethod(final String value_)
	{
		httpMethod_ = value_;
	}

	public void setImported(final boolean value_)
	{
		isImported_ = value_;
	}

	public void setImportedName(final String value_)
	{
		importedName_ = value_;
	}

	public void setLocalName(final String value_)
	{
		localName_ = value_;
	}

	public void setOnlineExecuteQueryTime(final DataMetric value_)
	{
		onlineExecuteQueryTime_ = value_;
	}

	public void setOnlineQueryResultBytes(final DataMetric value_)
	{
		onlineQueryResultBytes_ = value_;
	}

	public void setOnlineQueryResultBytes_gzip(final DataMetric value_)
	{
		onlineQueryResultBytes_gzip_ = value_;
	}

	public void setParameters(final ParameterList value_)
	{
		parameters_ = value_;
	}

	public void setQualifiedName(final String value_)
	{
		qualifiedName_ = value_;
	}

	public void setReturnType(final DataType value_)
	{
		returnType_ = value_;
	}

	public void setTypeFacets(final TypeFacets value_)
	{
		typeFacets_ = value_;
	}

	/**
	 * Uses getName, so the text depends on the imported flag, for example "method(ns.Foo)".
	 */
	public String toString()
	{
		return CharBuffer.append3("method(", this.getName(), ")");
	}

}
