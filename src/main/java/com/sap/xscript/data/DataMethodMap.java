/*
 * String-keyed map of DataMethod over MapBase. Each key is wrapped with StringValue.of before it
 * reaches the untyped map. Views such as entries, keys and values are copied into new typed lists
 * sized from size().
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

public class DataMethodMap extends MapBase
{
	public DataMethodMap()
	{
		this(16);
	}

	public DataMethodMap(final int capacity_)
	{
		super(capacity_);
	}

	public boolean delete(final String key_)
	{
		return getUntypedMap().delete(StringValue.of(key_));
	}

	public DataMethodMap_EntryList entries()
	{
		// The untyped map returns keys and values alternately in one flat list, [k0, v0, k1, v1,
		// ...], so n / 2 entries are built stepping by 2. For example, three methods give 6 items
		// and 3 entries.
		UntypedList pairs = getUntypedMap().entries();
		int n = pairs.length();
		DataMethodMap_EntryList list = new DataMethodMap_EntryList(n / 2);
		for(int i = 0; i < n;  i += 2)
		{
			Object k = pairs.get(i);
			Object v = pairs.get(i + 1);
			DataMethodMap_Entry e = DataMethodMap._new1((DataMethod)NullableObject.getValue(v), StringValue.getString(k));
			list.add(e);
		}
		return list;
	}

	public DataMethod get(final String key_)
	{
		DataMethod result;
	
		// A missing key gives null, which is returned as null. Any other object is cast directly
		// to DataMethod, without going through NullableObject.getValue.
		Object object = getUntypedMap().get(StringValue.of(key_));
		if (object != null)
		{
			result = (DataMethod)object;
		}
		else
		{
			result = null;
		}
			
		return result;
	}

	/**
	 * The same instance is returned on every getEmpty call.
	 */
	private static DataMethodMap empty_ = new DataMethodMap(Integer.MIN_VALUE);

	public static DataMethodMap getEmpty()
	{
		return empty_;
	}

	public boolean has(final String key_)
	{
		return getUntypedMap().has(StringValue.of(key_));
	}

	public StringList keys()
	{
		StringList result = new StringList(this.size());
		getUntypedMap().copyKeysTo(result.getUntypedList());
		return result;
	}

	public DataMethodMap set(final String key_, final DataMethod value_)
	{
		getUntypedMap().set(StringValue.of(key_), value_);
		return this;
	}

	public DataMethodList values()
	{
		DataMethodList result = new DataMethodList(this.size());
		getUntypedMap().copyValuesTo(result.getUntypedList());
		return result;
	}

	/**
	 * Builds one entry for entries(), turning the key back into a String through
	 * StringValue.getString.
	 */
	private static DataMethodMap_Entry _new1(final DataMethod value_, final String key_)
	{
		DataMethodMap_Entry x = new DataMethodMap_Entry();
		x.setValue(value_);
		x.setKey(key_);
		return x;
	}

}
