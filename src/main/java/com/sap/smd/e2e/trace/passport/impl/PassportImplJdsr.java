/*
 * Wraps a DSRPassport so it can be used through the IPassport interface: each getter and setter
 * forwards to the wrapped passport, converting between IGuid objects and the bytes or hex text the
 * passport holds. The two update methods rewrite the connection fields together and tag the
 * previous system id with the connection counter. getEncoded serialises the passport, and print
 * with its helpers writes a readable dump of every field.
 */
package com.sap.smd.e2e.trace.passport.impl;

import com.sap.smd.e2e.trace.passport.DsrUtils;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.PrintStream;

/**
 * JDSR implementation of IPassport
 */
public class PassportImplJdsr implements IPassport
{
  /**
   * Every method reads and writes this passport; the constructor keeps the reference it is given,
   * so changes made here are visible to the code that passed it in.
   */
  protected DSRPassport delegate = null;
  /**
   * A null argument is stored as is, and every later call then fails with a NullPointerException.
   */
  public PassportImplJdsr(DSRPassport del)
  {
    delegate = del;
  }
  
  public PassportImplJdsr()
  {
    delegate = new DSRPassport();
  }
  
  @Override
  public String getEncoded() 
  {
    // EncodeDecode turns the passport into bytes, and ConvertHelper turns those bytes into a hex
    // string, so the caller gets text rather than a byte array.
    byte[] bytePp = EncodeDecode.encodeBytePassport(delegate);    
    String outPpString = ConvertHelper.byteArrayToHex(bytePp);
    return outPpString;
  }
  
  @Override
  public void update(String preSysId, IGuid connId, int connCounter)
  {
    // The previous system id gets only the counter suffix from mergeConnCntAndPreSysId, while the
    // full counter goes into its own field, so a counter of 1234 is kept whole there but appears
    // as "-234" on the id.
    delegate.setPrevSystemIdInternal(mergeConnCntAndPreSysId(preSysId,connCounter));                
    delegate.setConnectionIdBytesInternal(connId.getBytes());
    delegate.setConnectionCounterInternal(connCounter);        
  }
  
  @Override
  public void update(String preSystemId, int connectionCounter, long connectionId)
  {    
    String s = mergeConnCntAndPreSysId(preSystemId, connectionCounter);
    delegate.setPrevSystemIdInternal(s);
    delegate.setConnectionCounterInternal(connectionCounter);
    // Unlike the IGuid overload, the connection id here is the decimal text of the long, as bytes
    // in the platform default charset; for example, 42 becomes the bytes of "42".
    delegate.setConnectionIdBytesInternal(Long.toString(connectionId).getBytes());
  }

    /**
     * Appends the last 3 digits of the connection counter, zero-padded,
     * to the previous system id, separated by "-".
     * 
     * @param preSystemId
     * @param connectionCounter
     * @return the previous system id with the counter suffix
     */
  private String mergeConnCntAndPreSysId(String preSystemId, int connectionCounter) 
  {
    // only the last 3 digits of the counter are kept
    String sCtr = Integer.toString(Math.abs(connectionCounter) % 1000);
    // The capacity covers the id plus the dash and three digits; a null preSystemId throws a
    // NullPointerException here.
    StringBuffer sb = new StringBuffer(preSystemId.length() + 4);

    sb.append(preSystemId);
    sb.append("-");
    // Pads to three digits: for counter 7, sCtr is "7" and two zeros are taken, so id "ABC"
    // becomes "ABC-007"; for 1234 the remainder 234 needs no zeros. Integer.MIN_VALUE stays
    // negative under Math.abs and gives "-648", and the end index of -1 then throws
    // StringIndexOutOfBoundsException.
    sb.append("000".substring(0, 3-sCtr.length()));
    sb.append(sCtr);
    return sb.toString();            
  }
  
  public String getAction()
  {
    return delegate.getAction();
  }
  
  public int getActionType()
  {
    return delegate.getActionType();
  }
  
  public byte[] getBytes()
  {    
    return delegate.getNetPassport();
  }
  
  public String getClient()
  {
    return delegate.getClientNumber();
  }

  /**
   * Reads getCompName, while setComponentName writes through setSystemIdInternal; print labels
   * this value SystemId.
   */
  public String getComponentName()
  {
    return delegate.getCompName();
  }

  public int getComponentType()
  {
    return delegate.getSystemType();
  }

  public int getConnectionCounter()
  {
    return delegate.getConnectionCounter();
  }

  /**
   * Connection and root context ids are held as bytes, and GuidGenerator wraps them in a new IGuid
   * on each call.
   */
  public IGuid getConnectionId()
  {
    return GuidGenerator.getGuid(delegate.getConnectionIdBytes());
  }

  public String getPreviousComponentName()
  {
    return delegate.getPrevCompName();
  }

  public IGuid getRootContextId()
  {
    return GuidGenerator.getGuid(delegate.getRootContextIdBytes());
  }

  public int getService()
  {
    return delegate.getService();
  }

  public int getTraceFlag()
  {
    return delegate.getTraceFlag();
  }

