package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.EmptyList;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.UntypedList;

/** Common base of the typed data lists. Each list is backed by an
    {@link UntypedList}, whose storage may be shared with other lists
    (see {@link #shareWith(ListBase)}).

    @xsinterface ListBase */
public abstract class ListBase extends DataValue {
  /** Creates an empty list. The list base provides common functionality
      of other list datatypes.
      @param capacity the initial capacity (in elements) of the created list;
      {@code Integer.MIN_VALUE} selects an {@link EmptyList} as storage */
  public ListBase(int capacity) {
    UntypedList list;
    // Integer.MIN_VALUE is a marker, not a capacity. It selects EmptyList storage.
    if (capacity == Integer.MIN_VALUE) {
      list = new EmptyList();
    } else {
      list = new UntypedList(capacity);
    }
    // Installs the comparer and equality on the storage before keeping it. These overridable
    // methods run during construction, before subclass fields are initialized, so overrides must
    // not depend on subclass state.
    list.use(getComparer(), getEquality());
    setMy_list(list);
  }

  public void clear() {
    getMy_list().clear();
  }

  /** Returns the comparison function to be used for sorting list elements.

      @return the comparison function for this type */
  public Comparer getComparer() { return DataComparer.getSingleton(); }

  public DataType getDataType() {
    return DataType.forCode(60);
  }

  /** Returns the equality function to be used for comparing list elements.

      @return the equality function for this type */
  public Equality getEquality() { return DataEquality.getSingleton(); }

  public boolean isEmpty() {
    return getMy_list().length() == 0;
  }

  public int length() {
    return getMy_list().length();
  }

  public void removeAt(int index) {
    getMy_list().removeAt(index);
  }

  /** Removes all elements in the index range from {@code start} (inclusive) to {@code end} (exclusive).
      Indices must satisfy {@code 0} &le; {@code start} &lt;= {@code end} &le; {@code length()}.
      @param start the zero-based index of the first element to remove
      @param end the index one beyond the last element to remove */
  public void removeRange(int start, int end) {
    getMy_list().removeRange(start, end);
  }

  /** Replaces the content of the list {@code other} with this list's elements and
      makes this list use the underlying storage of {@code other}.

      @param other the data list with which to share the underlying storage */
  public void shareWith(ListBase other) {
    // Order matters. The storage of other is refilled with this list's elements before this list
    // switches to it; otherwise this list's content would be lost. This list's previous storage is
    // no longer referenced afterwards.
    other.getMy_list().clear();
    other.getMy_list().addAll(getMy_list());
    setMy_list(other.getMy_list());
  }

  /** Sorts the elements of this list according to a comparison function.

      @param comparer a function returning -1 if its first argument is less than the second, 0 if the two are
      considered equivalent, and 1 if the first is greater
  */
  public void sortWith(Comparer comparer) {
    getMy_list().sortWith(comparer);
  }

  /** @return a string representation of this list */
  public String toString() {
    return getMy_list().toString();
  }

  public UntypedList getUntypedList() {
    return getMy_list();
  }

  private UntypedList getMy_list() {
    return my_list;
  }

  private void setMy_list(UntypedList  value) {
    my_list = value;
  }

  private UntypedList my_list;

  protected ListBase() {
  }
}
