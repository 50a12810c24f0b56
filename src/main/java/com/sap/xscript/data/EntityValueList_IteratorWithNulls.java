/*
 * Walks an EntityValueList by position from first to last item, returning null items as they are;
 * hasNext and next share one index that only next advances.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.UndefinedException;

public class EntityValueList_IteratorWithNulls {
	private int count;
	private int index;
	private EntityValueList list;
	protected EntityValueList_IteratorWithNulls() {
		
	}
	
	public EntityValueList_IteratorWithNulls(EntityValueList list) {
		super();
		setList(list);
		// The count is fixed here, so items added to the list after construction are not visited.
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
		int varIndex = getIndex();
		return varIndex < varCount;
	}
	public EntityValue next() {
		int varCount = getCount();
		int varIndex = getIndex();
		// Past the end this throws UndefinedException instead of returning null, because null is a
		// valid item.
		if (varIndex >= varCount) {
			throw new UndefinedException();
		}
		EntityValue item = getList().get(varIndex);
		setIndex(varIndex + 1);
		return item;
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