  /**
   * Reads the text form that setTransactionId stores from getHex, not the byte form that print
   * also shows.
   */
  public IGuid getTransactionId()
  {
    return GuidGenerator.getGuid(delegate.getTransId());
  }

  public String getUserId()
  {
    return delegate.getUserId();
  }

  public void print(PrintStream pw)
  {
    System.out.println("Action: " + delegate.getAction());
    System.out.println("ActionType: " + delegate.getActionType());
    System.out.println("Client: " + delegate.getClientNumber());
    System.out.println("CompName: " + delegate.getCompName());
    System.out.println("ConnCounter: " + delegate.getConnectionCounter());    
    System.out.println("ConnId: " + delegate.getConnectionIdHex() + " " + hexDump(delegate.getConnectionIdBytes()));
    System.out.println("PrevCompName: " + delegate.getPrevCompName());
    System.out.println("RootContextId: " + delegate.getRootContextIdHex() + " " + hexDump(delegate.getRootContextIdBytes()));
    System.out.println("Service: " + delegate.getService());
    System.out.println("SystemType: " + delegate.getSystemType());
    System.out.println("TraceFlag: " + delegate.getTraceFlag() + " " + decodeTraceFlag(delegate.getTraceFlag()));
    System.out.println("TransId: " + delegate.getTransId() + " " +hexDump(delegate.getTransIdBytes()));
    System.out.println("UserId: " + delegate.getUserId());    
    System.out.println("PrevSystemId: " + getPreviousComponentName());
    System.out.println("SystemId: " + getComponentName());
    System.out.println("VarItemsCount: " + delegate.getVarItemsCount());
    System.out.println("VarItemsLength: " + delegate.getVarItemsLength());
  }
  
  /**
   * Writes the length in brackets, then each byte in hex separated by spaces and without zero
   * padding, so a byte value of 10 prints as "a", not "0a"; a null array gives the text "null".
   */
  private String hexDump(byte[] b)
  {
    String s;
    if (b == null)
    {
      s = "null";
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      sb.append('[').append(b.length).append("] ");
      for (int i=0; i<b.length; i++)
      {
        if (i!=0)
        {
          sb.append(' ');
        }
        int v = ConvertHelper.oneByte2Int(b, i);
        sb.append(Integer.toHexString(v));
      }
      s = sb.toString();
    }
    return s;
  }  
  
  
  public void setAction(String action)
  {
    delegate.setActionInternal(action);
  }

  public void setActionType(int actionType)
  {
    delegate.setActionTypeInternal(actionType);    
  }

  public void setClient(String client)
  {
    delegate.setClientBytesInternal(client.getBytes());
  }

  public void setComponentName(String componentName)
  {
    delegate.setSystemIdInternal(componentName);
  }

  public void setComponentType(int componentType)
  {
    delegate.setSystemTypeInternal(componentType);
  }

  public void setConnectionCounter(int connectionCounter)
  {
    delegate.setConnectionCounterInternal(connectionCounter);
  }

  /**
   * Setters that take an IGuid call getBytes or getHex on it first, so a null argument throws a
   * NullPointerException.
   */
  public void setConnectionId(IGuid connectionId)
  {
    delegate.setConnectionIdBytesInternal(connectionId.getBytes());
  }

  public void setPreviousComponentName(String prevCompName)
  {
    delegate.setPrevSystemIdInternal(prevCompName);
  }

  public void setRootContextId(IGuid rootContextId)
  {
    delegate.setRootContextIdBytesInternal(rootContextId.getBytes());
  }

  public void setService(int service)
  {
    delegate.setServiceTypeInternal(service);
  }

  public void setTraceFlag(int traceFlag)
  {
    delegate.setTraceFlagInternal(traceFlag);
  }

  public void setTransactionId(IGuid transId)
  {
    delegate.setTransIdInternal(transId.getHex());
  }

  public void setUserId(String userId)
  {
    delegate.setUserIdInternal(userId);
  }

  
  private static String formatVarItem(DSRPassportApplVarPart av)
  {
    return "AppVarItem: key=" + av.getKey() + " type=" + av.getType() + " str=" + av.getStrValue() +  " applid=" + av.getApplId() + " int=" + av.getIntValue();
  }
  
  /**
   * Builds the text in two parts. First comes each level name whose value equals the whole flag,
   * followed by "=". Then come the names of the set bits, with bit c giving TRACE_FLAG_NAMES[c]
   * and the names joined by "|". For flag 5, bits 0 and 2 give names[0]|names[2]. A flag that
   * matches nothing gives an empty string.
   */
  private static String decodeTraceFlag(int traceFlag)
  {
    String ret = "";
    int i=0;
    for (i=0; i<DsrUtils.TraceFlags.TRACE_LEVELS.length; i++)
    {
      if (traceFlag == DsrUtils.TraceFlags.TRACE_LEVELS[i])
      {
        ret += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";
      }
    }
    int j = 1; 
    int c = 0;
    boolean first = true;
    // j is the single-bit mask for name c and doubles on each pass, so only as many low bits are
    // checked as there are flag names.
    while (c < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length)
    {
      if ((traceFlag & j) > 0)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          ret += "|";
        }
        ret += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[c];
      }
      c++;
      j <<=1;
    }
    return ret;
  }

}
