/*
 * Converts between calendar dates and a running day count, so that date sums and weekday
 * arithmetic become plain integer operations. fromFields maps a year, month and day to the count
 * and toLocalDate inverts it. Both split the count into 400-year eras of DAYS_PER_ERA days and
 * work inside one era with non-negative numbers.
 */
package com.sap.xscript.data;

/*
 * Day numbers of the proleptic Gregorian calendar. Day 0 is 0000-03-01, a Wednesday, so
 * (dayNumber + 2) % 7 + 1 gives Monday = 1 to Sunday = 7 from that date on. Counting from March
 * puts February, with its leap day, at the end of the counted year.
 */
abstract class DateNumber
{
  private static final long DAYS_PER_ERA = 146097L; // 400 years

  public static int daysInMonth(int year, int month)
  {
    switch (month)
    {
      case 2:
        boolean leap = (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0);
        return leap ? 29 : 28;
      case 4: case 6: case 9: case 11:
        return 30;
      default:
        return 31;
    }
  }

  public static long fromFields(int year, int month, int day)
  {
    // January and February count as months 10 and 11 of the year before.
    long y = (month <= 2) ? (long)year - 1 : year;
    long era = Math.floorDiv(y, 400L);
    long yearOfEra = y - era * 400;
    // Maps March to February onto 0 to 11 and gives the day within the March-based year. For
    // 2000-01-01: y = 1999, era 4, yearOfEra 399, index 10, (1530 + 2) / 5 = 306, dayOfEra 145635
    // + 99 - 3 + 306 = 146037, result 4 * 146097 + 146037 = 730425.
    long dayOfYear = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
    long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
    return era * DAYS_PER_ERA + dayOfEra;
  }

  public static LocalDate toLocalDate(long dayNumber)
  {
    long era = Math.floorDiv(dayNumber, DAYS_PER_ERA);
    long dayOfEra = dayNumber - era * DAYS_PER_ERA;
    // Removes the leap days of the era before dividing by 365; 730425 gives era 4, dayOfEra 146037
    // and yearOfEra 399.
    long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
    long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
    long mp = (5 * dayOfYear + 2) / 153;
    int day = (int)(dayOfYear - (153 * mp + 2) / 5 + 1);
    int month = (int)(mp < 10 ? mp + 3 : mp - 9);
    // A month of 1 or 2 lies at the end of the March-based year, so it belongs to the next
    // calendar year: 399 + 1600 + 1 = 2000.
    long year = yearOfEra + era * 400 + (month <= 2 ? 1 : 0);
    return LocalDate.of((int)year, month, day);
  }
}
