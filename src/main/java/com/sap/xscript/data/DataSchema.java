/*
 * Holds one schema's named definitions (data methods, simple, enum, complex and entity types,
 * entity sets and containers, annotation terms and annotations), each in its own typed map that
 * the constructor creates. Callers can fetch a whole map and work on it directly. They can also
 * look up a single entry by name through a getter that throws DataException when the name is
 * absent. Name and alias are plain fields that stay null until set.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;

public class DataSchema
{
  //
  // Declarations
  //

  protected String alias_;

  protected AnnotationList annotationList_;

  protected AnnotationMap annotationMap_;

  protected AnnotationTermMap annotationTerms_;

  protected ComplexTypeMap complexTypes_;

  protected DataMethodMap dataMethods_;

  protected EntityContainerMap entityContainers_;

  protected EntitySetMap entitySets_;

  protected EntityTypeMap entityTypes_;

  protected EnumTypeMap enumTypes_;

  protected String name_;

  protected SimpleTypeMap simpleTypes_;

  //
  // Constructors
  //

  public DataSchema()
  {
    // Every map is built here, so the plural getters return an empty map rather than null on a new
    // schema.
    this.dataMethods_ = new DataMethodMap();
    this.simpleTypes_ = new SimpleTypeMap();
    this.enumTypes_ = new EnumTypeMap();
    this.complexTypes_ = new ComplexTypeMap();
    this.entityTypes_ = new EntityTypeMap();
    this.entitySets_ = new EntitySetMap();
    this.entityContainers_ = new EntityContainerMap();
    this.annotationTerms_ = new AnnotationTermMap();
    this.annotationList_ = new AnnotationList();
    this.annotationMap_ = new AnnotationMap();
  }

  //
  // Accessors
  //

  public String getAlias()
  {
    return this.alias_;
  }

  public AnnotationList getAnnotationList()
  {
    return this.annotationList_;
  }

  public AnnotationMap getAnnotationMap()
  {
    return this.annotationMap_;
  }

  public AnnotationTermMap getAnnotationTerms()
  {
    return this.annotationTerms_;
  }

  public ComplexType getComplexType(String name)
  {
    // The lookup goes through getComplexTypes rather than the field, so a subclass that overrides
    // the getter changes where names are resolved.
    ComplexType $return = getComplexTypes().get(name);
    // A missing name is an error, not a null result; the message names the kind and the key, e.g.
    // "complex type not found: Address".
    if ($return == null) {
      throw DataException.withMessage(CharBuffer.append2("complex type not found: ", name));
    }
    return $return;
  }

  public ComplexTypeMap getComplexTypes()
  {
    // Returns the schema's own map, so entries put into it become visible to getComplexType at
    // once.
    return this.complexTypes_;
  }

  public DataMethod getDataMethod(String name)
  {
    DataMethod $return = getDataMethods().get(name);
    if ($return == null) {
      throw DataException.withMessage(CharBuffer.append2("data method not found: ", name));
    }
    return $return;
  }

  public DataMethodMap getDataMethods()
  {
    return this.dataMethods_;
  }

  public EntityContainerMap getEntityContainers()
  {
    return this.entityContainers_;
  }

  public EntitySet getEntitySet(String name)
  {
    EntitySet $return = getEntitySets().get(name);
    if ($return == null) {
      throw DataException.withMessage(CharBuffer.append2("entity set not found: ", name));
    }
    return $return;
  }

  public EntitySetMap getEntitySets()
  {
    return this.entitySets_;
  }

  public EntityType getEntityType(String name)
  {
    EntityType $return = getEntityTypes().get(name);
    if ($return == null) {
      throw DataException.withMessage(CharBuffer.append2("entity type not found: ", name));
    }
    return $return;
  }

  public EntityTypeMap getEntityTypes()
  {
    return this.entityTypes_;
  }

  public EnumType getEnumType(String name)
  {
    EnumType $return = getEnumTypes().get(name);
    if ($return == null) {
      throw DataException.withMessage(CharBuffer.append2("enum type not found: ", name));
    }
    return $return;
  }

  public EnumTypeMap getEnumTypes()
  {
    return this.enumTypes_;
  }

  public String getName()
  {
    return this.name_;
  }

  public DataType getSimpleType(String name)
  {
    // Same not-found rule as the other single-name getters; the SimpleType found is handed back
    // under its DataType supertype.
    SimpleType $return = getSimpleTypes().get(name);
    if ($return == null) {
      throw DataException.withMessage(CharBuffer.append2("simple type not found: ", name));
    }
    return $return;
  }

  public SimpleTypeMap getSimpleTypes()
  {
    return this.simpleTypes_;
  }

  //
  // Mutators
  //

  public void setAlias(String value)
  {
    // No check or normalisation; passing null resets the alias.
    this.alias_ = value;
  }

  public void setName(String value)
  {
    this.name_ = value;
  }
}
