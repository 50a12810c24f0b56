/*
 * Wraps the untyped list held by ListBase in an API typed to GeographyValue: every method forwards
 * to getUntypedList() and casts each returned item back through NullableObject.getValue. Bulk
 * edits such as add, addAll, reverse and sort return this so calls can be chained, while slice,
 * copy, from and share each build a new list. from filters any ListBase by item type, share does
 * the same and then links the result to its source through shareWith, and iteration runs over a
 * GenericList made by toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * List of {@link GeographyValue} items
*/
public class GeographyValueList extends ListBase implements Iterable<GeographyValue>
{
  /**
   * Single static instance handed out by getEmpty, so every caller of getEmpty receives the same
   * object.
   */
  private static GeographyValueList empty_ = new GeographyValueList(Integer.MIN_VALUE);

  /**
  * create new instance
  */
  public GeographyValueList()
  {
    this(4);
  }

  /**
  * create new instance, with specific initial capacity
  */
  public GeographyValueList(int capacity)
  {
    super(capacity);
  }

  public GeographyValueList add(GeographyValue item)
  {
    this.getUntypedList().add(item);
    return this;
  }

  public GeographyValueList addAll(GeographyValueList list)
  {
    this.getUntypedList().addAll(list.getUntypedList());
    return this;
  }

  public GeographyValueList copy()
  {
    // A copy is a slice from index 0 with the open end that slice(int) uses, held in a new list
    // object.
    return this.slice(0);
  }

  public GeographyValue first()
  {
    return (GeographyValue)NullableObject.getValue(this.getUntypedList().first());
  }

  /**
   * Builds a new list with only those items of source that are GeographyValue instances, kept in
   * source order; nulls fail the instanceof test and are dropped as well. For example a source of
   * [g1, "x", null, g2] yields [g1, g2].
   */
  public static GeographyValueList from(ListBase source)
  {
    GeographyValueList result = new GeographyValueList();
    UntypedList untyped = source.getUntypedList();
    int count = untyped.length();
    for (int index = 0; index < count; index++)
    {
      Object item = untyped.get(index);
      if (item instanceof GeographyValue)
      {
        GeographyValue typedItem = (GeographyValue)NullableObject.getValue(item);
        result.add(typedItem);
      }
    }
    return result;
  }

  public GeographyValue get(int index)
  {
    return (GeographyValue)NullableObject.getValue(this.getUntypedList().get(index));
  }

  /**
  * @return the shared empty list
  */
  public static GeographyValueList getEmpty()
  {
    return empty_;
  }

  public boolean includes(GeographyValue item)
  {
    // Any position other than -1, including 0, counts as a match.
    return this.indexOf(item) != -1;
  }

  public int indexOf(GeographyValue item)
  {
    return this.indexOf(item, 0);
  }

  public int indexOf(GeographyValue item, int start)
  {
    return this.getUntypedList().indexOf(item, start);
  }

  public void insert(int index, GeographyValue item)
  {
    this.getUntypedList().insert(index, item);
  }

  public void insertAll(int index, GeographyValueList list)
  {
    this.getUntypedList().insertAll(index, list.getUntypedList());
  }

  @Override
  public Iterator<GeographyValue> iterator()
  {
    // Each call wraps this list in a new GenericList and returns that wrapper's iterator.
    return this.toGeneric().iterator();
  }

  public GeographyValue last()
  {
    return (GeographyValue)NullableObject.getValue(this.getUntypedList().last());
  }

  public int lastIndexOf(GeographyValue item)
  {
    // Integer.MAX_VALUE as the start puts no upper limit on where the search may begin.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(GeographyValue item, int start)
  {
    return this.getUntypedList().lastIndexOf(item, start);
  }

  public GeographyValue pop()
  {
    return (GeographyValue)NullableObject.getValue(this.getUntypedList().pop());
  }

  public int push(GeographyValue item)
  {
    return this.getUntypedList().push(item);
  }

  public GeographyValueList reverse()
  {
    this.getUntypedList().reverse();
    return this;
  }

  public void set(int index, GeographyValue item)
  {
    this.getUntypedList().set(index, item);
  }

  /**
   * Filters list exactly as from does before calling shareWith, so the result starts out holding
   * only the GeographyValue items of list.
   */
  public static GeographyValueList share(ListBase list)
  {
    GeographyValueList result = GeographyValueList.from(list);
    result.shareWith(list);
    return result;
  }

  public GeographyValue shift()
  {
    return (GeographyValue)NullableObject.getValue(this.getUntypedList().shift());
  }

  public GeographyValueList slice(int start)
  {
    // Integer.MAX_VALUE as the end puts no upper limit on the range taken.
    return this.slice(start, Integer.MAX_VALUE);
  }

  public GeographyValueList slice(int start, int end)
  {
    // The new list's capacity comes from end - start, and addRange then fills it from this list
    // between start and end.
    GeographyValueList result = new GeographyValueList(end - start);
    result.getUntypedList().addRange(this.getUntypedList(), start, end);
    return result;
  }

  public GeographyValueList sort()
  {
    this.getUntypedList().sort();
    return this;
  }

  public List<GeographyValue> toGeneric()
  {
    // Wraps this list in a GenericList so it can be handed out as a java.util.List.
    return new GenericList<GeographyValue>(this);
  }

  public int unshift(GeographyValue item)
  {
    return this.getUntypedList().unshift(item);
  }
}
