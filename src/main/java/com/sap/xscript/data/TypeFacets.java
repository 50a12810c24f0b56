/*
 * Mutable holder for the facets of a data type: default value, maximum length, fixed length,
 * precision, scale, SRID, nullability, unicode and read-only. Each facet is an object or boxed
 * field left null until its setter runs, so null means unset. Getters return exactly what was
 * stored, with no checks. The static constants give sentinel values that callers can store in the
 * numeric facets.
 */
package com.sap.xscript.data;

//- ABOUT THIS CLASS -----------------------------------------------------------
/*
 * Generic holder of type facets (default value, length, precision, scale,
 * SRID, nullability, unicode and read-only settings).
 */

//- IMPLEMENTATION -------------------------------------------------------------

public class TypeFacets
{
  //- PROPERTIES --- (PUBLIC) ------------------------------------------------------

  public DataValue getDefaultValue()
  {
    return defaultValue_;
  }
  
  public Boolean getFixedLength()
  {
    return fixedLength_;
  }
  
  public Integer getMaxLength()
  {
    return maxLength_;
  }
  
  public Integer getPrecision()
  {
    return precision_;
  }
  
  public Boolean getReadOnly()
  {
    return readOnly_;
  }
  
  public Integer getScale()
  {
    return scale_;
  }
  
  public Integer getSrid()
  {
    return srid_;
  }
  
  /**
   * Returns a Boolean that may be null; unboxing it into a boolean throws NullPointerException
   * when the facet was never set.
   */
  public Boolean isNullable()
  {
    return isNullable_;
  }
  
  public Boolean isUnicode()
  {
    return isUnicode_;
  }
  
  public void setDefaultValue(DataValue value)
  {
    defaultValue_ = value;
  }
  
  public void setFixedLength(Boolean value)
  {
    fixedLength_ = value;
  }
  
  public void setMaxLength(Integer value)
  {
    maxLength_ = value;
  }
  
  public void setNullable(Boolean value)
  {
    isNullable_ = value;
  }

  public void setPrecision(Integer value)
  {
    precision_ = value;
  }
  
  public void setReadOnly(Boolean value)
  {
    readOnly_ = value;
  }
  
  public void setScale(Integer value)
  {
    scale_ = value;
  }
  
  public void setSrid(Integer value)
  {
    srid_ = value;
  }
  
  public void setUnicode(Boolean value)
  {
    isUnicode_ = value;
  }

  //- DATA ----- (PUBLIC STATIC) ---------------------------------------------------

  public static final int ANY_PRECISION = 0;
  /**
   * Integer.MIN_VALUE keeps this scale sentinel apart from INTEGRAL_SCALE (0) and VARIABLE_SCALE
   * (Integer.MAX_VALUE).
   */
  public static final int FLOATING_SCALE = Integer.MIN_VALUE;
  public static final int INTEGRAL_SCALE = 0;
  
  /**
   * These three share Integer.MAX_VALUE and are told apart only by the facet that holds them.
   */
  public static final int MAXIMUM_LENGTH = Integer.MAX_VALUE;
  public static final int VARIABLE_SCALE = Integer.MAX_VALUE;
  public static final int VARIABLE_SRID = Integer.MAX_VALUE;
  
  //- DATA ----- (PROTECTED) -------------------------------------------------------

  protected DataValue defaultValue_;
  /**
   * Protected, so subclasses and classes in this package can assign facets without going through
   * the setters.
   */
  protected Boolean fixedLength_;
  protected Integer maxLength_;
  protected Boolean isNullable_;
  protected Integer precision_;
  protected Boolean readOnly_;
  protected Integer scale_;
  protected Integer srid_;
  protected Boolean isUnicode_;
}

//- END OF FILE ----------------------------------------------------------------
