package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

import java.util.GregorianCalendar;

/** Unzoned date (no hh:mm:ss or timezone).
    @xsgenerated
    @xsbasetype Date */
public class LocalDate extends DataValue {
  private LocalDate() { }

  /** Casts an anonymous data object to nullable LocalDate (no change). */
  public static LocalDate castNullable(final Object value) {
    // A non-null value that is not a LocalDate throws ClassCastException.
    return value == null ? null : (LocalDate) value;
  }

  /** @return {@code x.compareTo(y)} */
  public static int compare(LocalDate x, LocalDate y) {
    return x.compareTo(y);
  }

  /** Compares this with another LocalDate value. */
  public int compareTo(final LocalDate other) {
    // Only the sign of the day difference is used, so equal dates give 0.
    double difference = minus(other);
    return difference < 0 ? -1 : difference == 0 ? 0 : 1;
  }

  /** @return {@code x.equals(y)}  */
  public static boolean equal(LocalDate x, LocalDate y) {
    // Two nulls count as equal, and exactly one null gives false.
    boolean result = true;
    if (x != null && y != null) {
      if (x.compareTo(y) != 0)
        result = false;
    } else if ((x == null) != (y == null)) {
      result = false;
    }
    return result;
  }

  /** @return {@code true} if item represents the same value. */
  public boolean equals(final Object other) {
    boolean result = false;
    if (other instanceof LocalDate) {
      LocalDate otherDate = ((LocalDate) NullableObject.getValue(other));
      if (compareTo(otherDate) == 0) result = true;
    }
    return result;
  }

  public DataType getDataType() {
    return DataType.forCode(22);
  }

  /** Returns the day component, from 1 to 31 */
  public int getDay() {
    return getMy_day();
  }

  /** Returns the day component within a week, from 1 to 7 */
  public int getDayOfWeek() {
    // Day number plus 2, modulo 7, plus 1. A day number of 5 gives (5 + 2) % 7 + 1 = 1, and the
    // following day gives 2.
    return (int)((DateNumber.fromFields(getMy_year(), getMy_month(),getMy_day()) + 2 ) % 7) + 1;
  }

  /** Returns the day component within a year, from 1 to 366 */
  public int getDayOfYear() {
    // The offset from January 1 of the same year, counted from 1. February 1 is 31 days after
    // January 1, so it gives 32.
    return (int)(DateNumber.fromFields(getMy_year(),getMy_month(),getMy_day()) - DateNumber.fromFields(getMy_year(),1,1)) + 1;
  }

  /** Returns the month component, from 1 to 12 */
  public int getMonth() {
    return getMy_month();
  }

  private byte getMy_day() { return my_day; }
  private byte getMy_month() { return my_month; }
  private int getMy_year() { return my_year; }

  /** Returns the year component */
  public int getYear() {
    return getMy_year();
  }

  /** @return {@code compareTo(other) >= 0} */
  public boolean greaterEqual(final LocalDate other) {
    return compareTo(other) >= 0;
  }

  /** @return {@code left.compareTo(right) >= 0} */
  public static boolean greaterEqual(LocalDate left, LocalDate right) {
    return left.compareTo(right) >= 0;
  }

  /** @return {@code compareTo(other) > 0} */
  public boolean greaterThan(final LocalDate other) {
    return compareTo(other) > 0;
  }

  /** @return {@code left.compareTo(right) > 0} */
  public static boolean greaterThan(LocalDate left, LocalDate right) {
    return left.compareTo(right) > 0;
  }

  /**
   * Derived from the formatted text, so it depends on the value and not on object identity.
   */
  public int hashCode() {
    return PearsonHashing.hashString(toString());
  }

  /** @return {@code compareTo(other) <= 0} */
  public boolean lessEqual(final LocalDate other) {
    return compareTo(other) <= 0;
  }

  /** @return {@code left.compareTo(right) <= 0} */
  public static boolean lessEqual(LocalDate left, LocalDate right) {
    return left.compareTo(right) <= 0;
  }

  /** @return {@code compareTo(other) < 0} */
  public boolean lessThan(final LocalDate other) {
    return compareTo(other) < 0;
  }

  /** @return {@code left.compareTo(right) < 0} */
  public static boolean lessThan(LocalDate left, LocalDate right) {
    return left.compareTo(right) < 0;
  }

  /** Subtracts two dates and returns the difference in days.
      @return {@code this - other} (in days) */
  public double minus(final LocalDate other) {
    long d1 = DateNumber.fromFields(getMy_year(),getMy_month(),getMy_day());
    long d2 = DateNumber.fromFields(other.getMy_year(),other.getMy_month(),other.getMy_day());
    return d1 - d2;
  }

  /** @return {@code compareTo(other) != 0}  */
  public boolean notEqual(final LocalDate other) {
    return compareTo(other) != 0;
  }

  /** @return {@code !equal(x,y)}  */
  public static boolean notEqual(LocalDate x, LocalDate y) {
    // Mirrors equal: two nulls give false, and exactly one null gives true.
    boolean result = true;
    if (x != null && y != null) {
      if (x.compareTo(y) == 0)
        result = false;
    } else if ((x == null) == (y == null)) {
      result = false;
    }
    return result;
  }

