/*
 * A typed list of DataMetric over the untyped storage inherited from ListBase: each method
 * forwards to getUntypedList and casts results back through NullableObject.getValue. Mutators such
 * as add, reverse and sort return this so calls can chain, while slice and copy build new lists.
 * from keeps only the DataMetric items of any ListBase, and share also calls shareWith on the
 * source.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataMetricList extends ListBase implements Iterable<DataMetric>
{
  /**
   * Default capacity is 4.
   */
  public DataMetricList()
  {
    this(4);
  }

  public DataMetricList(int initialCapacity)
  {
    super(initialCapacity);
  }

  public DataMetricList add(DataMetric item)
  {
    getUntypedList().add(item);
    return this;
  }

  public DataMetricList addAll(DataMetricList other)
  {
    getUntypedList().addAll(other.getUntypedList());
    return this;
  }

  /**
   * A new list running from index 0 to the end, built through slice.
   */
  public DataMetricList copy()
  {
    return this.slice(0);
  }

  public DataMetric first()
  {
    return (DataMetric)NullableObject.getValue(getUntypedList().first());
  }

  /**
   * Items that are not DataMetric, including null since instanceof is false for null, are dropped,
   * so the result can be shorter than the source.
   */
  public static DataMetricList from(ListBase source)
  {
    DataMetricList result = new DataMetricList();
    UntypedList list = source.getUntypedList();
    int count = list.length();
    for (int index = 0; index < count; index++)
    {
      Object item = list.get(index);
      if (item instanceof DataMetric)
      {
        DataMetric typedItem = (DataMetric)NullableObject.getValue(item);
        result.add(typedItem);
      }
    }
    return result;
  }

  public DataMetric get(int index)
  {
    return (DataMetric)NullableObject.getValue(getUntypedList().get(index));
  }

  public static DataMetricList getEmpty()
  {
    return empty_;
  }

  /**
   * Delegates to indexOf, so membership follows whatever equality UntypedList.indexOf applies.
   */
  public boolean includes(DataMetric item)
  {
    return indexOf(item) != -1;
  }

  public int indexOf(DataMetric item)
  {
    return indexOf(item, 0);
  }

  public int indexOf(DataMetric item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }

  public void insert(int index, DataMetric item)
  {
    getUntypedList().insert(index, item);
  }

  public void insertAll(int index, DataMetricList other)
  {
    getUntypedList().insertAll(index, other.getUntypedList());
  }

  @Override
  public Iterator<DataMetric> iterator()
  {
    return toGeneric().iterator();
  }

  public DataMetric last()
  {
    return (DataMetric)NullableObject.getValue(getUntypedList().last());
  }

  /**
   * Starting from Integer.MAX_VALUE makes the backward search cover the whole list.
   */
  public int lastIndexOf(DataMetric item)
  {
    return lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(DataMetric item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }

  public DataMetric pop()
  {
    return (DataMetric)NullableObject.getValue(getUntypedList().pop());
  }

  public int push(DataMetric item)
  {
    return getUntypedList().push(item);
  }

  public DataMetricList reverse()
  {
    getUntypedList().reverse();
    return this;
  }

  public void set(int index, DataMetric item)
  {
    getUntypedList().set(index, item);
  }

  public static DataMetricList share(ListBase list)
  {
    DataMetricList result = from(list);
    result.shareWith(list);
    return result;
  }

  public DataMetric shift()
  {
    return (DataMetric)NullableObject.getValue(getUntypedList().shift());
  }

  /**
   * End defaults to Integer.MAX_VALUE to mean the rest of the list.
   */
  public DataMetricList slice(int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  /**
   * Copies the items from start up to end into a new list sized end - start; this list is only
   * read.
   */
  public DataMetricList slice(int start, int end)
  {
    DataMetricList result = new DataMetricList(end - start);
    result.getUntypedList().addRange(getUntypedList(), start, end);
    return result;
  }

  public DataMetricList sort()
  {
    getUntypedList().sort();
    return this;
  }

  /**
   * Wraps this list in GenericList for java.util use; iterator() goes through this wrapper.
   */
  public List<DataMetric> toGeneric()
  {
    return new GenericList<DataMetric>(this);
  }

  public int unshift(DataMetric item)
  {
    return getUntypedList().unshift(item);
  }

  /**
   * Shared instance returned by getEmpty, built with capacity Integer.MIN_VALUE.
   */
  private static DataMetricList empty_ = new DataMetricList(Integer.MIN_VALUE);
}
