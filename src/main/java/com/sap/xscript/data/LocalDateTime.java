/*
 * Holds an immutable date and time of day and does its arithmetic through DateNumber day counts
 * and TimeNumber time-of-day values. of() range-checks the fields and is the only place they are
 * set, and parse() and plusNanos() both end in of(). Ordering, equality and minus() all compare
 * positions on one timeline: the day count times 86400 plus the seconds, and the nanoseconds as a
 * separate fraction. Hashing and JSON output both go through toString(), so equal fields always
 * give equal text.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

import java.util.GregorianCalendar;

/** Date and time of day without UTC offset, like GlobalDateTime without its offset field. */
public class LocalDateTime extends DataValue {
  // thread-local calendar object in the default time zone, reused across calls
  private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();

  private LocalDateTime() { }

  /**
   * One calendar per thread in the default (local) time zone, created on first use; the caller
   * reads its fields before the thread calls gc() again.
   */
  static GregorianCalendar gc() {
    GregorianCalendar result = _gc.get();
    if (result == null) {
      result = new GregorianCalendar();
      _gc.set(result);
    }
    return result;
  }

  /** Orders chronologically: -1, 0 or 1. */
  public static int compare(LocalDateTime left, LocalDateTime right) {
    // Compares through minus(), so the order follows the day difference; a zero difference means
    // same instant.
    double d = left.minus(right);
    return d < 0 ? -1 : d == 0 ? 0 : 1;
  }

  /** Two nulls are equal, a single null is not. */
  public static boolean equal(LocalDateTime left, LocalDateTime right) {
    // With both present the chronological compare decides; otherwise the result is true only when
    // both are null.
    return left != null && right != null ? compare(left, right) == 0 : (left == null) == (right == null);
  }

  @Override
  public boolean equals(Object other) {
    // A null or a value of another class is never equal.
    return other instanceof LocalDateTime && compare(this, (LocalDateTime)other) == 0;
  }

  @Override
  public DataType getDataType() {
    return DataType.forCode(24);
  }

  public int getYear() { return my_year; }
  public int getMonth() { return my_month; }
  public int getDay() { return my_day; }
  public int getHour() { return my_hour; }
  public int getMinute() { return my_minute; }
  public int getSecond() { return my_second; }
  public int getNano() { return my_nano; }

  /** Returns the day within the week, Monday 1 to Sunday 7. */
  public int getDayOfWeek() {
    // The day count of 2000-01-01 is 730425, and (730425 + 2) % 7 + 1 = 6, Saturday.
    return (int)((DateNumber.fromFields(my_year, my_month, my_day) + 2L) % 7L) + 1;
  }

  /** Returns the day within the year, from 1. */
  public int getDayOfYear() {
    // Counts the days since January 1 of the same year; 2000-03-01 follows 31 + 29 days of a leap
    // year, so it gives 61.
    return (int)(DateNumber.fromFields(my_year, my_month, my_day) - DateNumber.fromFields(my_year, 1, 1)) + 1;
  }

  @Override
  public int hashCode() {
    // Hashes the text form, which matches equals() as long as equal values have equal fields.
    return PearsonHashing.hashString(toString());
  }

  /** Returns the difference {@code this - other} in days. */
  public double minus(LocalDateTime other) {
    // Seconds of the whole timeline: the day count times 86400 plus TimeNumber's seconds for the
    // time of day; nanoseconds are left out here.
    long s1 = DateNumber.fromFields(my_year, my_month, my_day) * 86400L + TimeNumber.getSeconds(my_hour, my_minute, my_second, 0);
    long s2 = DateNumber.fromFields(other.my_year, other.my_month, other.my_day) * 86400L + TimeNumber.getSeconds(other.my_hour, other.my_minute, other.my_second, 0);
    // The nanoseconds join as a fraction of a day computed apart from the long second sum; a
    // twelve-hour difference gives 0.5.
    return ((double)(s1 - s2)) / 86400.0 + ((double)(my_nano - other.my_nano)) / 86400000000000.0;
  }

