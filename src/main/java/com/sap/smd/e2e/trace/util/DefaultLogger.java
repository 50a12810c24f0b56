/*
 * Logs by building each record from the location name, the method and the message, then printing
 * it to System.err; the throwable variants also print the stack trace there. Every public log
 * method first asks canLog about its severity. Since canLog returns true for any value, every
 * message is written and every be* query reports true. For messages with params, the {0}, {1}...
 * placeholders are filled in before the prefix is added.
 */
package com.sap.smd.e2e.trace.util;

import java.util.regex.Matcher;

public class DefaultLogger implements ILog
{  
  /**
   * Set once at construction, to the class's full name or the given text, and placed at the front
   * of every record.
   */
  private final String _locationName;
  
  private boolean canLog(int sev)
  {
    // every severity is logged for now
    return true;
  }
  
  private void writeRecord(int severity, String record)
  {
    // just write to err at the moment
    System.err.println(record);
  }
  
  private void writeExceptionRecord(int severity, String record, Throwable t)
  {
    // just write to err at the moment
    System.err.println(record);
    // A null throwable makes this line throw a NullPointerException after the record itself has
    // been printed.
    t.printStackTrace(System.err);
  }  
  /**
   * Create new DefaultLogger instance.
   * @param cl The class.
   */
  public DefaultLogger(Class cl)
  {
    _locationName = cl.getName();
  }

  /**
   * Create new DefaultLogger instance.
   * @param locationName The location
   */
  public DefaultLogger(String locationName)
  {
    _locationName = locationName;
  }

  public void debugT(String method, String message, Object[] params)
  {
    if (canLog(Severity.DEBUG))
    {
      writeRecord(Severity.DEBUG, getFormattedMessage(method, message, params));
    }
  }
  public void debugT(String method, String message)
  {
    if (canLog(Severity.DEBUG))
    {
      writeRecord(Severity.DEBUG, getFormattedMessage(method, message));
    }
  }

  public void errorT(String method, String message, Object[] params)
  {
    if (canLog(Severity.ERROR))
    {
      writeRecord(Severity.ERROR, getFormattedMessage(method, message, params));
    }
  }

  public void errorT(String method, String message)
  {
    if (canLog(Severity.ERROR))
    {
      writeRecord(Severity.ERROR, getFormattedMessage(method, message));
    }
  }

  public void fatalT(String method, String message, Object[] params)
  {
    if (canLog(Severity.FATAL))
    {
      writeRecord(Severity.FATAL, getFormattedMessage(method, message, params));
    }
  }

  public void fatalT(String method, String message)
  {
    if (canLog(Severity.FATAL))
    {
      writeRecord(Severity.FATAL, getFormattedMessage(method, message));
    }
  }

  public void infoT(String method, String message, Object[] params)
  {
    if (canLog(Severity.INFO))
    {
      writeRecord(Severity.INFO, getFormattedMessage(method, message, params));
    }
  }

  public void infoT(String method, String message)
  {
    if (canLog(Severity.INFO))
    {
      writeRecord(Severity.INFO, getFormattedMessage(method, message));
    }
  }
  
  public void traceThrowableT(int severity, String method, String message, Object[] params, Throwable t)
  {
    if (canLog(severity))
    {
      writeExceptionRecord(severity, getFormattedMessage(method, message, params), t);
    }
  }

  public void traceThrowableT(int severity, String method, String message, Throwable t)
  {
    if (canLog(severity))
    {
      writeExceptionRecord(severity, getFormattedMessage(method, message), t);
    }
  }
  
  public void reportError(int severity, String method, String message, Object[] params,  Throwable t)
  {
    if (canLog(severity))
    {
      writeExceptionRecord(severity, getFormattedMessage(method, message, params), t);
    }
  }

  public void reportError(int severity, String method, String message, Throwable t)
  {
    if (canLog(severity))
    {
      writeExceptionRecord(severity, getFormattedMessage(method, message), t);
    }
  }

  public void warningT(String method, String message, Object[] params)
  {
    if (canLog(Severity.WARNING))
    {
      writeRecord(Severity.WARNING, getFormattedMessage(method, message, params));
    }
  }

  public void warningT(String method, String message)
  {
    if (canLog(Severity.WARNING))
    {
      writeRecord(Severity.WARNING, getFormattedMessage(method, message));
    }
  }

  public boolean beDebug()
  {
    return canLog(Severity.DEBUG);
  }

  public boolean beInfo()
  {
    return canLog(Severity.INFO);
  }

  public boolean beWarning()
  {
    return canLog(Severity.WARNING);
  }

  public boolean beError()
  {
    return canLog(Severity.ERROR);
  }

  public boolean beFatal()
  {
    return canLog(Severity.FATAL);
  }

  /**
   * Produces "location - method: message"; a null method or message is appended as the text
   * "null".
   */
  private String getFormattedMessage(String method, String message)
  {
    StringBuffer sb = new StringBuffer(_locationName);
    sb.append(" - ").append(method).append(": ").append(message);
    
    return sb.toString();
  }
  
  private String getFormattedMessage(String method, String message, Object[] params)
  {
    // A null params array throws a NullPointerException here.
    int len = params.length;
    String param;
    Object o;
    // Each pass replaces every {i} with params[i], using a regex with escaped braces, and
    // quoteReplacement keeps any $ or \ in the text literal. For example, "took {0} ms in {1}"
    // with 42 and null gives "took 42 ms in null". The passes run in order, so parameter text
    // containing "{1}" inserted at pass 0 is itself replaced at pass 1.
    for (int i =0; i<len; i++)
    {
      o = params[i];
      if (o != null)
      {
        param = o.toString();
      }
      else
      {
        param = "null";
      }
      // replace the placeholder {i} with the literal parameter text
      message = message.replaceAll(new StringBuffer("\\{").append(i).append("\\}").toString(), Matcher.quoteReplacement(param));
    }    
    StringBuffer sb = new StringBuffer();
    // Unlike the two-argument form, a null method drops the location prefix and leaves only the
    // filled-in message.
    if (method != null)
    {
      sb.append(_locationName);
      sb.append(" - ").append(method).append(": ");
    }
    sb.append(message);
    
    return sb.toString();
  }
  

}
