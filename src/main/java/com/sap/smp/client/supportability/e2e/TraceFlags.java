package com.sap.smp.client.supportability.e2e;

/**
 * Defines the different possible values of the trace flags.
 */
public interface TraceFlags {
  /**
  * Indicates the request flow should not be traced. 
  */
  public static final int TrcLvl_NONE = -2147483648;

  /**
  * Indicates the lowest trace level.
  */
  public static final int TrcLvl_LOW = 0x0000;

  /**
  * Indicates the medium trace level.
  */
  public static final int TrcLvl_MEDIUM = 0x0a89;

  /**
  * Indicates the highest trace level.
  */
  public static final int TrcLvl_HIGH = 0x0d9f;

  /*
   * Flags for statistics collection purposes
   */
  /**
  * Indicates no messages are captured.
  */
  public static final int statisticsOnly = 0x0000;

  /**
  * Indicates SQL messages are covered by classic trace.
  */
  public static final int sapTraceLevel_Sql = 0x0001;

  /**
  * Indicates Buffer messages are covered by classic trace.
  */
  public static final int sapTraceLevel_Buffer = 0x0002;

  /**
  * Indicates Enqueue messages are covered by classic trace.
  */
  public static final int sapTraceLevel_Enqueu = 0x0004;

  /**
  * Indicates RFC messages are covered by classic trace.
  */
  public static final int sapTraceLevel_Rfc = 0x0008;

  /**
  * Indicates Permission check messages are covered by classic trace.
  */
  public static final int sapTraceLevel_Permission = 0x0010;

  
  /**
   * Indicates HTTP trace flag is set.
   */
  public static final int HTTP = 0x1000;

  /**
  * Indicates that "free" messages are covered by classic trace.
  */
  public static final int sapTraceLevel_Free = 0x0020;

  /**
  * Indicates that "cFunction" messages are covered by classic trace.
  */
  public static final int sapTraceLevel_cFunction = 0x0040;

  /**
   * Indicates that Automatic condensing level 0 messages are covered by classic trace.
   */
  public static final int sapTraceLevel_AbapCondens0 = 0x0100;

  /**
   * Indicates that Automatic condensing level 1 messages are covered by classic trace.
   */
  public static final int sapTraceLevel_AbapCondens1 = 0x0200;

  /**
  * Indicates the DSR ABAP Trace Flag is on.
  */
  public static final int DSR_ABAP_TRACE_FLAG = 0x0080;

  /*
   * DSR related trace flags
   */
  /**
  * Indicates the DSR SAT Trace Flag is on.
  */
  public static final int DSR_SAT_TRACE_FLAG = 0x0400;

  /**
  * Indicates the ESP Webservice flag is on.
  */
  public static final int ESP_WEBSERVICE_FLAG = 0x0800;

}
