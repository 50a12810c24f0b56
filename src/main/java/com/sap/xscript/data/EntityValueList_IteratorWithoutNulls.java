/*
 * Walks an EntityValueList by position and skips null items; hasNext and next share one index, and
 * the item count is taken once at construction.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

public class EntityValueList_IteratorWithoutNulls {
	private int count;
	private int index;
	private EntityValueList list;
	protected EntityValueList_IteratorWithoutNulls() {
		
	}
	
	public EntityValueList_IteratorWithoutNulls(EntityValueList list) {
		super();
		setList(list);
		setCount(list.length());
	}
	
	private int getCount() {
		return count;
	}
	private int getIndex() {
		return index;
	}
	private EntityValueList getList() {
		return list;
	}
	public boolean hasNext() {
		int varCount = getCount();
		for (int varIndex = getIndex(); varIndex < varCount; ++varIndex) {
			EntityValue item = getList().get(varIndex);
			if (item != null) {
				// hasNext moves the index onto the next non-null item but not past it, so the next
				// call to next returns that same item; for items [null, a] the index becomes 1.
				setIndex(varIndex);
				return true;
			}
		}
		return false;
	}
	public EntityValue next() {
		int varCount = getCount();
		for (int varIndex = getIndex(); varIndex < varCount; ++varIndex) {
			EntityValue item = getList().get(varIndex);
			if (item != null) {
				setIndex(varIndex + 1);
				return item;
			}
		}
		// Reached when nothing but nulls, or nothing at all, remains after the index.
		throw new UndefinedException();
	}
	private void setCount(int value) {
		count = value;
	}
	private void setIndex(int value) {
		index = value;
	}
	private void setList(EntityValueList value) {
		list = value;
	}
}
