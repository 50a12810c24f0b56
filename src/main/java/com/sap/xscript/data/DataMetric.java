/*
 * Keeps running statistics (call count, total, minimum and maximum of added values) for each
 * component and metric pair, and prints them as comma-separated rows. The named static factories
 * fix a unit through timeInstance, byteInstance, rowInstance or linkInstance and end in getMetric.
 * getMetric keys the shared statsMap_ by component and metric and creates an entry on first
 * request, so repeated requests return the same object. Callers feed samples through add, and
 * resetAll, writeAll and logAll walk the registered entries. Per-entry updates lock the entry
 * itself, while registry access locks the class object.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DebugConsole;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.ObjectFunction;

public class DataMetric
{
  /**
   * Number of add calls since creation or the last reset; the value 1 marks the first sample.
   */
  int my_calls_;

  String my_component_;

  /**
   * Largest value seen; meaningful only while my_calls_ is nonzero, because reset sets it to 0.
   */
  long my_maximum_;

  String my_metric_;

  /**
   * Smallest value seen; like the maximum, it is only meaningful once at least one sample was
   * added.
   */
  long my_minimum_;

  /**
   * Sum of all added values; as a long it wraps on overflow.
   */
  long my_total_;

  /**
   * Unit label fixed at creation: BYTE, LINK, ROW or MICROSECOND from the helpers here, or any
   * string given to getInstance.
   */
  String my_unit_;

  /**
   * Records one sample under the instance lock so the count, total and extremes change together.
   * Example: adding 5 then 3 to a fresh metric gives calls 2, total 8, minimum 3, maximum 5.
   */
  public void add(long value)
  {
    synchronized(this)
    {
      setMy_calls(getMy_calls() + 1);
      setMy_total(getMy_total() + value);

      // The first sample seeds both extremes; comparing against the 0 left by construction or
      // reset would keep 0 as the minimum of all-positive samples.
      if (getMy_calls() == 1)
      {
        setMy_minimum(value);
        setMy_maximum(value);
      }
      else
      {
        if (value < getMy_minimum())
        {
          setMy_minimum(value);
        }

        if (value > getMy_maximum())
        {
          setMy_maximum(value);
        }
      }
    }
  }

  /**
   * Returns the registered metric for component and metric with unit BYTE; an existing entry is
   * reused.
   */
  static DataMetric byteInstance(String component, String metric)
  {
    return getInstance(component, metric, "BYTE");
  }

  /**
   * Each named factory binds one fixed metric name, so calling it twice with the same component
   * yields the same object.
   */
  public static DataMetric createDatabaseTime(String component)
  {
    return timeInstance(component, "createDatabaseTime");
  }

  public static DataMetric createEntityTime(String component)
  {
    return timeInstance(component, "createEntityTime");
  }

  public static DataMetric createIndexTime(String component)
  {
    return timeInstance(component, "createIndexTime");
  }

  public static DataMetric createLinkTime(String component)
  {
    return timeInstance(component, "createLinkTime");
  }

  public static DataMetric createRegistrationTime(String component)
  {
    return timeInstance(component, "createRegistrationTime");
  }

  public static DataMetric createTableTime(String component)
  {
    return timeInstance(component, "createTableTime");
  }

  public static DataMetric deleteDatabaseTime(String component)
  {
    return timeInstance(component, "deleteDatabaseTime");
  }

  public static DataMetric deleteEntityTime(String component)
  {
    return timeInstance(component, "deleteEntityTime");
  }

  public static DataMetric deleteLinkTime(String component)
  {
    return timeInstance(component, "deleteLinkTime");
  }

  public static DataMetric deleteRegistrationTime(String component)
  {
    return timeInstance(component, "deleteRegistrationTime");
  }

  public static DataMetric downloadPhaseTime(String component)
  {
    return timeInstance(component, "downloadPhaseTime");
  }

  public static DataMetric executeQueryTime(String component)
  {
    return timeInstance(component, "executeQueryTime");
  }

  public static DataMetric fetchMetadataSize(String component)
  {
    return byteInstance(component, "fetchMetadataSize");
  }

  /**
   * The :gzip suffix forms a separate key, so compressed sizes are counted apart from plain
   * fetchMetadataSize.
   */
  public static DataMetric fetchMetadataSize_gzip(String component)
  {
    return byteInstance(component, "fetchMetadataSize:gzip");
  }

  public static DataMetric fetchMetadataTime(String component)
  {
    return timeInstance(component, "fetchMetadataTime");
  }

  public static DataMetric followedNextLink(String component)
  {
    return linkInstance(component, "followedNextLink");
  }

  public int getCalls()
  {
    return getMy_calls();
  }

  public String getComponent()
  {
    return getMy_component();
  }

  /**
   * Public entry point for any metric name and unit; the unit only takes effect when the key is
   * new.
   */
  public static DataMetric getInstance(String component, String metric, String unit)
  {
    return getMetric(component, metric, unit);
  }

  public long getMaximum()
  {
    return getMy_maximum();
  }

  /**
   * Looks up or creates under the class lock, so two threads asking for the same key cannot
   * register two objects. The key is component, colon, metric; ("sync", "uploadTime") gives
   * "sync:uploadTime". The unit is not part of the key, so a later request with another unit
   * returns the existing entry with its original unit.
   */
  static DataMetric getMetric(String component, String metric, String unit)
  {
    synchronized(DataMetric.class)
    {
      String dsKey = CharBuffer.append3(component, ":", metric);
      DataMetricMap map = getStatsMap();
      DataMetric ds = map.get(dsKey);
      if (ds == null)
      {
        DataMetric created = DataMetric._new1(component, metric, unit);
        map.set(dsKey, created);
        ds = created;
      }
      return ds;
    }
  }

  public String getMetric()
  {
    return getMy_metric();
  }

  public long getMinimum()
  {
    return getMy_minimum();
  }

  int getMy_calls()
  {
    return my_calls_;
  }

  String getMy_component()
  {
    return my_component_;
  }

  long getMy_maximum()
  {
    return my_maximum_;
  }

  String getMy_metric()
  {
    return my_metric_;
  }

  long getMy_minimum()
  {
    return my_minimum_;
  }

  long getMy_total()
  {
    return my_total_;
  }

  String getMy_unit()
  {
    return my_unit_;
  }

  /**
   * Registry shared by all static lookups, resets and reports.
   */
  static DataMetricMap getStatsMap()
  {
    return statsMap_;
  }

  public long getTotal()
  {
    return getMy_total();
  }

  public String getUnit()
  {
    return getMy_unit();
  }

  static DataMetric linkInstance(String component, String metric)
  {
    return getInstance(component, metric, "LINK");
  }

  public static DataMetric loadMetadataTime(String component)
  {
    return timeInstance(component, "loadMetadataTime");
  }

  /**
   * Builds the whole report with writeAll and sends it to DebugConsole as a single log call.
   */
  public static void logAll()
  {
    CharBuffer text = new CharBuffer();
    DataMetric.writeAll(text);
    DebugConsole.log(text.toString());
  }

  public static DataMetric offlineQueryTime(String component)
  {
    return timeInstance(component, "offlineQueryTime");
  }

  public static DataMetric offlineResultBytes(String component)
  {
    return byteInstance(component, "offlineResultBytes");
  }

  public static DataMetric offlineResultBytes_gzip(String component)
  {
    return byteInstance(component, "offlineResultBytes:gzip");
  }

  public static DataMetric offlineResultRows(String component)
  {
    return rowInstance(component, "offlineResultRows");
  }

  public static DataMetric onlineQueryTime(String component)
  {
    return timeInstance(component, "onlineQueryTime");
  }

  public static DataMetric onlineResultBytes(String component)
  {
    return byteInstance(component, "onlineResultBytes");
  }

  public static DataMetric onlineResultBytes_gzip(String component)
  {
    return byteInstance(component, "onlineResultBytes:gzip");
  }

  public static DataMetric onlineResultRows(String component)
  {
    return rowInstance(component, "onlineResultRows");
  }

  public static DataMetric parseMetadataTime(String component)
  {
    return timeInstance(component, "parseMetadataTime");
  }

  public static DataMetric queryResultBytes(String component)
  {
    return byteInstance(component, "queryResultBytes");
  }

  public static DataMetric queryResultBytes_gzip(String component)
  {
    return byteInstance(component, "queryResultBytes:gzip");
  }

  public static DataMetric queryResultRows(String component)
  {
    return rowInstance(component, "queryResultRows");
  }

  /**
   * Clears the counters but keeps component, metric and unit, so the object stays registered and
   * usable; the next add reseeds minimum and maximum.
   */
  public void reset()
  {
    synchronized(this)
    {
      setMy_calls(0);
      setMy_total(0);
      setMy_minimum(0);
      setMy_maximum(0);
    }
  }

  /**
   * Holds the class lock for the whole walk so no entry is registered mid-reset; each reset also
   * takes that entry's own lock.
   */
  public static void resetAll()
  {
    synchronized(DataMetric.class)
    {
      DataMetricMap map = getStatsMap();
      // values() fills a new list, so the loop walks a snapshot of the registry.
      DataMetricList ds_list = map.values();
      int ds_count = ds_list.length();
      for (int ds_index = 0; ds_index < ds_count; ds_index++)
      {
        DataMetric ds = ds_list.get(ds_index);
        ds.reset();
      }
    }
  }

  static DataMetric rowInstance(String component, String metric)
  {
    return getInstance(component, metric, "ROW");
  }

  void setMy_calls(int value)
  {
    my_calls_ = value;
  }

  void setMy_component(String value)
  {
    my_component_ = value;
  }

  void setMy_maximum(long value)
  {
    my_maximum_ = value;
  }

  void setMy_metric(String value)
  {
    my_metric_ = value;
  }

  void setMy_minimum(long value)
  {
    my_minimum_ = value;
  }

  void setMy_total(long value)
  {
    my_total_ = value;
  }

  void setMy_unit(String value)
  {
    my_unit_ = value;
  }

  /**
   * Replaces the registry; metrics obtained earlier are no longer reached by writeAll or resetAll
   * unless the new map holds them.
   */
  static void setStatsMap(DataMetricMap value)
  {
    statsMap_ = value;
  }

  /**
   * Time metrics are labelled MICROSECOND; add does no conversion, so callers must pass values
   * already in that unit.
   */
  static DataMetric timeInstance(String component, String metric)
  {
    return getInstance(component, metric, "MICROSECOND");
  }

  public static DataMetric updateEntityTime(String component)
  {
    return timeInstance(component, "updateEntityTime");
  }

  public static DataMetric updateLinkTime(String component)
  {
    return timeInstance(component, "updateLinkTime");
  }

  public static DataMetric updateRegistrationTime(String component)
  {
    return timeInstance(component, "updateRegistrationTime");
  }

  public static DataMetric uploadTime(String component)
  {
    return timeInstance(component, "uploadTime");
  }

  /**
   * Emits one row matching the writeAll header, and nothing for a metric with no calls. The
   * average is total divided by calls, formatted to two decimals; total 10 over 4 calls gives 2.5
   * shown with two decimals.
   */
  public void write(CharBuffer buffer)
  {
    synchronized(this)
    {
      if (getMy_calls() != 0)
      {
        buffer.append(getMy_component());
        buffer.append(",");
        buffer.append(getMy_metric());
        buffer.append(",");
        buffer.append(getMy_unit());
        buffer.append(",");
        buffer.append(IntFunction.toString(getMy_calls()));
        buffer.append(",");
        buffer.append(LongFunction.toString(getMy_total()));
        buffer.append(",");
        buffer.append(LongFunction.toString(getMy_minimum()));
        buffer.append(",");
        buffer.append(LongFunction.toString(getMy_maximum()));
        buffer.append(",");

        // average (two decimals)
        buffer.append((getMy_calls() == 0) ? "0" : DoubleFunction.toFixed((double)getMy_total() / getMy_calls(), 2));

        buffer.append("\n");
      }
    }
  }

  /**
   * Frames the rows with BEGIN and END lines that carry the same timestamp, taken once from
   * LocalDateTime.now, plus a header naming the eight columns. The class lock keeps the set of
   * entries fixed while writing, and each row also takes its entry's lock.
   */
  public static void writeAll(CharBuffer buffer)
  {
    synchronized(DataMetric.class)
    {
      String dtSuffix = CharBuffer.append2(" at ", ObjectFunction.toString(java.time.LocalDateTime.now()));
      buffer.append("----------------------------------------------------------------------\n");
      buffer.append(CharBuffer.append3("METRICS BEGIN", dtSuffix, "\n"));
      buffer.append("component,metric,unit,#calls,total,minimum,maximum,average\n");
      DataMetricMap map = getStatsMap();
      DataMetricList ds_list = map.values();
      int ds_count = ds_list.length();
      for (int ds_index = 0; ds_index < ds_count; ds_index++)
      {
        DataMetric ds = ds_list.get(ds_index);
        ds.write(buffer);
        buffer.append("\n");
      }
      buffer.append(CharBuffer.append3("METRICS END", dtSuffix, "\n"));
      buffer.append("----------------------------------------------------------------------\n");
    }
  }

  /**
   * Created at class initialisation, so lookups work before any setup call.
   */
  private static DataMetricMap statsMap_ = new DataMetricMap();

  /**
   * Sets only the identity fields; counters start at 0 from Java field defaults.
   */
  private static DataMetric _new1(String component, String metric, String unit)
  {
    DataMetric objectInstance = new DataMetric();
    objectInstance.setMy_component(component);
    objectInstance.setMy_metric(metric);
    objectInstance.setMy_unit(unit);
    return objectInstance;
  }
}
