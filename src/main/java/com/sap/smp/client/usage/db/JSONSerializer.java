package com.sap.smp.client.usage.db;

import com.sap.smp.client.usage.Timer;
import com.sap.smp.client.usage.model.DeviceInfo;
import com.sap.smp.client.usage.model.Record;
import com.sap.smp.client.usage.model.Report;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

class JSONSerializer {

  public static String formatDate(Date date) {		

    // Z yields an offset like +0200; the override inserts a colon before the last two characters,
    // giving +02:00. A new formatter is built per call.
    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ") {
			// Output format does not follow ECMA-262 format, so insert missing colon
			@Override
			public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
				StringBuffer dateStr = super.format(date, toAppendTo, pos);
				return dateStr.insert(dateStr.length() - 2, ":");
			}
		};
		return formater.format(date);
	}

  public static String serializeTimer(Timer timer) {
    // Duration is a double, so it is written as e.g. 250.0.
    return "{" + "\"start\":\"" + formatDate(timer.getStart()) +
						"\"" + "," + "\"duration\":" +
            timer.getDuration() + "}";
  }

  /**
   * Converts a Record to a JSON string
   *
   * @param record - a record object.
   * @return - record as a string
   */
  public static String serializeRecord(Record record) {
    StringBuilder sb = new StringBuilder();
    sb.append('{')
            .append("\"recordID\":\"").append(record.getRecordUUId()).append('"')
            .append(',')
            .append("\"type\":\"").append(record.getType()).append('"')
            .append(',')
            .append("\"key\":\"").append(record.getKey()).append('"');
    //handle info
    sb.append(',')
            .append("\"info\":");
    // The info string is inserted as raw JSON, not quoted or escaped, so it must already be a
    // valid JSON object.
    if (record.getInfo().isEmpty()) {
      sb.append("{}");
    } else {
      sb.append(record.getInfo());
    }

    if (record.getUserSession() != null) {
      sb.append(',')
              .append("\"userSessionId\":\"").append(record.getUserSession()).append('"');
    }

    //timestamp
    sb.append(',')
            .append("\"timestamp\":\"")
            .append(formatDate(new Date(record.getTimestamp()))).append('"')
            .append('}');
    return sb.toString();
  }

  /**
   * Converts DeviceInfo object to a string.
   *
   * @param deviceInfo - an object with information related to the device (app name/version,
   *                   phone model etc).
   * @return - DeviceInfo object in string format.
   */
  public static String serializeDeviceInfo(DeviceInfo deviceInfo) {
    return "{" +
            "\"Platform\":" + "\"" + deviceInfo.getPlatform() + "\"" + "," +
            "\"Version\":" + "\"" + deviceInfo.getVersion() + "\"" + "," +
            "\"Model\":" + "\"" + deviceInfo.getModel() + "\"" + "," +
            "\"Application\":" + "\"" + deviceInfo.getApplication() + "\"" + "," +
            "\"AppVersion\":" + "\"" + deviceInfo.getApplicationVersion() + "\"" + "}";
  }

  /**
   * Converts Report object to a string.
   *
   * @param report - report object
   * @return - report as a format string with placeholders for info and records
   */
  public static String serializeReport(Report report) {
    // The two %s placeholders are filled later with info and records, so any '%' in the report
    // UUID or type would break String.format.
    return "{" +
            "\"reportID\"" + ":" + "\"" + report.getReportUUId() + "\"" + "," +
            "\"type\"" + ":" + "\"" + report.getType() + "\"" + "," +
            "\"info\"" + ":" + " %s" + "," +
            "\"records\"" + ":" + " %s" + "}";
  }

  /**
   * Converts an info map to a string
   *
   * @param info - an info map
   * @return - info as a string
   */
  public static String serializeInfo(Map<String, String> info) {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    int i = 0;

    for (String key : info.keySet()) {
      i++;
      sb.append("\"" + key + "\":\"" + escapeSpecialCharachters(info.get(key)) + "\"");
      // No comma after the last entry; an empty map yields {}.
      if (i != info.keySet().size()) {
        sb.append(",");
      }
    }
    sb.append("}");
    return sb.toString();
  }


  /**
   * In order to create a valid JSON string escaping is necessary
   */
  private static String escapeSpecialCharachters(String payload) {
    // Backslash must come first, or the backslashes added for the other characters would be
    // doubled. Keys are not escaped and a null value throws.
    List<String> specialCharacters = Arrays.asList("\\", "\b", "\f", "\n", "\r", "\t", "\"");
    List<String> escapedCharacters = Arrays.asList("\\\\", "\\b", "\\f", "\\n", "\\r", "\\t", "\\\"");

    for (int i = 0; i < specialCharacters.size(); i++) {
      payload = payload.replace(specialCharacters.get(i), escapedCharacters.get(i));
    }

    return payload;
  }
}