  /** Get the current date */
  public static LocalDate now() {
    final GregorianCalendar gc = LocalDateTime.gc();
    final long ms = System.currentTimeMillis();
    gc.setTimeInMillis(ms);
    // GregorianCalendar months are zero-based, hence the + 1.
    return of(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH) + 1, gc.get(GregorianCalendar.DAY_OF_MONTH));
  }

  /** Creates a LocalDate value from its constituent parts {@code year}, {@code month}, and {@code day}
      @param year   the year of the date
      @param month  the month of the date
      @param day    the day of the date */
  public static LocalDate of(int year, int month, int day) {
    // parse, plusMonths and plusYears all end here, so these checks bound their results. The day
    // limit depends on both year and month, so February 29 passes only where that February has 29
    // days.
    Assert.isTrue(year >= -999999999 && year <= 999999999, "CalendarTypes.xs:201:9");
    Assert.isTrue(month >=  1 && month <= 12, "CalendarTypes.xs:202:9");
    Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month), "CalendarTypes.xs:203:9");

    // create takes month, day and year in that order, not the order of this method's parameters.
    return create((byte)month, (byte)day, year);
  }

  /** Parses a LocalDate from its external character representation. 
      @param text   the text used for parsing */
  public static LocalDate parse(String text) {
    DateTimeParser parser = DateTimeParser.getInstance("LocalDate", text);

    // A leading '-' marks a negative year, and the sign is applied after the digits are read. For
    // example, "-0044-03-15" gives year -44.
    int sign = parser.lookingAt('-') ? -1 : 1;
    int parse_year = parser.nextNumber(4, 9, 0, 999999999) * sign;
    parser.assertNext('-');
    int parse_month = parser.nextNumber(2, 2,  1,  12);
    parser.assertNext('-');
    // The day limit needs year and month parsed first, since month length depends on both.
    int parse_day = parser.nextNumber(2, 2,  1, DateNumber.daysInMonth(parse_year, parse_month));
    parser.assertDone();
    return of(parse_year, parse_month, parse_day);
  }

  /** Returns a date n days later. n can also be negative. */
  public LocalDate plusDays(int days) {
    LocalDate date = this;

    // Zero returns this unchanged, which works because a LocalDate never changes after creation.
    if (days != 0) {
      long dayNumber = DateNumber.fromFields(getMy_year(),getMy_month(),getMy_day());
      // days is widened to long before it is added to the day number.
      date = DateNumber.toLocalDate(days + dayNumber);
    }

    return date;
  }

  /** Returns a date n months later. n can also be negative.
      The day part of the date is adjusted if > daysInMonth */
  public LocalDate plusMonths(int months) {
    LocalDate date = this;

    if (months != 0) {
      int magnitude = months;
      int newYear;
      int newMonth;

      // Splits the months into whole years and remaining months. March minus 14 months gives year
      // - 1 and month 3 - 2 = 1 (January). Month 2 minus 3 gives -1, which wraps to month 11 of
      // the previous year.
      if (magnitude < 0) {
          magnitude = -magnitude;
          newYear = getMy_year() - magnitude / 12;
          newMonth = getMy_month() - magnitude % 12;
          if (newMonth < 1) {
              newYear--;
              newMonth += 12;
          }
      } else {
          newYear = getMy_year() + magnitude / 12;
          newMonth = getMy_month() + magnitude % 12;
          // For example, month 11 plus 3 gives 14, which carries to month 2 of the next year.
          if (newMonth > 12) {
              newYear++;
              newMonth -= 12;
          }
      }

      // Clamps to the new month's length, so January 31 plus one month gives the last day of
      // February.
      int newDay = IntMath.min(getMy_day(), DateNumber.daysInMonth(newYear, newMonth));
      date = of(newYear, newMonth, newDay);
    }
    return date;
  }

  /** Returns a date n weeks later. n can also be negative.
      Month and year may be adjusted. */
  public LocalDate plusWeeks(int weeks) {
    return plusDays(weeks*7);
  }

  /** Returns a date n years later. n can also be negative.
      The day is adjusted if it exceeds the days of the month in the new year (February 29). */
  public LocalDate plusYears(int years) {
    LocalDate date = this;

    if (years != 0) {
      int newYear = getMy_year() + years;
      byte newMonth = getMy_month();
      // Clamps February 29 to the last day of February when the target year's February is shorter.
      // of still checks the year range.
      int newDay = IntMath.min(getMy_day(), DateNumber.daysInMonth(newYear, newMonth));

      date = of(newYear, newMonth, newDay);
    }
    return date;
  }

  private void setMy_day(byte value) { my_day = value; }
  private void setMy_month(byte value) { my_month = value; }
  private void setMy_year(int value) { my_year = value; }

  /** Returns a JSON text representation of this date. */
  public String toJSON() {
    return StringFunction.toJSON(toString());
  }

  public String toString() {

    CharBuffer b = new CharBuffer(10);
    DateTimeFormat.dateAppend(b, getMy_year(), getMy_month(), getMy_day());
    return b.toString();
  }

  private static LocalDate create(byte month, byte day, int year) {
    LocalDate x = new LocalDate();
    x.setMy_month(month);
    x.setMy_day(day);
    x.setMy_year(year);
    return x;
  }

  /**
   * These fields are set only in create, which is private, so a LocalDate does not change after
   * creation. of keeps month in 1..12 and day within that month's length.
   */
  private byte my_day;
  private byte my_month;
  private int my_year;
}