  /** Creates a value from its fields, with the range checks of GlobalDateTime.of. */
  public static LocalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano) {
    Assert.isTrue(year >= -999999999 && year <= 999999999, "LocalDateTime.of:year");
    Assert.isTrue(month >= 1 && month <= 12, "LocalDateTime.of:month");
    // The day limit comes from daysInMonth, so 2023-02-29 fails while 2024-02-29 passes.
    Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month), "LocalDateTime.of:day");
    Assert.isTrue(hour >= 0 && hour <= 23, "LocalDateTime.of:hour");
    Assert.isTrue(minute >= 0 && minute <= 60, "LocalDateTime.of:minute");
    Assert.isTrue(second >= 0 && second <= 60, "LocalDateTime.of:second");
    Assert.isTrue(nano >= 0 && nano <= 999999999, "LocalDateTime.of:nano");
    LocalDateTime x = new LocalDateTime();
    x.my_year = year;
    x.my_month = (byte)month;
    x.my_day = (byte)day;
    x.my_hour = (byte)hour;
    x.my_minute = (byte)minute;
    x.my_second = (byte)second;
    x.my_nano = nano;
    return x;
  }

  /** Parses yyyy-MM-ddTHH:mm:ss with an optional fraction and no offset; a leading '-' makes the year negative. */
  public static LocalDateTime parse(String text) {
    DateTimeParser dtp = DateTimeParser.getInstance("LocalDateTime", text);
    int sign = dtp.lookingAt('-') ? -1 : 1;
    // The sign is applied before the day is read, because the day limit on the next lines depends
    // on the year.
    int year = sign * dtp.nextNumber(4, 9, 0, 999999999);
    dtp.assertNext('-');
    int month = dtp.nextNumber(2, 2, 1, 12);
    dtp.assertNext('-');
    // Month and year must be read before the day so that the leap-year limit can apply.
    int day = dtp.nextNumber(2, 2, 1, DateNumber.daysInMonth(year, month));
    dtp.assertNext('T');
    int hour = dtp.nextNumber(2, 2, 0, 23);
    dtp.assertNext(':');
    int minute = dtp.nextNumber(2, 2, 0, 59);
    dtp.assertNext(':');
    int second = dtp.nextNumber(2, 2, 0, 59);
    // The fraction is optional; without a '.', nano stays 0.
    int nano = dtp.lookingAt('.') ? dtp.nextNumberN() : 0;
    dtp.assertDone();
    // of() checks the fields again and builds the value.
    return of(year, month, day, hour, minute, second, nano);
  }

  /** Adds nanoseconds (may be negative), carrying whole days into the date. */
  public LocalDateTime plusNanos(long nanos) {
    // Zero returns the same instance, since values never change.
    if (nanos == 0) {
      return this;
    }
    // The day part is split off first, so the time-of-day sum cannot overflow.
    long days = nanos / TimeNumber.NANOS_PER_DAY;
    long n = TimeNumber.fromFields(my_hour, my_minute, my_second, my_nano, 0) + (nanos - days * TimeNumber.NANOS_PER_DAY);
    // floorDiv and floorMod keep the time of day in one day's range when n is negative or passes
    // midnight: 23:00 plus two hours carries one day and leaves 01:00, and 00:30 minus one hour
    // gives -1 day and 23:30.
    days += Math.floorDiv(n, TimeNumber.NANOS_PER_DAY);
    n = Math.floorMod(n, TimeNumber.NANOS_PER_DAY);
    // The day carry is added to the day count, and toLocalDate turns it back into fields, crossing
    // months and years as needed.
    LocalDate d = DateNumber.toLocalDate(DateNumber.fromFields(my_year, my_month, my_day) + days);
    LocalTime t = TimeNumber.toLocalTime(n);
    return of(d.getYear(), d.getMonth(), d.getDay(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano());
  }

  /** The same fields with the given UTC offset in minutes. */
  public GlobalDateTime toGlobal(int offset) {
    return GlobalDateTime.of(my_year, my_month, my_day, my_hour, my_minute, my_second, my_nano, offset);
  }

  @Override
  public String toJSON() {
    return StringFunction.toJSON(toString());
  }

  /** yyyy-MM-ddTHH:mm:ss with the fraction when it is not zero. */
  @Override
  public String toString() {
    // 19 is the length of yyyy-MM-ddTHH:mm:ss, and nanoLength adds room for the fraction.
    CharBuffer b = new CharBuffer(DateTimeFormat.nanoLength(my_nano) + 19);
    DateTimeFormat.dateAppend(b, my_year, my_month, my_day);
    b.add('T');
    DateTimeFormat.timeAppend(b, my_hour, my_minute, my_second, my_nano);
    return b.toString();
  }

  /** Set only in of(), so a value never changes after creation. */
  private int my_year;
  private byte my_month;
  private byte my_day;
  private byte my_hour;
  private byte my_minute;
  private byte my_second;
  private int my_nano;
}
