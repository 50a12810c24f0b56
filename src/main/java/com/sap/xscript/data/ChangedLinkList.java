/*
 * Gives a typed list of ChangedLink objects over the untyped list that ListBase holds, so each
 * method forwards to that UntypedList and casts results back through NullableObject.getValue.
 * Mutators such as add, addAll, reverse and sort return this so calls can be chained, while copy
 * and slice build a new list. from and share build a list from any other ListBase, and iteration
 * goes through a generic java.util.List view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ChangedLinkList extends ListBase implements Iterable<ChangedLink>
{
  public ChangedLinkList()
  {
    // Starts with a capacity of four when no size is given.
    this(4);
  }


  public ChangedLinkList(int capacity)
  {
    super(capacity);
  }


  public ChangedLinkList add(ChangedLink item)
  {
    getUntypedList().add(item);
    return this;
  }


  public ChangedLinkList addAll(ChangedLinkList list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }


  public ChangedLinkList copy()
  {
    return slice(0);
  }


  public ChangedLink first()
  {
    return (ChangedLink) NullableObject.getValue(getUntypedList().first());
  }

  public static ChangedLinkList from(ListBase source)
  {
    ChangedLinkList result = new ChangedLinkList();
    UntypedList list = source.getUntypedList();
    UntypedList resultList = result.getUntypedList();
    int limit = list.length();
    // Copies only elements that are ChangedLink instances; anything else in the source list,
    // including nulls, is skipped, so the result can be shorter than the source.
    for (int i = 0; i < limit; i++)
    {
      Object value = list.get(i);
      if (value instanceof ChangedLink)
      {
        ChangedLink dataItem = (ChangedLink) NullableObject.getValue(value);
        resultList.add(dataItem);
      }
    }
    return result;
  }


  public ChangedLink get(int index)
  {
    return (ChangedLink) NullableObject.getValue(getUntypedList().get(index));
  }


  public static ChangedLinkList getEmpty()
  {
    return empty_;
  }


  public boolean includes(ChangedLink item)
  {
    return indexOf(item) != -1;
  }


  public int indexOf(ChangedLink item)
  {
    return indexOf(item, 0);
  }


  public int indexOf(ChangedLink item, int start)
  {
    return getUntypedList().indexOf(item, start);
  }


  public void insert(int index, ChangedLink item)
  {
    getUntypedList().insert(index, item);
  }


  public void insertAll(int index, ChangedLinkList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }


  public Iterator<ChangedLink> iterator()
  {
    // Each call wraps this list in a new GenericList view and iterates that.
    return this.toGeneric().iterator();
  }


  public ChangedLink last()
  {
    return (ChangedLink) NullableObject.getValue(getUntypedList().last());
  }


  public int lastIndexOf(ChangedLink item)
  {
    // Passes the largest int as start, the same open-ended default that slice uses for its limit.
    return lastIndexOf(item, 2147483647);
  }


  public int lastIndexOf(ChangedLink item, int start)
  {
    return getUntypedList().lastIndexOf(item, start);
  }


  public ChangedLink pop()
  {
    return (ChangedLink) NullableObject.getValue(getUntypedList().pop());
  }


  public int push(ChangedLink item)
  {
    return getUntypedList().push(item);
  }


  public ChangedLinkList reverse()
  {
    getUntypedList().reverse();
    return this;
  }


  public void set(int index, ChangedLink item)
  {
    getUntypedList().set(index, item);
  }

  public static ChangedLinkList share(ListBase list)
  {
    ChangedLinkList result = from(list);
    // The copy that from makes is then linked to the source list through shareWith.
    result.shareWith(list);
    return result;
  }


  public ChangedLink shift()
  {
    return (ChangedLink) NullableObject.getValue(getUntypedList().shift());
  }


  public ChangedLinkList slice(int start)
  {
    // Uses the largest int as limit, so no explicit end is given.
    return slice(start, 2147483647);
  }

  public ChangedLinkList slice(int start, int limit)
  {
    // The new list's initial capacity is the requested span, limit minus start; the copying itself
    // is done by addRange.
    ChangedLinkList result = new ChangedLinkList(limit - start);
    UntypedList resultList = result.getUntypedList();
    UntypedList sourceList = getUntypedList();
    resultList.addRange(sourceList, start, limit);
    return result;
  }


  public ChangedLinkList sort()
  {
    getUntypedList().sort();
    return this;
  }

  public List<ChangedLink> toGeneric()
  {
    return new GenericList<ChangedLink>(this);
  }

  public int unshift(ChangedLink item)
  {
    return getUntypedList().unshift(item);
  }

  private static ChangedLinkList empty_ = new ChangedLinkList(Integer.MIN_VALUE);
}
