/*
 * Gives a list of chars over ListBase's untyped list, storing each char boxed as a CharValue and
 * unboxing through CharValue.getChar on the way out. Searches, inserts and sets wrap the char
 * argument with CharValue.of before forwarding to the UntypedList, and chaining methods such as
 * add, reverse and sort return this. from and share convert any ListBase, and iteration goes
 * through a Character list view from GenericList.OfChar.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class CharList extends ListBase implements Iterable<Character>
{

  public CharList()
  {
    this(4);
  }


  public CharList(int capacity)
  {
    super(capacity);
  }


  public CharList add(char item)
  {
    // Each add allocates a new CharValue; CharValue.equals compares the char, so equal chars in
    // separate boxes still compare equal.
    getUntypedList().add(CharValue.of(item));
    return this;
  }


  public CharList addAll(CharList list)
  {
    getUntypedList().addAll(list.getUntypedList());
    return this;
  }


  public CharList copy()
  {
    return slice(0);
  }


  public char first()
  {
    return CharValue.getChar(getUntypedList().first());
  }

  public static CharList from(ListBase source)
  {
    CharList result = new CharList();
    UntypedList list = source.getUntypedList();
    UntypedList resultList = result.getUntypedList();
    int limit = list.length();
    // Keeps only elements that are CharValue instances and re-boxes each char, so the result holds
    // its own CharValue objects and drops anything else.
    for (int i = 0; i < limit; i++)
    {
      Object value = list.get(i);
      if (value instanceof CharValue)
      {
        char dataItem = CharValue.getChar(NullableObject.getValue(value));
        resultList.add(CharValue.of(dataItem));
      }
    }
    return result;
  }


  public char get(int index)
  {
    return CharValue.getChar(getUntypedList().get(index));
  }


  public static CharList getEmpty()
  {
    return empty_;
  }


  public boolean includes(char item)
  {
    return indexOf(item) != -1;
  }


  public int indexOf(char item)
  {
    return indexOf(item, 0);
  }


  public int indexOf(char item, int start)
  {
    // The search key is a fresh CharValue holding item.
    return getUntypedList().indexOf(CharValue.of(item), start);
  }


  public void insert(int index, char item)
  {
    getUntypedList().insert(index, CharValue.of(item));
  }


  public void insertAll(int index, CharList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }


  public Iterator<Character> iterator()
  {
    // Iterates through a new GenericList.OfChar view built on each call.
    return this.toGeneric().iterator();
  }


  public char last()
  {
    return CharValue.getChar(getUntypedList().last());
  }


  public int lastIndexOf(char item)
  {
    return lastIndexOf(item, 2147483647);
  }


  public int lastIndexOf(char item, int start)
  {
    return getUntypedList().lastIndexOf(CharValue.of(item), start);
  }


  public char pop()
  {
    return CharValue.getChar(getUntypedList().pop());
  }


  public int push(char item)
  {
    return getUntypedList().push(CharValue.of(item));
  }


  public CharList reverse()
  {
    getUntypedList().reverse();
    return this;
  }


  public void set(int index, char item)
  {
    getUntypedList().set(index, CharValue.of(item));
  }

  public static CharList share(ListBase list)
  {
    CharList result = from(list);
    // from makes the copy first, then shareWith links it to the source list.
    result.shareWith(list);
    return result;
  }


  public char shift()
  {
    return CharValue.getChar(getUntypedList().shift());
  }


  public CharList slice(int start)
  {
    return slice(start, 2147483647);
  }

  public CharList slice(int start, int limit)
  {
    // Sizes the result to limit minus start before addRange copies the range.
    CharList result = new CharList(limit - start);
    UntypedList resultList = result.getUntypedList();
    UntypedList sourceList = getUntypedList();
    resultList.addRange(sourceList, start, limit);
    return result;
  }


  public CharList sort()
  {
    getUntypedList().sort();
    return this;
  }

  public List<Character> toGeneric()
  {
    return new GenericList.OfChar(this);
  }

  public int unshift(char item)
  {
    return getUntypedList().unshift(CharValue.of(item));
  }

  /**
   * The shared empty list returned by getEmpty is built once, with Integer.MIN_VALUE as its
   * capacity argument.
   */
  private static CharList empty_ = new CharList(Integer.MIN_VALUE);
}
