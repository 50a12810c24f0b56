/*
 * Holds an immutable time of day whose fields are set only through of(), which parse() also calls
 * after reading HH:mm:ss. Ordering compares the TimeNumber nanosecond count of the day. Hashing
 * and JSON both go through the text form.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

/** Time of day without date or UTC offset (HH:mm:ss with nanoseconds). */
public class LocalTime extends DataValue {
  private LocalTime() { }

  /** Orders chronologically: -1, 0 or 1. */
  public static int compare(LocalTime left, LocalTime right) {
    // Both counts lie within one day, so the long difference cannot overflow and its sign gives
    // the order.
    long d = left.nanos() - right.nanos();
    return d < 0 ? -1 : d == 0 ? 0 : 1;
  }

  /** Two nulls are equal, a single null is not. */
  public static boolean equal(LocalTime left, LocalTime right) {
    // Two nulls count as equal, a single null does not.
    return left != null && right != null ? compare(left, right) == 0 : (left == null) == (right == null);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof LocalTime && compare(this, (LocalTime)other) == 0;
  }

  @Override
  public DataType getDataType() {
    return DataType.forCode(23);
  }

  public int getHour() { return my_hour; }
  public int getMinute() { return my_minute; }
  public int getSecond() { return my_second; }
  public int getNano() { return my_nano; }

  @Override
  public int hashCode() {
    return PearsonHashing.hashString(toString());
  }

  private long nanos() {
    return TimeNumber.fromFields(my_hour, my_minute, my_second, my_nano, 0);
  }

  /** Creates a time from hour 0-23, minute 0-59, second 0-59 and nano 0-999999999. */
  public static LocalTime of(int hour, int minute, int second, int nano) {
    Assert.isTrue(hour >= 0 && hour <= 23, "LocalTime.of:hour");
    // Unlike LocalDateTime.of, minute and second stop at 59.
    Assert.isTrue(minute >= 0 && minute <= 59, "LocalTime.of:minute");
    Assert.isTrue(second >= 0 && second <= 59, "LocalTime.of:second");
    Assert.isTrue(nano >= 0 && nano <= 999999999, "LocalTime.of:nano");
    LocalTime x = new LocalTime();
    x.my_hour = (byte)hour;
    x.my_minute = (byte)minute;
    x.my_second = (byte)second;
    x.my_nano = nano;
    return x;
  }

  /** Parses HH:mm:ss with an optional fraction, e.g. "13:45:00.5". */
  public static LocalTime parse(String text) {
    DateTimeParser parser = DateTimeParser.getInstance("LocalTime", text);
    int hour = parser.nextNumber(2, 2, 0, 23);
    parser.assertNext(':');
    int minute = parser.nextNumber(2, 2, 0, 59);
    parser.assertNext(':');
    int second = parser.nextNumber(2, 2, 0, 59);
    // Without a '.', nano is 0, so "13:45:00" and "13:45:00.0" give equal values.
    int nano = parser.lookingAt('.') ? parser.nextNumberN() : 0;
    parser.assertDone();
    return of(hour, minute, second, nano);
  }

  @Override
  public String toJSON() {
    return StringFunction.toJSON(toString());
  }

  @Override
  public String toString() {
    // 8 is the length of HH:mm:ss, and nanoLength adds room for a nonzero fraction.
    CharBuffer b = new CharBuffer(DateTimeFormat.nanoLength(my_nano) + 8);
    DateTimeFormat.timeAppend(b, my_hour, my_minute, my_second, my_nano);
    return b.toString();
  }

  /** Set only in of(), so a value never changes after creation. */
  private byte my_hour;
  private byte my_minute;
  private byte my_second;
  private int my_nano;
}
