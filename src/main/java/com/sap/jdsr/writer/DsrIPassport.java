/*
 * Declares the operations a passport object offers. It reads and sets identity fields such as user
 * id, transaction id, component names and action. It copies state from another passport, a
 * certificate sub record or a byte array through the setBy methods, and returns a byte form
 * through getNetPassport. It also handles a connection counter and id, and adds variable items.
 * Interface fields are implicitly public static final and interface methods implicitly public
 * abstract, so every implementing class must supply each method.
 */
package com.sap.jdsr.writer;

import com.sap.jdsr.passport.DSRPassportApplVarPart;

/**
 * Interface for all classes providing the Passport infrastructure.
 */
public interface DsrIPassport {
  /**
   * Each trace level is a single bit: 0x01 to 0x40 are bits 0 to 6, 0x80 (bit 7) is skipped, and
   * 0x100 and 0x200 are bits 8 and 9. They combine with | into one int, for example 0x01 | 0x08 =
   * 0x09, and are tested with &.
   */
  static final int sapTraceLevel_Sql          = 0x01;
  static final int sapTraceLevel_Buffer       = 0x02;
  static final int sapTraceLevel_Enqueu       = 0x04;
  static final int sapTraceLevel_Rfc          = 0x08;
  static final int sapTraceLevel_Permission   = 0x10;
  static final int sapTraceLevel_Free         = 0x20;
  static final int sapTraceLevel_cFunction    = 0x40;
  static final int sapTraceLevel_AbapCondens0 = 0x100;
  static final int sapTraceLevel_AbapCondens1 = 0x200;

  boolean isValid();
  void clear();

  void setByPassport(DsrIPassport passport);
  void setByCert(DsrISubRecordCert subRecordCert);
  boolean setByNetPassport(byte[] netPassport);
  
  String getUserId();
  boolean setUserId(String userId);
  
  String getTransId();
  boolean setTransId(String transId);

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

  int getSystemType();
  String getClientNumber();
  byte[] getNetPassport();
  
  // connection id handling
  int getConnectionCounter();
  void setConnectionCounter(int counter);
  
  String getConnectionIdHex();
  byte[] getConnectionIdBytes();
  void setConnectionIdBytes(byte[] connectionId);

  DSRPassportApplVarPart getItem(int itemIdx, int fieldTypeId);
  DSRPassportApplVarPart[] getVarItems(); 
  
  void addVarItemString(int systemId, int applicationId, String str);
  void addVarItemInteger(int systemId, int applicationId, int addValue);
  void addVarItemBytes(int systemId, int applicationId, byte[] bytes);
  void addVarItemGUID(int systemId, int applicationId, byte[] GUID);
  
  /**
   * These system variants take exactly the same parameters as the addVarItem methods above, so the
   * two groups are told apart only by method name.
   */
  void addSystemVarItemString(int systemId, int applicationId, String str);
  void addSystemVarItemInteger(int systemId, int applicationId, int addValue);
  void addSystemVarItemBytes(int systemId, int applicationId, byte[] bytes);
  void addSystemVarItemGUID(int systemId, int applicationId, byte[] GUID);
  
  boolean isSATSetInTraceFlag();
  void removeSATFromFraceFlag();
  void addSATToTraceFlag();
  
  String getRootContextIdHex();
  byte[] getRootContextIdBytes();
  
  // sub passport handling:
  DsrISubRecordCert getSubRecordCert();
}
