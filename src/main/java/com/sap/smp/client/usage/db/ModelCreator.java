/*
 * Turns the current row of a query cursor into a model object by reading columns by index, not by
 * name. Each index assumes the cursor returns every column of its table in the order
 * DatabaseHelper declares them.
 */
package com.sap.smp.client.usage.db;

import android.database.Cursor;

import com.sap.smp.client.usage.model.DeviceInfo;
import com.sap.smp.client.usage.model.Record;
import com.sap.smp.client.usage.model.Report;
import com.sap.smp.client.usage.model.UserSession;

import java.util.Date;

class ModelCreator {

  public static UserSession createUserSession(Cursor cursor) {
    UserSession userSession = new UserSession();
    // Index 0 (sessionId) and index 3 (duration) are not copied into the model.
    userSession.setIsCurrent(cursor.getLong(1));
    userSession.setStart(new Date(cursor.getLong(2)));
    // Index 4 is sessionUUId, the text id, not the autoincrement sessionId.
    userSession.setUserSessionId(cursor.getString(4));
    return userSession;
  }

  public static DeviceInfo createDeviceInfo(Cursor cursor) {
    DeviceInfo devInfo = new DeviceInfo();
    // Index 0, the deviceinfoid, is skipped, so the model holds no database id.
    devInfo.setApplication(cursor.getString(1));
    devInfo.setApplicationVersion(cursor.getString(2));
    devInfo.setModel(cursor.getString(3));
    devInfo.setVersion(cursor.getString(4));
    return devInfo;
  }

  public static Record createRecord(Cursor cursor) {
    Record record = new Record();
    record.setInfo(cursor.getString(0));
    record.setKey(cursor.getString(1));
    record.setTimestamp(cursor.getLong(2));
    record.setType(cursor.getString(3));
    // If the report column is NULL, getLong typically returns 0, so 0 stands for no report.
    record.setReportId(cursor.getLong(4));
    record.setUserSession(cursor.getString(5));
    record.setRecordId(cursor.getLong(6));
    record.setRecordUUId(cursor.getString(7));
    return record;
  }

  public static Report createReport(Cursor cursor) {
    Report report = new Report();
    report.setReportID(cursor.getLong(0));
    report.setIsCurrent(cursor.getLong(1));
    report.setType(cursor.getString(2));
    report.setLastModified(cursor.getLong(3));
    report.setDeviceInfoID(cursor.getLong(4));
    report.setReportUUId(cursor.getString(5));
  	return report;
  }
}
