/*
 * Builds property paths as a chain of steps, each pointing to its parent, where a step is either a
 * declared PropertyInfo or a plain dynamic name. get checks that a declared child belongs to the
 * structure type of the current step before linking it, and getDynamic prefers a declared property
 * and falls back to a dynamic step. toString joins the chain with slashes and percent-encodes each
 * name, while getPathSegments splits that text once and caches it. Paths made by withSegments
 * carry segments and a type code directly instead of a chain.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;

public class DataPath extends DataValue
{
  /**
   * Declared property of this step; null for dynamic steps and for paths made by withSegments.
   */
  protected PropertyInfo definedProperty_;

  protected String dynamicProperty_;

  /**
   * Previous step; null at the start of a path.
   */
  protected DataPath parentPath_;

  private DataPath()
  {
    super();
  }

  private static DataType TYPE()
  {
    return TYPE_;
  }

  /**
   * Validates child against the type of this step's declared property or, on a dynamic step,
   * against the parent's declared property. The structure must report a property under the child's
   * name that matches child; if not, or if the type is not a StructureType, a DataQueryException
   * is thrown.
   */
  private void check(PropertyInfo child)
  {
    if (getDefinedProperty() != null)
    {
      DataType t = getDefinedProperty().getType();
      if (t instanceof StructureType)
      {
        StructureType structure = (StructureType)t;
        if (!NullableObject.hasValue(structure.getProperty(child.getName()), child))
        {
          throw DataQueryException.withMessage(CharBuffer.append5("Start property '", getDefinedProperty().getName(), "' does not have a child property '", child.getName(), "."));
        }
      }
      else
      {
        throw DataQueryException.withMessage(CharBuffer.append5("Start property '", getDefinedProperty().getName(), "' does not have a complex or entity type, so cannot be used as a parent of child property '", child.getName(), "."));
      }
    }
    else
    {
      DataType t = getParentPath().getDefinedProperty().getType();
      if (t instanceof StructureType)
      {
        StructureType structure = (StructureType)t;
        if (!NullableObject.hasValue(structure.getProperty(child.getName()), child))
        {
          throw DataQueryException.withMessage(CharBuffer.append5("Parent property '", getParentPath().getDefinedProperty().getName(), "' does not have a child property '", child.getName(), "."));
        }
      }
      else
      {
        throw DataQueryException.withMessage(CharBuffer.append5("Parent property '", getParentPath().getDefinedProperty().getName(), "' does not have a complex or entity type, so cannot be used as a parent of child property '", child.getName(), "."));
      }
    }
  }

  /**
   * Returns a new step and leaves this path unchanged, so one prefix can be extended in several
   * directions.
   */
  public DataPath get(PropertyInfo child)
  {
    check(child);
    return DataPath._new1(child, this);
  }

  /**
   * Codes 81 to 85 map to DataType.forCode of the same code, and any other code falls back to
   * TYPE_. Example: a step whose declared property has entity type has path type 84, so
   * forCode(84) is returned.
   */
  @Override
  public DataType getDataType()
  {
    int type = getPathType();
    DataType dataType;
    switch (type)
    {
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
        dataType = DataType.forCode(type);
        break;
      default:
        dataType = TYPE();
        break;
    }
    return dataType;
  }

  public PropertyInfo getDefinedProperty()
  {
    return definedProperty_;
  }

  /**
   * The name is looked up in the type of this path's defined property. If found, it becomes a
   * checked step through get. Otherwise it becomes a dynamic step that no check validates.
   */
  public DataPath getDynamic(String child)
  {
    if (getDefinedProperty() != null)
    {
      DataType t = getDefinedProperty().getType();
      if (t.isComplex())
      {
        ComplexType ct = (ComplexType)t;
        PropertyInfo pi = ct.getPropertyMap().get(child);
        if (pi != null)
        {
          return get(pi);
        }
      }
      else if (t.isEntity())
      {
        EntityType et = (EntityType)t;
        PropertyInfo pi = et.getPropertyMap().get(child);
        if (pi != null)
        {
          return get(pi);
        }
      }
    }

    return DataPath._new2(this, child);
  }

  public String getDynamicProperty()
  {
    return dynamicProperty_;
  }

  private StringList getMy_segments()
  {
    return my_segments;
  }

  private int getMy_type()
  {
    return my_type;
  }

  public DataPath getParentPath()
  {
    return parentPath_;
  }

  /**
   * Splits toString on slashes once and keeps the result; after that, toString joins the cached
   * list instead of walking the chain.
   */
  public StringList getPathSegments()
  {
    if (getMy_segments() == null)
    {
      setMy_segments(StringList.split(this.toString(), "/"));
    }

    return NullableObject.getValue(getMy_segments());
  }

  /**
   * A nonzero type from withSegments wins; 0 means unset, and the type is then derived: a declared
   * entity or entity-list property gives 84, another declared property 83, a dynamic step 85.
   */
  private int getPathType()
  {
    int type = getMy_type();
    if (type == 0)
    {
      if (getDefinedProperty() != null)
      {
        DataType dt = getDefinedProperty().getType();
        type = (dt.isEntity() || dt.isEntityList()) ? 84 : 83;
      }
      else
      {
        type = 85;
      }
    }
    return type;
  }

  public static DataPath of(PropertyInfo start)
  {
    return DataPath._new3(start);
  }

  public static DataPath ofDynamic(String start)
  {
    return DataPath._new4(start);
  }

  private void setMy_segments(StringList value)
  {
    my_segments = value;
  }

  private void setMy_type(int value)
  {
    my_type = value;
  }

  /**
   * Builds the parent text first, so a chain a, then b, then c prints a/b/c, with each name
   * percent-encoded. A dynamic name goes through NullableString.getValue before encoding.
   */
  @Override
  public String toString()
  {
    String s;
    String prefix = "";

    if (getMy_segments() != null)
    {
      s = getMy_segments().join("/");
    }
    else
    {
      if (getParentPath() != null)
      {
        prefix = CharBuffer.append2(getParentPath().toString(), "/");
      }

      if (getDefinedProperty() != null)
      {
        s = CharBuffer.append2(prefix, StringFunction.percentEncode(getDefinedProperty().getName()));
      }
      else
      {
        s = CharBuffer.append2(prefix, StringFunction.percentEncode(NullableString.getValue(getDynamicProperty())));
      }
    }

    return s;
  }

  /**
   * A type of 0 is treated as unset, and since these paths have no declared property getPathType
   * then derives 85.
   */
  public static DataPath withSegments(int type, StringList segments)
  {
    return DataPath._new5(type, segments);
  }

  /**
   * The five private factories cover a declared child, a dynamic child, a declared start, a
   * dynamic start and a segment list.
   */
  private static DataPath _new1(PropertyInfo definedProperty, DataPath parentPath)
  {
    DataPath objectInstance = new DataPath();
    objectInstance.definedProperty_ = definedProperty;
    objectInstance.parentPath_ = parentPath;
    return objectInstance;
  }

  private static DataPath _new2(DataPath parentPath, String dynamicProperty)
  {
    DataPath objectInstance = new DataPath();
    objectInstance.parentPath_ = parentPath;
    objectInstance.dynamicProperty_ = dynamicProperty;
    return objectInstance;
  }

  private static DataPath _new3(PropertyInfo definedProperty)
  {
    DataPath objectInstance = new DataPath();
    objectInstance.definedProperty_ = definedProperty;
    return objectInstance;
  }

  private static DataPath _new4(String dynamicProperty)
  {
    DataPath objectInstance = new DataPath();
    objectInstance.dynamicProperty_ = dynamicProperty;
    return objectInstance;
  }

  private static DataPath _new5(int type, StringList segments)
  {
    DataPath objectInstance = new DataPath();
    objectInstance.setMy_type(type);
    objectInstance.setMy_segments(segments);
    return objectInstance;
  }

  /**
   * Segments given or cached; once set, toString uses them in place of the chain.
   */
  private StringList my_segments;

  private int my_type;

  /**
   * Fallback data type that getDataType returns for codes outside 81 to 85.
   */
  private static DataType TYPE_ = DataType.forCode(80);
}
