/*
 * Holds one changed link: the source entity, the property on it through which the link runs, the
 * target entity, and created, deleted and updated flags.
 */
package com.sap.xscript.data;

public class ChangedLink
{
  public EntityValue getSource()
  {
    return source_;
  }

  public PropertyInfo getSourceProperty()
  {
    return sourceProperty_;
  }

  public EntityValue getTarget()
  {
    return target_;
  }

  public boolean isCreated()
  {
    return isCreated_;
  }

  public boolean isDeleted()
  {
    return isDeleted_;
  }

  public boolean isUpdated()
  {
    return isUpdated_;
  }

  public void setCreated(boolean value)
  {
    isCreated_ = value;
  }

  public void setDeleted(boolean value)
  {
    isDeleted_ = value;
  }

  public void setSource(EntityValue value)
  {
    source_ = value;
  }

  public void setSourceProperty(PropertyInfo value)
  {
    sourceProperty_ = value;
  }

  public void setTarget(EntityValue value)
  {
    target_ = value;
  }

  public void setUpdated(boolean value)
  {
    isUpdated_ = value;
  }

  /**
   * The three flags are independent booleans set one by one; nothing here stops more than one from
   * being true at once.
   */
  protected boolean isCreated_;
  protected boolean isDeleted_;
  protected boolean isUpdated_;
  protected EntityValue source_;
  protected PropertyInfo sourceProperty_;
  protected EntityValue target_;
}
