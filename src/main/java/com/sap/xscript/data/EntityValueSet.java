/*
 * Wraps the untyped set of SetBase as a set of EntityValue items, with chained add, membership
 * tests, delete and a shared empty instance.
 */
package com.sap.xscript.data;

public class EntityValueSet extends SetBase
{
    // -------------------- fields --------------------
    
    private static EntityValueSet empty_ = new EntityValueSet(Integer.MIN_VALUE);
    
    // -------------------- life cycle --------------------
    
    public EntityValueSet()
    {
        this(16);
    }
    
    public EntityValueSet(int capacity)
    {
        super(capacity);
    }
    
    // -------------------- main methods --------------------
    
	public EntityValueSet add(EntityValue value)
	{
		getUntypedSet().add(value);
		return this;
	}

	public boolean delete(EntityValue value)
	{
		return getUntypedSet().delete(value);
	}

	public static EntityValueSet getEmpty()
	{
		return empty_;
	}

	public boolean has(EntityValue value)
	{
		return getUntypedSet().has(value);
	}

	public EntityValueList values()
	{
		// The new list is sized from size() and the set's values are copied into it, so adding to
		// the set afterwards does not add to this list.
		EntityValueList result = new EntityValueList(size());
		getUntypedSet().copyValuesTo(result.getUntypedList());
		return result;
	}
}
