/*
 * Declares a certificate sub record that shares DsrIPassport's user id, trace flag, service,
 * component, action and SAT operations. It has no transaction id, connection or variable items. It
 * can be set from a passport, another sub record or a byte array.
 */
package com.sap.jdsr.writer;

public interface DsrISubRecordCert {

  boolean isValid();

  void clear();

  void setByPassport(DsrIPassport passport);
  void setBySubRecordCert(DsrISubRecordCert subRecordCert);

  boolean setByNetPassport(byte[] netPassport);
  String getUserId();
  boolean setUserId(String userId);
  int getTraceFlag();
  void setTraceFlag(int traceFlag);
  int getService();
  void setService(int service);
  String getCompName();
  boolean setCompName(String compName);
  String getPrevCompName();
  boolean setPrevCompName(String prevCompName);
  int getActionType();
  void setActionType(int actionType);
  String getAction();
  boolean setAction(String action);
  boolean isSATSetInTraceFlag();
  void removeSATFromFraceFlag();
  void addSATToTraceFlag();
}
