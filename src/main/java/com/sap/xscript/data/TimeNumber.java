package com.sap.xscript.data;

//- ABOUT THIS CLASS -----------------------------------------------------------
/*
 * Convenience definition of constants and conversion methods involving time
 * values and components of time (time-of-day).
 */

//- IMPLEMENTATION -------------------------------------------------------------

/*
 * Abstract base class that provides a convenient, centralized definition of
 * constants and conversions related to time values and components of time
 * (time-of-day).
 */
abstract class TimeNumber
{
  /**
   * The double constants allow floating-point division without casting the long constants.
   */
  public static final double DOUBLE_NANOS_PER_DAY     = 8.64E13;
  public static final double DOUBLE_SECONDS_PER_DAY   = 86400.0;

  public static final int HOURS_PER_DAY               = 24;

  public static final long MICROS_PER_DAY             = 86400000000L;
  public static final long MILLIS_PER_DAY             = 86400000L;

  public static final long NANOS_PER_DAY              = 86400000000000L;
  public static final long NANOS_PER_HOUR             = 3600000000000L;
  public static final long NANOS_PER_MINUTE           = 60000000000L;
  public static final long NANOS_PER_SECOND           = 1000000000L;

  public static final long MINUTES_PER_DAY            = 1440L;
  public static final long SECONDS_PER_DAY            = 86400L;

  //- METHODS --- (PUBLIC STATIC) --------------------------------------------------

  public static long fromFields(int hour, int minute, int second, long nano, int utcOffset)
  {
    // The result is nanoseconds since midnight. For example, 01:00:00 with nano 5 and offset 0
    // gives 3600000000005.
    return (getSeconds(hour, minute, second, utcOffset) * NANOS_PER_SECOND) + nano;
  }

  public static int getMillis(int hour, int minute, int second, int nano, int utcOffset)
  {
    // utcOffset is counted in minutes and added to the minute field. The int result overflows only
    // far beyond one day, since 24 hours is 86400000 ms.
    return ((hour * 3600000) + ((minute + utcOffset) * 60000) + (second * 1000)) + (nano / 1000000);
  }

  public static int getSeconds(int hour, int minute, int second, int utcOffset)
  {
    // The result is not reduced modulo a day, so an offset can push it below 0 or to 86400 or
    // above.
    return ((hour * 3600) + ((minute + utcOffset) * 60)) + second;
  }

  public static LocalTime toLocalTime(long nanos)
  {
    long value = nanos;

    // Fields are peeled off from smallest to largest, so each remainder is taken before dividing.
    // For example, 3723000000004 gives 01:02:03.000000004.
    int nanoFraction = (int) (value % NANOS_PER_SECOND);
    value /= NANOS_PER_SECOND;

    int secondFraction = (int) (value % 60);
    value /= 60;

    int minuteFraction = (int) (value % 60);
    value /= 60;

    // LocalTime.of rejects an hour outside 0..23, so nanos must be in the range 0 up to one day
    // and non-negative.
    int hourFraction = (int) value;

    return LocalTime.of(hourFraction, minuteFraction, secondFraction, nanoFraction);
  }
}

//- END OF FILE ----------------------------------------------------------------
