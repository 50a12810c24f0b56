/*
 * Wraps the untyped list held by ListBase in an API typed to GeometryValue: each method forwards
 * to getUntypedList() and casts returned items back through NullableObject.getValue. add, addAll,
 * reverse and sort change this list and return it for chaining, whereas slice, copy, from and
 * share produce a new list. from keeps only GeometryValue items of any ListBase, share filters the
 * same way and then ties the result to its source with shareWith, and iteration goes through a
 * GenericList built by toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of {@link GeometryValue} items
*/
public class GeometryValueList extends ListBase implements Iterable<GeometryValue>
{
  /**
   * One static instance returned by getEmpty, so all callers of getEmpty share this single object.
   */
  private static GeometryValueList empty_ = new GeometryValueList(Integer.MIN_VALUE);

  /**
  * create new instance
  */
  public GeometryValueList()
  {
    this(4);
  }

  /**
  * create new instance, with specific initial capacity
  */
  public GeometryValueList(int capacity)
  {
    super(capacity);
  }

  public GeometryValueList add(GeometryValue item)
  {
    this.getUntypedList().add(item);
    return this;
  }

  public GeometryValueList addAll(GeometryValueList list)
  {
    this.getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  public GeometryValueList copy()
  {
    // Copying means slicing from index 0 with the open end of slice(int), giving a separate list
    // object.
    return this.slice(0);
  }

  public GeometryValue first()
  {
    return (GeometryValue)NullableObject.getValue(this.getUntypedList().first());
  }

  /**
   * Copies into a new list only those items of source that are GeometryValue instances, in their
   * original order; null items fail the instanceof check and are skipped. For example [p1, 7,
   * null, p2] becomes [p1, p2].
   */
  public static GeometryValueList from(ListBase source)
  {
    GeometryValueList result = new GeometryValueList();
    UntypedList untyped = source.getUntypedList();
    int count = untyped.length();
    for (int index = 0; index < count; index++)
    {
      Object item = untyped.get(index);
      if (item instanceof GeometryValue)
      {
        GeometryValue typedItem = (GeometryValue)NullableObject.getValue(item);
        result.add(typedItem);
      }
    }
    return result;
  }

  public GeometryValue get(int index)
  {
    return (GeometryValue)NullableObject.getValue(this.getUntypedList().get(index));
  }

  /**
  * @return the shared empty list
  */
  public static GeometryValueList getEmpty()
  {
    return empty_;
  }

  public boolean includes(GeometryValue item)
  {
    // A found position of 0 is still a match; only -1 means absent.
    return this.indexOf(item) != -1;
  }

  public int indexOf(GeometryValue item)
  {
    return this.indexOf(item, 0);
  }

  public int indexOf(GeometryValue item, int start)
  {
    return this.getUntypedList().indexOf(item, start);
  }

  public void insert(int index, GeometryValue item)
  {
    this.getUntypedList().insert(index, item);
  }

  public void insertAll(int index, GeometryValueList list)
  {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  @Override
  public Iterator<GeometryValue> iterator()
  {
    // A new GenericList is created on every call and its iterator is returned.
    return this.toGeneric().iterator();
  }

  public GeometryValue last()
  {
    return (GeometryValue)NullableObject.getValue(this.getUntypedList().last());
  }

  public int lastIndexOf(GeometryValue item)
  {
    // Integer.MAX_VALUE as the start sets no upper limit on where the search begins.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(GeometryValue item, int start)
  {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  public GeometryValue pop()
  {
    return (GeometryValue)NullableObject.getValue(this.getUntypedList().pop());
  }

  public int push(GeometryValue item)
  {
    return this.getUntypedList().push(item);
  }

  public GeometryValueList reverse()
  {
    this.getUntypedList().reverse();
    return this;
  }

  public void set(int index, GeometryValue item)
  {
    this.getUntypedList().set(index, item);
  }

  /**
   * Runs the same type filter as from first, then shareWith, so the result begins with just the
   * GeometryValue items of list.
   */
  public static GeometryValueList share(ListBase list)
  {
    GeometryValueList result = GeometryValueList.from(list);
    result.shareWith(list);
    return result;
  }

  public GeometryValue shift()
  {
    return (GeometryValue)NullableObject.getValue(this.getUntypedList().shift());
  }

  public GeometryValueList slice(int start)
  {
    // Integer.MAX_VALUE as the end leaves the range without an upper limit.
    return this.slice(start, Integer.MAX_VALUE);
  }

  public GeometryValueList slice(int start, int end)
  {
    // Capacity is taken from end - start, and addRange then copies the items of this list between
    // start and end into the new list.
    GeometryValueList result = new GeometryValueList(end - start);
    result.getUntypedList().addRange(this.getUntypedList(), start, end);
    return result;
  }

  public GeometryValueList sort()
  {
    this.getUntypedList().sort();
    return this;
  }

  public List<GeometryValue> toGeneric()
  {
    // Wraps this list in a GenericList to present it as a java.util.List.
    return new GenericList<GeometryValue>(this);
  }

  public int unshift(GeometryValue item)
  {
    return this.getUntypedList().unshift(item);
  }
}
