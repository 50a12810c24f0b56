package com.sap.smd.jdsr.statistics;

/**
 * The passport description. The passport carries the trace flag, component
 * names, user, action, transaction and connection data of a call and an
 * optional list of variable items.
 */
public interface DsrIPassport {
  /**
   * Trace level bits that can be combined in the trace flag; 0x0080 is not used here.
   */
  public final int sapTraceLevel_Sql        = 0x0001; 
  public final int sapTraceLevel_Buffer     = 0x0002; 
  public final int sapTraceLevel_Enqueu     = 0x0004; 
  public final int sapTraceLevel_Rfc        = 0x0008; 
  public final int sapTraceLevel_Permission = 0x0010; 
  public final int sapTraceLevel_Free       = 0x0020; 
  public final int sapTraceLevel_cFunction  = 0x0040; 
  public final int sapTraceLevel_AbapCondens0 = 0x0100; 
  public final int sapTraceLevel_AbapCondens1 = 0x0200; 
 
  /**
   * The string ID of the component creating the passport.
   * 
   * @return the ID of the component.
   */
  public abstract String getCompName();

  /**
   * Sets the string ID of the component creating the passport.
   * 
   * @param str
     *          the ID of the component.
   * @return True if the name could be set successfully.
   */
  public abstract boolean setCompName(String str);

  /**
   * Sets the string ID of the component having created the passport before
   * this one.
   * 
   * @param str
     *          the ID of the previous component.
   * @return True if the name could be set successfully.
   */
  public abstract boolean setPrevCompName(String str);

  /**
   * Returns the string ID of the component having created the passport before
   * this one.
   * 
   * @return the ID of the previous component.
   */
  public abstract String getPrevCompName();

  /**
   * Returns the transaction ID.
   * 
   * @return the transId of the entry as string
   */
  public abstract String getTransId();

  /**
   * Sets the transaction ID. NOT the transaction ID of a DB
   * transaction!
   * 
   * @param str
     *          is the new transId
   * @return true if the transaction ID could be set successfully.
   */
  public abstract boolean setTransId(String str);

  /**
   * Returns the user ID.
   * 
   * @return the user ID string.
   */
  public abstract String getUserId();

  /**
   * Set the user ID under which the statistics entry should be
   * aggregated.
   * 
   * @param userId
     *          the user ID
   * @return true if the user ID could be set successfully.
   */
  public abstract boolean setUserId(String userId);

  /**
   * Returns the 3-character client.
   * 
   * @return the name of the client.
   */
  public abstract String getClientNumber();

  /**
   * Sets/Creates the action of an entry, the name
   * of the function or application for example.
   * 
   * @param string
     *          contains the new action.
   * @return true if the action could be set successfully.
   */
  public abstract boolean setAction(String string);

  /**
   * @return the action of an entry as string.
   */
  public abstract String getAction();

  /**
   * Returns the trace level of an entry.
   * 
   * @return the trace level.
   */
  public abstract int getTraceFlag();

  /**
   * The trace level of the entry to be set.
   * 
   * @param p_TraceFlag
     *          the new trace level.
   */
  public abstract void setTraceFlag(int p_TraceFlag);

  /**
   * Sets, tests and clears the SAT marker in the trace flag.
   */
  public abstract void addSATToTraceFlag();

  public abstract boolean isSATSetInTraceFlag();

  public abstract void removeSATFromFraceFlag();

  /**
   * Returns the service value.
   * 
   * @return the service value
   */
  public abstract int getService();

  /**
   * The service value of the entry to be set.
   * 
   * @param service
     *          the new service value.
   */
  public abstract void setService(int service);

  /**
   * Returns the actionType.
   * 
   * @return the actionType
   */
  public abstract int getActionType();

  /**
   * Sets the actionType
   * 
   * @param actionType
     *          the actionType to set
   */
  public abstract void setActionType(int actionType);

  public abstract byte[] getRootContextIdBytes();

  public abstract String getRootContextIdHex();

  public abstract byte[] getConnectionIdBytes();

  public abstract String getConnectionIdHex();

  public abstract int getSystemType();

  /**
   * Counter carried in 4 bytes of the encoded passport.
   */
  public abstract int getConnectionCounter();

  public abstract void setConnectionIdBytes(byte[] bytes);

  public abstract void setConnectionCounter(int i);

  /**
   * Returns the passport in its network byte form.
   */
  public abstract byte[] getNetPassport();

  /**
   * Fills this passport from network bytes; returns false if they do not decode.
   */
  public abstract boolean setByNetPassport(byte[] bytes);

  /**
   * Variable items appended to the passport, each identified by application id and key.
   */
  public abstract void addVarItemBytes(int p_applId, int p_applKey, byte[] p_value);

  public abstract void addVarItemGUID(int p_applId, int p_applKey, byte[] p_value);

  public abstract void addVarItemInteger(int p_applId, int p_applKey, int p_value);

  public abstract void addVarItemString(int p_applId, int p_applKey, String p_value);

  public abstract void clear();

  public abstract boolean isValid();

  /**
   * Takes over the data of another passport.
   */
  public abstract void setByPassport(DsrIPassport oldPassport);
}
