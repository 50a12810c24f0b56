/*
 * Typed list of DataSchema objects layered over the UntypedList that ListBase holds; every method
 * forwards to that list and casts what comes back through NullableObject.getValue. The methods
 * that return the list itself (add, addAll, reverse, sort) allow chaining, while push and unshift
 * return the int the untyped list gives. Static from and share build a new typed list from any
 * ListBase, and getEmpty returns one instance made at class load.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataSchemaList extends ListBase implements Iterable<DataSchema>
{
  //
  // Declarations
  //

  private static DataSchemaList empty_;

  //
  // Constructors
  //

  public DataSchemaList()
  {
    this(4);
  }

  public DataSchemaList(int capacity)
  {
    super(capacity);
  }

  //
  // Accessors
  //

  public DataSchemaList add(DataSchema item)
  {
    getUntypedList().add(item);
    return this;
  }

  public DataSchemaList addAll(DataSchemaList list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  public DataSchemaList copy()
  {
    return slice(0);
  }

  public DataSchema first()
  {
    return (DataSchema)NullableObject.getValue(getUntypedList().first());
  }

  public static DataSchemaList from(ListBase source)
  {
    DataSchemaList result = new DataSchemaList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    // Items that are not DataSchema instances are skipped, and so are nulls, since instanceof is
    // false for null. The result can therefore be shorter than the source: a source holding two
    // schemas and one string yields two items.
    for (int index = 0; index < count; index = index + 1) {
      Object item = list.get(index);
      if (item instanceof DataSchema) {
        DataSchema schema = (DataSchema)NullableObject.getValue(item);
        result.add(schema);
      }
    }
    return result;
  }

  public DataSchema get(int index)
  {
    return (DataSchema)NullableObject.getValue(getUntypedList().get(index));
  }

  public static DataSchemaList getEmpty()
  {
    return DataSchemaList.empty_;
  }

  public boolean includes(DataSchema item)
  {
    // -1 is the not-found value of indexOf, and the search starts at index 0.
    return indexOf(item) != -1;
  }

  public int indexOf(DataSchema item)
  {
    return indexOf(item, 0);
  }

  public int indexOf(DataSchema item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, DataSchema item)
  {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, DataSchemaList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }

  @Override
  public Iterator<DataSchema> iterator()
  {
    // Each call wraps this list in a new GenericList and iterates that wrapper.
    return toGeneric().iterator();
  }

  public DataSchema last()
  {
    return (DataSchema)NullableObject.getValue(getUntypedList().last());
  }

  public int lastIndexOf(DataSchema item)
  {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataSchema item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  public DataSchema pop()
  {
    return (DataSchema)NullableObject.getValue(getUntypedList().pop());
  }

  public int push(DataSchema item)
  {
    return getUntypedList().push(item);
  }

  public DataSchemaList reverse()
  {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, DataSchema item)
  {
    getUntypedList().set(index, item);
  }

  public static DataSchemaList share(ListBase list)
  {
    // First copies the matching items with from, then links the result to the source through
    // shareWith.
    DataSchemaList result = from(list);
    result.shareWith(list);
    return result;
  }

  public DataSchema shift()
  {
    return (DataSchema)NullableObject.getValue(getUntypedList().shift());
  }

  public DataSchemaList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public DataSchemaList slice(int start, int end)
  {
    // The new list is sized from end minus start and filled by addRange over the same bounds;
    // slice(start), and through it copy, pass Integer.MAX_VALUE as end.
    DataSchemaList result = new DataSchemaList(end - start);
    result.getUntypedList().addRange(getUntypedList(), start, end);
    return result;
  }

  public DataSchemaList sort()
  {
    getUntypedList().sort();
    return this;
  }

  public List<DataSchema> toGeneric()
  {
    return new GenericList<>(this);
  }

  public int unshift(DataSchema item)
  {
    return getUntypedList().unshift(item);
  }

  //
  // Static
  //

  static
  {
    DataSchemaList.empty_ = new DataSchemaList(Integer.MIN_VALUE);
  }
}
