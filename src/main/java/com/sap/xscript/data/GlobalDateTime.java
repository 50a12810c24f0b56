package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.StringFunction;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The data value xs:GlobalDateTime represents a specific time instant together with a UTC offset. 
 *
 */
public class GlobalDateTime extends DataValue {
  
  // thread-local calendar object, reused across calls
  private static final ThreadLocal<GregorianCalendar> _gc = new ThreadLocal<GregorianCalendar>();

  /**
   * Converts the long date value (defined as milliseconds since January 1, 1970) to a GlobalDateTime value. 
   * 
   * @param date milliseconds since January 1, 1970
   * @return the converted GlobalDateTime value
   */
  public static GlobalDateTime ofMillis(long date) {
    // The calendar is pinned to GMT, so the fields read below are UTC and the result always has
    // offset 0. For example, 1500 ms gives 1970-01-01T00:00:01 with 500,000,000 nanos.
    GregorianCalendar gc = gc();
    gc.setTimeInMillis(date);
    // Calendar.MONTH counts from 0, hence the +1. Milliseconds are multiplied by 1,000,000 to get
    // nanoseconds.
    return of(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH)+1, gc.get(Calendar.DAY_OF_MONTH),
      gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND), 1000000*gc.get(Calendar.MILLISECOND), 0);  
  }
  
  /**
   * Returns one calendar per thread, created on first use. The calendar is mutable, so a caller
   * must read every field it needs before anything else on the same thread calls gc() again.
   */
  static GregorianCalendar gc() {
    GregorianCalendar result = _gc.get();
    if (result == null) {
      // GMT has no daylight saving shifts and does not depend on the default zone of the JVM.
      result = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      _gc.set(result);
    }
    return result;
  }

  private GlobalDateTime() {
    // use static of() instead of constructor
  }

  /**
   * Casts the object managed by the nullable types object {@code value} to the data type {@code GlobalDateTime}. 
   * 
   * @param value the nullable types object which references the object to be converted
   * @return a {@code GlobalDateTime} object containing the object managed by {@code value}
   */
  public static GlobalDateTime castNullable(Object value) {
    // A null reference casts to null. Any type other than GlobalDateTime throws
    // ClassCastException.
    return (GlobalDateTime)value;
  }

  /**
   * Neither argument may be null, since the call is made on left and compareTo reads fields of
   * right.
   */
  public static int compare(GlobalDateTime left, GlobalDateTime right) {
    return left.compareTo(right);
  }

  /**
   * Orders by instant, not by fields. minus normalizes both sides to offset 0, so 12:00+01:00 and
   * 11:00Z compare as equal. Only the sign of the day difference is used.
   */
  public int compareTo(GlobalDateTime other) {
    double c = minus(other);
    return c < 0 ? -1 : c == 0 ? 0 : 1;
  }


  public static boolean equal(GlobalDateTime left, GlobalDateTime right) {
    // Two nulls are equal and a single null is unequal. Otherwise values are equal when they
    // denote the same instant, even if their offsets differ.
    return left != null && right != null ? left.compareTo(right) == 0 : left == null == (right == null);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof GlobalDateTime) {
      // Equality is by instant, as in compareTo, so values with different offsets can be equal.
      GlobalDateTime dateTime = (GlobalDateTime)NullableObject.getValue(other);
      return this.compareTo(dateTime) == 0;
    }
    return false;
  }

  @Override
  public DataType getDataType() {
    return DataType.forCode(25);
  }

  /**
   * Returns the {@link LocalDate} object that belongs to this {@link GlobalDateTime} value. The {@link LocalDate}
   * object represents a day without any further date and time information.  
   * 
   * @return the {@link LocalDate} object represents a day without any further date and time information
   */
  public LocalDate getDate() {
    // Uses the stored fields, which are local to this value's offset. Call normalize() first to
    // get the UTC date.
    return LocalDate.of(getMy_year(), getMy_month(), getMy_day());
  }

  /**
   * Returns the day of month for this {@link GlobalDateTime} value.
   * 
   * @return the day of month for this {@link GlobalDateTime} value
   */
  public int getDay() {
    return getMy_day();
  }

  /**
   * Returns the day of week for this {@link GlobalDateTime} value, in the range 1 to 7. 
   * 
   * @return the day of week for this {@link GlobalDateTime} value
   */
  public int getDayOfWeek() {
    // The remainder 0..6 is shifted by 1 into the documented range 1 to 7.
    return (int)((DateNumber.fromFields(getMy_year(), getMy_month(), getMy_day()) + 2L) % 7L) + 1;
  }

  /**
   * Returns the day of year for this {@link GlobalDateTime} value. The first day of the year is day of year 1. 
   * 
   * @return the day of year for this {@link GlobalDateTime} value
   */
  public int getDayOfYear() {
    // This takes the day number of this date, subtracts the day number of January 1 of the same
    // year, and adds 1. For example, February 1 gives 31 + 1 = 32.
    return (int)(DateNumber.fromFields(getMy_year(),getMy_month(), getMy_day()) - DateNumber.fromFields(getMy_year(), 1, 1)) + 1;
  }

  /**
   * Returns the hour for this {@link GlobalDateTime} value.
   * 
   * @return the hour for this {@link GlobalDateTime} value
   */
  public int getHour() {
    return getMy_hour();
  }

  /**
   * Returns the minute for this {@link GlobalDateTime} value.
   * 
   * @return the minute for this {@link GlobalDateTime} value
   */
  public int getMinute() {
    return getMy_minute();
  }

  /**
   * Returns the month for this {@link GlobalDateTime} value. The first month of the year in January is month 1.
   * 
   * @return the month for this {@link GlobalDateTime} value
   */
  public int getMonth() {
    return getMy_month();
  }

  private byte getMy_day() {
    return my_day;
  }

  private byte getMy_hour() {
    return my_hour;
  }

  private byte getMy_minute() {
    return my_minute;
  }

  private byte getMy_month() {
    return my_month;
  }

  private int getMy_nano() {
    return my_nano;
  }

  /**
   * The offset is in minutes. of() limits it to -840..840, which fits a short.
   */
  private short getMy_offset() {
    return my_offset;
  }

  private byte getMy_second() {
    return my_second;
  }

  private int getMy_year() {
    return my_year;
  }

  /**
   * Returns the nanos of second for this {@link GlobalDateTime} value. 
   * 
   * @return the nanos of second for this {@link GlobalDateTime} value
   */
  public int getNano() {
    return getMy_nano();
  }

  /**
   * Returns the UTC offset in minutes for this {@link GlobalDateTime} value.
   * 
   * @return the UTC offset in minutes for this {@link GlobalDateTime} value
   */
  public int getOffset() {
    return getMy_offset();
  }

  /**
   * Returns the second for this {@link GlobalDateTime} value.
   * 
   * @return the second for this {@link GlobalDateTime} value
   */
  public int getSecond() {
    return getMy_second();
  }

  /**
   * Returns the {@link LocalTime} object that belongs to this {@link GlobalDateTime} value. The {@link LocalTime}
   * object represents a time of day without any further date and time information.  
   * 
   * @return the {@link LocalTime} object represents a time of day
   */
  public LocalTime getTime() {
    // The time fields are local to the offset, as in getDate().
    return LocalTime.of(getMy_hour(), getMy_minute(), getMy_second(), getMy_nano());
  }

  /**
   * Returns the year for this {@link GlobalDateTime} value.
   * 
   * @return the year for this {@link GlobalDateTime} value
   */
  public int getYear() {
    return getMy_year();
  }

  /**
   * Returns true if this {@link GlobalDateTime} value represents the same time instant as the
   * value {@code other} or a later time instant.
   * 
   * @param other a second {@link GlobalDateTime} value
   * @return true if this {@link GlobalDateTime} value represents the same time instant as the
   * value {@code other} or a later time instant
   */
  public boolean greaterEqual(GlobalDateTime other) {
    return this.compareTo(other) >= 0;
  }


  public static boolean greaterEqual(GlobalDateTime left, GlobalDateTime right) {
    return left.compareTo(right) >= 0;
  }

  /**
   * Returns true if this {@link GlobalDateTime} value represents a later time instant as the
   * value {@code other}.
   * 
   * @param other a second {@link GlobalDateTime} value
   * @return true if this {@link GlobalDateTime} value represents a later time instant as the
   * value {@code other}.
   */
  public boolean greaterThan(GlobalDateTime other) {
    return this.compareTo(other) > 0;
  }


  public static boolean greaterThan(GlobalDateTime left, GlobalDateTime right) {
    return left.compareTo(right) > 0;
  }

  @Override
  public int hashCode() {
    return PearsonHashing.hashString(this.normalize().toString());
  }

  /**
   * Returns true if this {@link GlobalDateTime} value represents the same time instant as the 
   * value {@code other} or an earlier time instant.
   * 
   * @param other a second {@link GlobalDateTime} value
   * @return true if this {@link GlobalDateTime} value represents the same time instant as the
   * value {@code other} or an earlier time instant
   */
  public boolean lessEqual(GlobalDateTime other) {
    return this.compareTo(other) <= 0;
  }


  public static boolean lessEqual(GlobalDateTime left, GlobalDateTime right) {
    return left.compareTo(right) <= 0;
  }

  /**
   * Returns true if this {@link GlobalDateTime} value represents an earlier time instant as the 
   * value {@code other}.
   * 
   * @param other a second {@link GlobalDateTime} value
   * @return true if this {@link GlobalDateTime} value represents an earlier time instant as the
   * value {@code other}
   */
  public boolean lessThan(GlobalDateTime other) {
    return this.compareTo(other) < 0;
  }


  public static boolean lessThan(GlobalDateTime left, GlobalDateTime right) {
    return left.compareTo(right) < 0;
  }

  /**
   * Returns the total milliseconds between the two {@link GlobalDateTime} values {@code a} and {@code b}.
   * The result is negative if {@code a} is later than {@code b}. 
   * 
   * @param a a {@link GlobalDateTime} value
   * @param b a second {@link GlobalDateTime} value
   * @return the total milliseconds between {@code a} and {@code b}
   */
  public static long millisBetween(GlobalDateTime a, GlobalDateTime b) {
    // Each side is its day number in milliseconds (86,400,000 per day) plus its time of day. The
    // offset is passed on to TimeNumber.getMillis.
    long s1 = DateNumber.fromFields(a.getMy_year(), a.getMy_month(), a.getMy_day()) * 86400000L +
      TimeNumber.getMillis(a.getMy_hour(), a.getMy_minute(), a.getMy_second(), a.getMy_nano(), a.getMy_offset()); 
    long s2 = DateNumber.fromFields(b.getMy_year(), b.getMy_month(), b.getMy_day()) * 86400000L +
      TimeNumber.getMillis(b.getMy_hour(), b.getMy_minute(), b.getMy_second(), b.getMy_nano(), b.getMy_offset()); 
    // Computed as b minus a, so the result is positive when b is later.
    return s2-s1;
  }

  /**
   * Returns the difference between this {@link GlobalDateTime} and the value {@code other} in days.
   * 
   * @param other the {@link GlobalDateTime} value to be subtracted
   * @return the difference between this {@link GlobalDateTime} and the value {@code other} in days
   */
  public double minus(GlobalDateTime other) {
    // Both sides are brought to offset 0 before their fields are subtracted. A normalized value
    // has offset 0, so each recursive call reaches the field arithmetic below.
    if (getMy_offset() != 0) {
      GlobalDateTime t1 = normalize();
      return t1.minus(other.getMy_offset() != 0 ? other.normalize() : other);
    }
    if (other.getMy_offset() != 0)
      return minus(other.normalize());

    // Both offsets are 0 at this point. The values are whole seconds counted from the day-number
    // origin; nanos are handled separately.
    long s1 = DateNumber.fromFields(getMy_year(), getMy_month(), getMy_day()) * 86400L + TimeNumber.getSeconds(getMy_hour(), getMy_minute(), getMy_second(), getMy_offset());
    long s2 = DateNumber.fromFields(other.getMy_year(), other.getMy_month(), other.getMy_day()) * 86400L + TimeNumber.getSeconds(other.getMy_hour(), other.getMy_minute(), other.getMy_second(), other.getMy_offset());
    // Whole seconds become days by dividing by 86,400, and the nano difference by dividing by
    // 86,400,000,000,000. For example, 12 hours apart gives 0.5. The nano difference stays within
    // about ±10^9 and fits an int.
    return ((double)(s1 - s2)) / 86400.0 + ((double)(getMy_nano() - other.getMy_nano())) / 86400000000000.0;
  }

  /**
   * Returns a {@link GlobalDateTime} value with a UTC offset of 0 representing the same time as this {@link GlobalDateTime} value.
   * 
   * @return a {@link GlobalDateTime} value with a UTC offset of 0 representing the same time as this {@link GlobalDateTime} value.
   */
  public GlobalDateTime normalize() {
    // A value already at offset 0 is returned as this same object, not a copy.
    GlobalDateTime t2 = this;
    if (getMy_offset() != 0) {
      // Subtracting the offset gives UTC. For example, 10:00+02:00 becomes 08:00, and 10:00-05:30
      // becomes 15:30.
      GlobalDateTime t1 = this.plusMinutes(-((long)getMy_offset()));
      // plusMinutes keeps the old offset, so the result is rebuilt with offset 0.
      t2 = of(t1.getMy_year(), t1.getMy_month(), t1.getMy_day(), t1.getMy_hour(), t1.getMy_minute(), t1.getMy_second(), t1.getMy_nano(), 0);
    }
    return t2;
  }

  /**
   * other must not be null, since compareTo reads its fields.
   */
  public boolean notEqual(GlobalDateTime other) {
    return this.compareTo(other) != 0;
  }


  public static boolean notEqual(GlobalDateTime left, GlobalDateTime right) {
    // Same null rules as equal(), with the result inverted.
    return left != null && right != null ? left.compareTo(right) != 0 : (left == null) != (right == null);
  }

  /**
   * Returns a {@link GlobalDateTime} value with the current system time as date and time value and 
   * zero as UTC offset.
   * 
   * @return a {@link GlobalDateTime} value with the current system time as date and time value and
   * zero as UTC offset
   */
  public static GlobalDateTime now() {
    // The result is in UTC with offset 0, as built by ofMillis.
    return GlobalDateTime.ofMillis(System.currentTimeMillis());
  }

  /**
   * Returns a {@link GlobalDateTime} value built from the date and time fragments and the UTC offset.
   * 
   * @param year the year field of the date
   * @param month the month field of the date
   * @param day the day field of the date
   * @param hour the hour field of the time
   * @param minute the minute field of the time
   * @param second the second field of the time
   * @param nano the nanos field of the time
   * @param offset the UTC offset of the {@link GlobalDateTime} value
   * @return a {@link GlobalDateTime} value built from the date and time fragments and the UTC offset
   */
  public static GlobalDateTime of(int year, int month, int day, int hour, int minute, int second, int nano, int offset) {
    // Every instance is built here, so these checks are the invariants of all fields. Minute and
    // second accept 60 here, while parse() accepts at most 59. The offset is limited to ±14 hours,
    // which is 840 minutes.
    Assert.isTrue(year >= -999999999 && year <= 999999999, "CalendarTypes.xs:1767:9");
    Assert.isTrue(month >= 1 && month <= 12, "CalendarTypes.xs:1768:9");
    Assert.isTrue(day >= 1 && day <= DateNumber.daysInMonth(year, month), "CalendarTypes.xs:1769:9");
    Assert.isTrue(hour >= 0 && hour <= 23, "CalendarTypes.xs:1770:9");
    Assert.isTrue(minute >= 0 && minute <= 60, "CalendarTypes.xs:1771:9");
    Assert.isTrue(second >= 0 && second <= 60, "CalendarTypes.xs:1772:9");
    Assert.isTrue(nano >= 0 && nano <= 999999999, "CalendarTypes.xs:1773:9");
    Assert.isTrue(offset >= -14*60 && offset <= 14*60, "CalendarTypes.xs:1774:9");
    
    // The narrowing casts keep the values, since the ranges asserted above fit byte and short.
    // Note that create() takes its arguments in a different order than of().
    return create(year, (byte)second, (short)offset, (byte)month, (byte)day, (byte)hour, (byte)minute, nano);
  }
  


  /**
   * Returns a {@link GlobalDateTime} value parsed from the string {@code text}. The value
   * must be given in the format yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnn U, where yyyy is year, MM is month,
   * dd is day, HH is hour, mm is minute, ss is second and nnnnnnnnn is the fraction 
   * of the second defined as nano seconds. U is a UTC offset. The fraction of seconds part can be omitted.
   * <br/>Format yyyy-MM-dd'T'HH:mm:ss[.{S}]U.
   * <br/>U: (+|-)HH:mm or Z. 
   * <br/>Example 2012-12-25T12:00:00.000000000Z
   * 
   * @param text a {@link GlobalDateTime} value in ISO format yyyy-MM-dd'T'HH:mm:ss[.{S}]U
   * @return a value built from the string {@code text}
   */
  public static GlobalDateTime parse(String text) {
    DateTimeParser dtp = DateTimeParser.getInstance("GlobalDateTime", text);
    
    // A leading '-' makes the year negative. The digits themselves are read unsigned.
    int minus_year = dtp.lookingAt('-') ? -1 : 1;
    // The year has 4 to 9 digits, matching the ±999,999,999 range that of() accepts.
    int parse_year = minus_year * dtp.nextNumber(4, 9, 0, 999999999);
    dtp.assertNext('-');
    int parse_month = dtp.nextNumber(2, 2, 1, 12);
    dtp.assertNext('-');
    // The upper bound for the day depends on the year and month just read, so those two must be
    // parsed first.
    int parse_day = dtp.nextNumber(2, 2, 1, DateNumber.daysInMonth(parse_year, parse_month));
    dtp.assertNext('T');
    int parse_hour = dtp.nextNumber(2, 2, 0, 23);
    dtp.assertNext(':');
    int parse_minute = dtp.nextNumber(2, 2, 0, 59);
    dtp.assertNext(':');
    int parse_second = dtp.nextNumber(2, 2, 0, 59);
    int parse_nano = 0;
    // The fraction is optional. Without it, nanos are 0.
    if (dtp.lookingAt('.'))
      parse_nano = dtp.nextNumberN();
    int parse_offset = 0;
    // 'Z' means offset 0. Otherwise a sign followed by HH:mm is required.
    if (!dtp.lookingAt('Z')) {
      int offset_sign;
      if (dtp.lookingAt('-')) {
        offset_sign = -1;
      }
      else {
        dtp.assertNext('+');
        offset_sign = 1;
      }
      int offset_hour = dtp.nextNumber(2, 2, 0, 14);
      dtp.assertNext(':');
      // At 14 hours only :00 is accepted, which keeps the offset within the ±840 minutes that of()
      // allows.
      int offset_minute = dtp.nextNumber(2, 2, 0, offset_hour == 14 ? 0 : 59);
      // For example, "-05:30" gives -330 minutes.
      parse_offset = offset_sign * (offset_hour * 60 + offset_minute);
    }
    dtp.assertDone();
    
    // of() checks all values again, including the offset range.
    return GlobalDateTime.of(parse_year, parse_month, parse_day, parse_hour, parse_minute, parse_second, parse_nano, parse_offset);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the day field incremented by the number of days {@code days}.
   * 
   * @param days the number of days to be added to the day field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the day field incremented by the number of days {@code days} 
   */
  public GlobalDateTime plusDays(int days) {
    // Zero days returns this same object.
    GlobalDateTime time = this;
    if (days != 0) {
      long g = DateNumber.fromFields(getMy_year(), getMy_month(), getMy_day());    
      // Only the date moves. Time of day and offset stay unchanged, so no offset handling is
      // needed.
      LocalDate d = DateNumber.toLocalDate(days + g);
      time = of(d.getYear(), d.getMonth(), d.getDay(), getMy_hour(), getMy_minute(), getMy_second(), getMy_nano(), getMy_offset());
    }
    return time;
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the hour field incremented by the number of hours {@code totalHours}.
   * 
   * @param totalHours the number of hours to be added to the hour field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the hour field incremented by the number of hours {@code totalHours} 
   */
  public GlobalDateTime plusHours(long totalHours) {
    // Splitting into whole days and a remainder keeps the nano product small. The remainder is
    // below 24 hours in magnitude and has the sign of totalHours, since Java division truncates
    // toward zero. For example, -25 hours gives days = -1 and hours = -1.
    int days = (int)(totalHours / 24);
    long hours = totalHours - 24 * days;
    return plusDays(days).plusNanos(3600000000000L * hours);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the microsecond field incremented by the number of micros {@code totalMicros}.
   * 
   * @param totalMicros the number of micros to be added to the micros field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the micro second field incremented by the number of micros {@code totalMicros} 
   */
  public GlobalDateTime plusMicros(long totalMicros) {
    // Same split as in plusHours, with 86,400,000,000 micros per day.
    int days = (int)(totalMicros / 86400000000L);
    long micros = totalMicros - 86400000000L * days;
    return plusDays(days).plusNanos(1000L * micros);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the millisecond field incremented by the number of millis {@code totalMillis}.
   * 
   * @param totalMillis the number of millis to be added to the millis field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the milli second field incremented by the number of millis {@code totalMillis} 
   */
  public GlobalDateTime plusMillis(long totalMillis) {
    // Same split as in plusHours, with 86,400,000 millis per day.
    int days = (int)(totalMillis / 86400000L);
    long millis = totalMillis - 86400000L * days;
    return plusDays(days).plusNanos(1000000L * millis);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the minute field incremented by the number of minutes {@code totalMinutes}.
   * 
   * @param totalMinutes the number of minutes to be added to the minutes field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the minute field incremented by the number of minutes {@code totalMinutes} 
   */
  public GlobalDateTime plusMinutes(long totalMinutes) {
    // Same split as in plusHours, with 1440 minutes per day.
    int days = (int)(totalMinutes / 1440);
    long minutes = totalMinutes - 1440L * days;
    return plusDays(days).plusNanos(60000000000L * minutes);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the month field incremented by the number of months {@code months}.
   * 
   * @param months the number of months to be added to the month field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the month field incremented by the number of months {@code months} 
   */
  public GlobalDateTime plusMonths(int months) {
    GlobalDateTime time = this;
    if (months != 0) {
      int m = months, newYear, newMonth;
      // The magnitude is used so that / and % work on non-negative numbers, and a month below 1
      // borrows a year. For example, month 3 minus 5 months gives -2, so the year drops by one and
      // the month becomes 10.
      if (m < 0) {
        m = -m;
        newYear = getMy_year() - m / 12;
        newMonth = getMy_month() - m % 12;
        if (newMonth < 1) {
          newYear--;
          newMonth += 12;
        }
      }
      else {
        newYear = getMy_year() + m / 12;
        newMonth = getMy_month() + m % 12;
        // A month above 12 carries into the next year. For example, month 11 plus 3 gives 14, so
        // the result is month 2 of the following year.
        if (newMonth > 12) {
          newYear++;
          newMonth -= 12;
        }
      }
      // The day is clamped to the length of the new month, so January 31 plus one month gives the
      // last day of February.
      int newDay = IntMath.min(getMy_day(), DateNumber.daysInMonth(newYear, newMonth));
      time = of(newYear, newMonth, newDay, getMy_hour(), getMy_minute(), getMy_second(), getMy_nano(), getMy_offset());
    }
    return time;
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the nano second field incremented by the number of nanos {@code nanos}.
   * 
   * @param nanos the number of nanos to be added to the nano second field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the nano second field incremented by the number of nanos {@code nanos} 
   */
  public GlobalDateTime plusNanos(long nanos) {
    GlobalDateTime t2 = this;
    if (nanos != 0) {
      // This is the time of day in nanos plus the delta. The result may be negative or longer than
      // a day; below it is split into whole days and a time of day.
      long n = TimeNumber.fromFields(getMy_hour(), getMy_minute(), getMy_second(), getMy_nano() + nanos, 0);
  
      int days;
      // Negative totals are floored to the previous day. For example, n = -1 gives days = -1 and a
      // time one nanosecond before midnight.
      if (n < 0) {
        n = -n;
        days = -1 - (int)((n - 1) / 86400000000000L);
        n = 86400000000000L - 1 - (n - 1) % 86400000000000L;
      }
      else {
        // For example, 23:00 plus 2 hours gives 25 hours, so days = 1 and the time is 01:00.
        days = (int)(n / 86400000000000L);
        n %= 86400000000000L;
      }
      
      long g = DateNumber.fromFields(getMy_year(), getMy_month(), getMy_day()) + days;    
      LocalDate d = DateNumber.toLocalDate(g);
      LocalTime t = TimeNumber.toLocalTime(n);

      // The offset is kept; only the date and time fields move.
      t2 = of(d.getYear(), d.getMonth(), d.getDay(), t.getHour(), t.getMinute(), t.getSecond(), t.getNano(), getMy_offset());
    }
    return t2;
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the second field incremented by the number of seconds {@code totalSeconds}.
   * 
   * @param totalSeconds the number of seconds to be added to the second field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the second field incremented by the number of seconds {@code totalSeconds} 
   */
  public GlobalDateTime plusSeconds(long totalSeconds) {
    int days = (int)(totalSeconds / 86400L);
    // Same split as in plusHours, with 86,400 seconds per day.
    long seconds = totalSeconds - days * 86400L;
    return plusDays(days).plusNanos(1000000000L * seconds);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the week incremented by the number of weeks {@code weeks}.
   * 
   * @param weeks the number of weeks to be added to the week field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the week incremented by the number of weeks {@code weeks} 
   */
  public GlobalDateTime plusWeeks(int weeks) {
    return plusDays(weeks * 7);
  }

  /**
   * Returns a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the year field incremented by the number of years {@code years}.
   * 
   * @param years the number of years to be added to the year field
   * @return a {@link GlobalDateTime} object with the same date and time value as this {@link GlobalDateTime}
   * but the year field incremented by the number of years {@code years} 
   */
  public GlobalDateTime plusYears(int years) {
    GlobalDateTime time = this;
    if (years != 0) {
      int newYear = getMy_year() + years;
      byte newMonth = getMy_month();
      // The day is clamped, so February 29 plus one year gives the last day of February in the new
      // year.
      int newDay = IntMath.min(getMy_day(), DateNumber.daysInMonth(newYear, newMonth));
      time = of(newYear, newMonth, newDay, getMy_hour(), getMy_minute(), getMy_second(), getMy_nano(), getMy_offset());
    }
    return time;
  }

  /**
   * The private setters are called only from create(), so a value never changes after
   * construction.
   */
  private void setMy_day(byte value) {
    my_day = value;
  }

  private void setMy_hour(byte value) {
    my_hour = value;
  }

  private void setMy_minute(byte value) {
    my_minute = value;
  }

  private void setMy_month(byte value) {
    my_month = value;
  }

  private void setMy_nano(int value) {
    my_nano = value;
  }

  private void setMy_offset(short value) {
    my_offset = value;
  }

  private void setMy_second(byte value) {
    my_second = value;
  }

  private void setMy_year(int value) {
    my_year = value;
  }

  @Override
  public String toJSON() {
    return StringFunction.toJSON(toString());
  }

  /**
   * Returns a {@link LocalDateTime} object with the same date and time value as this {@link GlobalDateTime} 
   * value without any further time zone offset information.
   * 
   * @return a {@link LocalDateTime} object with the same date and time value as this {@link GlobalDateTime} 
   * value without any further time zone offset information
   */
  public LocalDateTime toLocal() {
    return LocalDateTime.of(getMy_year(), getMy_month(), getMy_day(), getMy_hour(), getMy_minute(), getMy_second(), getMy_nano());
  }


  /**
   * Returns a string representation of this {@link GlobalDateTime} value in the 
   * form yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnnZ.
   * 
   * @return a string representation of this {@link GlobalDateTime} value in the 
   * form yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnnZ
   */
  @Override  public String toString() {
    // The buffer is sized from the text lengths of the nano part and the offset.
    CharBuffer b = new CharBuffer(DateTimeFormat.nanoLength(getMy_nano()) + 18 + DateTimeFormat.zoneLength(getMy_offset()));
    DateTimeFormat.dateAppend(b, getMy_year(), getMy_month(), getMy_day());
    b.add('T');
    DateTimeFormat.timeAppend(b, getMy_hour(), getMy_minute(), getMy_second(), getMy_nano());
    DateTimeFormat.zoneAppend(b, getMy_offset());
    return b.toString();
  }
  
  

  /**
   * The fields hold the values exactly as given to of(). They are local to my_offset and are not
   * normalized to UTC.
   */
  private int my_year;

  private byte my_second;

  private short my_offset;

  private byte my_month;

  private byte my_day;

  private byte my_hour;

  private byte my_minute;

  private int my_nano;

  /**
   * Performs no range checks. of() is its only caller and checks every value first. The argument
   * order differs from of().
   */
  private static GlobalDateTime create(int year, byte second, short offset, byte month, byte day, byte hour, byte minute, int nano) {
    GlobalDateTime result = new GlobalDateTime();
    result.setMy_year(year);
    result.setMy_second(second);
    result.setMy_offset(offset);
    result.setMy_month(month);
    result.setMy_day(day);
    result.setMy_hour(hour);
    result.setMy_minute(minute);
    result.setMy_nano(nano);
    return result;
  }
}
