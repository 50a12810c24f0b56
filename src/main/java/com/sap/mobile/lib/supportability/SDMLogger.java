package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.sdmpersistence.ISDMPersistable;
import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
import com.sap.smp.client.version.common.ComponentVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Logger class which keeps all logs in a memory buffer.<br>
 *
 * The buffer can be written to and read back from persistence.
 * Priorities follow Android's levels, plus 1 for performance and 8 for fatal entries.
 */
@Deprecated
public final class SDMLogger implements ISDMLogger, ISDMPersistable {

    
    private static final String TAG = SDMLogger.class.getName();
    private static final String SPACE = " ";
    private static final String COLON = ":";
    private static final String BRACKET_OPEN = "(";
    private static final String BRACKET_CLOSE = ")";
    private static final String LEVEL_ASSERT = "ASSERT";
    private static final String LEVEL_INFO = "INFO";
    private static final String LEVEL_ERROR = "ERROR";
    private static final String LEVEL_DEBUG = "DEBUG";
    private static final String LEVEL_FATAL = "FATAL";
    private static final String LEVEL_VERBOSE = "VERBOSE";
    private static final String LEVEL_WARN = "WARN";
    private static final String LEVEL_PERF = "PERF";
    private static final int LOGSIZE_THRESHOLD = 10000;
    private static final int LOGSIZE_ROTATE = 200;
    private boolean rotating = false;
    private boolean logToAndroid = false;
    private boolean logFullLocation = true;
    
  // Passport trace level
  public static int passportTraceLevel = 2697;
  
  // Current end-to-end trace step
  public static int e2eStep = 0;

  /**
   * Log the component version info
   */
  static {
    Log.i(TAG, ComponentVersion.getAllInfo());
  }


  /**
   * The reference is volatile but is only assigned once, in the constructor. The Vector's own
   * monitor is what the methods synchronize on.
   */
  private volatile Vector<LogEntry> logData = null;
 
  private final LogHeader header = new LogHeader();
  
  /**
   * The default level stores only ERROR and above, along with level 8 entries. Debug, info,
   * verbose, warn and level 1 entries are dropped until the level is lowered.
   */
  private int mLogLevel = Log.ERROR;


  /**
   * Construct
   */
  public SDMLogger() {
    logData = new Vector<LogEntry>();
  }
  
  /**
   * Get all log entries.
   * 
   * @return Vector enumeration containing all log entries.
   */
  public Enumeration<LogEntry> getLogElements() {
    return (logData.elements());
  }
  
  @Override
  public void setHeaderData(String OSVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user, String timezone, String language, String baseUrl) {
    // Each header field is set only while it is still empty, so the first non-null value wins and
    // later calls cannot overwrite it. The OSVersion argument is never stored, so that header line
    // stays empty.
    if (appName != null && header.appName.equals("")) {
      header.appName = appName;
    }
    if (appVersion != null && header.appVersion.equals("")) {
      header.appVersion = appVersion;
    }
    if (thirdParty != null && header.thirdParty.equals("")) {
      header.thirdParty = thirdParty;
    }
    if (hwVersion != null && header.hwVersion.equals("")) {
      header.hwVersion = hwVersion;
    }
    if (user != null && header.user.equals("")) {
      header.user = user;
    }
    if (timezone != null && header.timezone.equals("")) {
      header.timezone = timezone;
    }
    if (language!= null && header.language.equals("")) {
      header.language = language;
    }
    if (baseUrl != null && header.baseUrl.equals("")) {
      header.baseUrl = baseUrl;
    }

  }
  
  @Override
  public boolean canLog() {
    // logData is set in the constructor and never reset to null in this class, so this returns
    // true once the object has been constructed.
    return (logData != null);
  }

  
  @Override
  public void setLogLevel(int logLevel) {
    mLogLevel = logLevel;
  }
  
  @Override
  public final int getLogLevel() {
    return mLogLevel;
  }

  public void log(int priority, String tag, String message, Throwable ex, String location) {
    if (canLog()) {
      // Entries are stored only at or above the current level, which defaults to Log.ERROR. The
      // Android forwarding below ignores that level and forwards every priority it knows.
      if (mLogLevel <= priority) {
        // The caller location is computed only when full location is on and no location was given.
        // A non-empty location is kept unchanged, and null becomes "" before the suffix is added,
        // so a computed location reads " (Class:method:line)".
        if (logFullLocation && (location == null || location.equals(""))) {
          StringBuffer locationPathBuffer = new StringBuffer(SPACE + BRACKET_OPEN);
          // Index 0 of the stack trace is this method and index 1 the direct caller, which is
          // usually one of the d/e/w/i/v/wtf/p wrappers. Index 2 is then the code that called the
          // wrapper, and index 1 is only used when the stack is shorter than three frames.
          StackTraceElement[] se = new Throwable().fillInStackTrace().getStackTrace();
          StackTraceElement s;
          if (se.length > 2) {
            s = se[2];
          } else {
            s = se[1];
          }
          locationPathBuffer.append(s.getClassName());
          locationPathBuffer.append(COLON);
          locationPathBuffer.append(s.getMethodName());
          locationPathBuffer.append(COLON);
          locationPathBuffer.append(s.getLineNumber());
          locationPathBuffer.append(BRACKET_CLOSE);
          if (location == null) {
            location = "";
          }
          location += locationPathBuffer.toString();
        }
        logData.add(new LogEntry(priority, tag, message, ex, location, android.os.Process.myPid()));
        checkLogSize();
      }
    }
      
    if (logToAndroid) {
        // 1 is the performance level, 8 the fatal level
        switch (priority) {
            case Log.ASSERT: Log.println(Log.ASSERT, tag, message); break;
            case Log.DEBUG:  Log.d(tag, message, ex); break;
            case Log.ERROR:  Log.e(tag, message, ex); break;
            case Log.INFO:   Log.i(tag, message, ex); break;
            case 1 :  Log.i(tag, message, ex); break;
            case Log.VERBOSE: Log.v(tag, message, ex); break;
            case Log.WARN: Log.w(tag, message, ex); break;
            case 8: Log.wtf(tag, message, ex); break;
            default: /*
                    * no report
                    */
            break;
        }
    }
  }
  
  private void checkLogSize() {
    // The size check locks the same Vector monitor that write, read and the by-tag, time and PID
    // queries hold, so those see no change from the check itself. The removal runs later on
    // another thread under that lock; only one rotation thread is pending at a time.
    synchronized (logData) {
      if (logData.size() >= LOGSIZE_THRESHOLD && !rotating) {
        rotating = true;
        Thread logRotate = new Thread() {
          @Override
          public void run() {
            // Rotation runs on its own thread and drops the oldest 200 entries, index 199 down to
            // 0, so the removal never shifts an index still to be removed. If fewer than 200
            // remain, the IndexOutOfBoundsException ends the loop rather than failing.
            synchronized (logData) {
            int i = LOGSIZE_ROTATE - 1;
            while (i >= 0) {
              try {
                logData.remove(i);
              } catch (IndexOutOfBoundsException e) {
                i = -1;
              }
              i--;
            }
            rotating = false;
            }
          }
        };
        logRotate.setName("SDMLogger logRotate thread");
        logRotate.setPriority(Thread.MIN_PRIORITY);
        logRotate.start();
      }
    }
  }
  
  @Override
  public void d(String tag, String message) {
    log(Log.DEBUG, tag, message, null, null);
  }

  @Override
  public void d(String tag, String message, Throwable tr) {
    log(Log.DEBUG, tag, message, tr, null);
  }
  
  @Override
  public void d(String tag, String message, String location) {
      log(Log.DEBUG, tag, message, null, location);
  }
  
  @Override
  public void d(String tag, String message, Throwable tr, String location) {
      log(Log.DEBUG, tag, message, tr, location);
  }

  @Override
  public void e(String tag, String message) {
    log(Log.ERROR, tag, message, null, null);
  }

  @Override
  public void e(String tag, String message, Throwable tr) {
    log(Log.ERROR, tag, message, tr, null);
  }
  
  @Override
  public void e(String tag, String message, String location) {
      log(Log.ERROR, tag, message, null, location);
  }
  
  @Override
  public void e(String tag, String msg, Throwable tr, String location) {
        log(Log.ERROR, tag, msg, tr, location);
  }

  @Override
  public void w(String tag, Throwable tr) {
    log(Log.WARN, tag, null, tr, null);
  }

  @Override
  public void w(String tag, String message, Throwable tr) {
    log(Log.WARN, tag, message, tr, null);
  }
  
  @Override
  public void w(String tag, String message) {
    log(Log.WARN, tag, message, null, null);
  }
  
  @Override
  public void w(String tag, Throwable tr, String location) {
      log(Log.WARN, tag, null, tr, location);
  }
  
  @Override
  public void w(String tag, String message, String location) {
      log(Log.WARN, tag, message, null, location);
  }
  
  @Override
  public void w(String tag, String msg, Throwable tr, String location) {
        log(Log.WARN, tag, msg, tr, location);
  }
  
  @Override
  public void i(String tag, String message) {
    log(Log.INFO, tag, message, null, null);
  }

  @Override
  public void i(String tag, String message, Throwable tr) {
    log(Log.INFO, tag, message, tr, null);
  }
  
  @Override
  public void i(String tag, String message, String location) {
      log(Log.INFO, tag, message, null, location);
  }
  
  @Override
  public void i(String tag, String message, Throwable tr, String location) {
      log(Log.INFO, tag, message, tr, location);
}

@Override
public void v(String tag, String message) {
    log(Log.VERBOSE, tag, message, null, null);
  }

  @Override
  public void v(String tag, String message, Throwable tr) {
    log(Log.VERBOSE, tag, message, tr, null);
  }
  
  @Override
  public void v(String tag, String message, String location) {
      log(Log.VERBOSE, tag, message, null, location);
  }
  
  @Override
  public void v(String tag, String msg, Throwable tr, String location) {
      log(Log.VERBOSE, tag, msg, tr, location);
}

  @Override
  public void wtf(String tag, Throwable tr) {
    log(8, tag, null, tr, null);
    
  }

  @Override
  public void wtf(String tag, String message) {
    log(8, tag, message, null , null);
    
  }

  @Override
  public void wtf(String tag, String message, Throwable tr) {
    log(8, tag, message, tr, null);
  }

  @Override
  public void wtf(String tag, Throwable tr, String location) {
      log(8, tag, null, tr, location);
  }
     
  @Override
  public void wtf(String tag, String message, String location) {
      log(8, tag, message, null, location);
  }

  @Override
  public void wtf(String tag, String msg, Throwable tr, String location) {
        log(8, tag, msg, tr, location);
  }
  
  @Override
  public void p(String tag, String message) {
      log(1, tag, message, null, null);
  } 
  
  @Override
  public void p(String tag, String message, String location) {
      log(1, tag, message, null, location);
  } 

    /**
     * Cleanup all logs whose priority is lower than given one.
     * 
     * @param threshold Lowest priority to keep.
     */
    public void cleanUp(final int threshold) {
        
        if (canLog()) {
            
            // The iterator is guarded by the Vector lock, so adds and removals from other threads
            // wait until the scan ends. Entries are removed
            // afterwards in one batch, not through the iterator.
            synchronized (logData) {
            Iterator<LogEntry> it = logData.iterator();
            
            // Collect all entries to delete
            Vector<LogEntry> deleted = new Vector<LogEntry>();
            while (it.hasNext()) {
                LogEntry entry = it.next();
                // Entries strictly below threshold are dropped. For example, threshold Log.WARN
                // (5) removes the levels 1 through 4 and keeps 5 and up.
                if (entry.priority < threshold) {
                    deleted.add(entry);
                }
            }
            
            // Delete all entries in one batch call...
            if (!deleted.isEmpty()) {
                logData.removeAll(deleted);
            }
            }
        }
    }

    /**
     * Remove all log entries.
     */
    public void terminate() {
        logData.clear();
    }
    
    @Override
    public synchronized String toString() {
        StringBuffer ret = new StringBuffer();
        
        // Write out header data
        ret.append(header.toString());
        
        // do write out data
        synchronized (logData) {
        int size = this.logData.size();
        for (int i = 0; i < size; i++) {
            LogEntry e = logData.elementAt(i);
            ret.append(e.toString());
            ret.append("\n");
        }
        }
        return ret.toString();
    }
    
    /**
     * Log entry for each logged event
     */
    public final class LogEntry {

        /** time of log entry */
        public long when = -1;

        /** the logged priority */
        public int priority = -1;

        /** a tag for the log */
        public String tag = null;

        /** a message */
        public String message = null;

        /** the method which is calling the log */
        public String caller = null;

        /** a throwable, optional */
        public Throwable ex = null;

        /** the PID */
        public int PID = 0;
        
        /** A default constructor */
        public LogEntry() {
        }
        
        /**
         * A constructor
         * 
         * @param priority
         * @param tag
         * @param message
         * @param tr
         * @param location
         * @param PID
         */
        public LogEntry(int priority, String tag, String message,
                Throwable tr, String location, int PID) {

            setWhen(System.currentTimeMillis()).setPriority(priority)
                    .setTag(tag).setMessage(message).setThrowable(tr).setCaller(location)
                    .setPID(PID);
        }
        
        public LogEntry setWhen(long when) {
            this.when = when;
            return this;
        }
        
        public LogEntry setTag(String tag) {
            this.tag = tag;
            return this;
        }
        
        public LogEntry setMessage(String message) {
            this.message = message;
            return this;
        }
        
        public LogEntry setThrowable(Throwable tr) {
            this.ex = tr;
            return this;
        }

        public LogEntry setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public LogEntry setCaller(String caller) {
            this.caller = caller;
            return this;
        }
        
        public LogEntry setPID(int PID) {
            this.PID = PID;
            return this;
        }
        
        @Override
        public String toString() {
            StringBuilder str = new StringBuilder(512);
            
            // Write out date/time
            Time t = new Time();
            t.set(when);
            String formatted = t.format("%F %T");
            
            String string = formatted.replace(" ", "T");
            Time tt = new Time();
            tt.parse3339(string);
            
            // This takes back the milliseconds lost when formatting to whole seconds. For example,
            // when = ...1234567 formats to the second ending at ...1234000, so res = 567 and the
            // output ends in ".567". Parsing with the 'T' form keeps the local time, so the
            // difference stays within 0 to 999.
            long res = when - tt.toMillis(true);
            str.append(formatted + "." + String.format("%03d", new Object[] {Long.valueOf(res)} ));
            str.append(" | ");
            
            // write out priority as text
            switch (priority) {
                case Log.ASSERT: str.append(LEVEL_ASSERT); break;
                case Log.DEBUG: str.append(LEVEL_DEBUG); break;
                case Log.ERROR: str.append(LEVEL_ERROR); break;
                case 8: str.append(LEVEL_FATAL); break;
                case Log.INFO: str.append(LEVEL_INFO); break;
                case Log.VERBOSE: str.append(LEVEL_VERBOSE); break;
                case Log.WARN: str.append(LEVEL_WARN); break;
                case 1: str.append(LEVEL_PERF); break;
            }
            str.append(" | ");
            str.append(tag);
            str.append(" | ");
            str.append(caller);
            str.append(" | ");
            str.append(PID);
            str.append(" | ");
            str.append(message);
            
            if (ex != null) {
                str.append(" | ");
                str.append(ex.getMessage());
                Throwable c = ex.getCause();
                
                if (c != null) {
                    str.append(" | ");
                    str.append(c.getMessage());
                }
            }
            
            return (str.toString());
        }
    } //End of inner class LogEntry

    /**
     * Logger header for each log file. This can be extended to contain more data.
     */
    private class LogHeader {

        /** The OS version, default empty, can be unknown */
        public String OSVersion = "";        
        
        /** The application name, default empty, can be unknown */
        public String appName = "";
        
        /** The application version, default empty, can be unknown */
        public String appVersion = "";
        
        /** Information about other 3rd-party products, default empty, can be unknown */
        public String thirdParty = "";
        
        /** The hardware version, default empty, can be unknown */
        public String hwVersion = "";
        
        /** An application user name, default empty, can be unknown */
        public String user = "";
        
        /** Timezone, default empty, can be unknown */
        public String timezone = "";
        
        /** Language, default empty, can be unknown */
        public String language = "";
        
        /** Base URL, default empty, can be unknown */
        public String baseUrl = "";

        public LogHeader() {

        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "Operating System version: " + OSVersion + "\n" + "Application name: " + appName + "\n"
                    + "Application version: " + appVersion + "\n" + "3rd-party products: " + thirdParty + "\n"
                    + "Hardware version: " + hwVersion + "\n" + "User name: " + user + "\n" + "Timezone: " + timezone
                    + "\n" + "Language: " + language + "\n" + "Base URL: " + baseUrl + "\n\n";
        }
    } //End of inner class LogHeader




    public boolean logsToAndroid() {
      return logToAndroid;
    }


    public void logToAndroid(boolean toAndroid) {
      logToAndroid = toAndroid;
   }
    
    @Override
    public boolean logsFullLocation() {
      return logFullLocation;
    }


   @Override
   public void logFullLocation(boolean logFullLocation) {
    this.logFullLocation = logFullLocation;
   }


  public Vector<LogEntry> getLogElements(int priority) {
    Vector<LogEntry> result = new Vector<LogEntry>();

    // Not locked, and the size is read again on every pass, so a concurrent removal can make
    // get(i) skip an entry or go out of range.
    for (int i=0; i < logData.size(); i++) {

      LogEntry entry = logData.get(i);

      if (entry.priority >= priority) {
        result.add(entry);
      }
    }
    return result;
  }



  @Override
  public void write(BufferedWriter outWriter) throws SDMPersistenceException {

    synchronized (logData) {

      int size = logData.size();   
      try {                          

        // Writer.write(int) emits the count as one character, not as digits. read() reads it back
        // as a single char, so the two must stay paired.
        outWriter.write(size);

        for (int i = 0; i < size; i++) {

          LogEntry entry = logData.elementAt(i);

          outWriter.write(new Long(entry.when).toString());
          outWriter.newLine();
          // The priority is also written as one character with no line break, so the tag follows
          // on the same line and read() splits that char off the tag line.
          outWriter.write(entry.priority);
          outWriter.write((entry.tag == null) ? "" : Logger.escape(entry.tag));
          outWriter.newLine();
          // A null tag, message or caller is written as "".
          outWriter.write((entry.message == null) ? "" : Logger.escape(entry.message));
          outWriter.newLine();                     
          outWriter.write((entry.caller == null) ? "" : Logger.escape(entry.caller));
          outWriter.newLine();
          outWriter.write(Integer.toString(entry.PID));
          outWriter.newLine();

          String msg = null;
          String cause = null;
          Throwable ex = entry.ex;
          if (ex != null) {
            msg = ex.getMessage();
            Throwable cause1 = ex.getCause();
            if (cause1 != null) {
              cause = cause1.getMessage();
            }
          }
          
          // Missing values are written as empty strings.
          if (msg == null) {
            msg = "";
          }
          outWriter.write(Logger.escape(msg));
          outWriter.newLine();
          if (cause == null) {
            cause = "";
          }

          outWriter.write(Logger.escape(cause));
          outWriter.newLine();
        }
      } catch (IOException ioe) {
        // The error entry is added to logData while its monitor is held. Vector's lock is
        // reentrant on the same thread, so this does not deadlock.
        e("SDMLogger", "Error in writing myself!", ioe);
      }
    }
  }

  /**
   * @see ISDMPersistable#read(BufferedReader)
   *
   */
  @Override
  public void read(BufferedReader inReader) throws SDMPersistenceException {

    // Every field is read through this wrapping reader. The field order must match write(): when,
    // priority char, tag, message, caller, PID, throwable message, cause message.
    BufferedReader reader = new BoundedBufferedReader(inReader);
    synchronized (logData) {
      try {
        // Reads are in the order as written in write()
        int size = reader.read();

        for (int i = 0; i < size; i++) {
          LogEntry entry = new LogEntry();
          // An empty or missing line throws NumberFormatException, which is not an IOException and
          // so escapes this method. The same holds for the PID parse below.
          entry.setWhen(new Long(reader.readLine()));
          // BoundedBufferedReader.readLine reads ahead, so the priority char is taken from the line
          String priorityAndTag = reader.readLine();
          entry.setPriority(priorityAndTag.charAt(0));
          entry.setTag(Logger.unescape(priorityAndTag.substring(1)));
          entry.setMessage(Logger.unescape(reader.readLine()));            
          entry.setCaller(Logger.unescape(reader.readLine()));
          entry.setPID(Integer.parseInt(reader.readLine()));
          
          // Build a throwable out of the values read
          String valueMsg = Logger.unescape(reader.readLine());
          String valueCause = Logger.unescape(reader.readLine());
          
          Throwable e = null;

          // Throwable value message is must-have info
          if ((valueMsg != null) && !valueMsg.equals("")) {
            
            // A cause line that is "" gives a Throwable with no cause. A null cause line (end of
            // input) still builds a cause Throwable whose message is null.
            if ((valueCause != null) && valueCause.equals("")) {
              e = new Throwable(valueMsg);
            } else {
              Throwable c = new Throwable(valueCause);
              e = new Throwable(valueMsg, c);
            }
            entry.setThrowable(e);
          }
         
          // Read entries are appended after any existing ones, not put in their place.
          logData.add(entry);
        }
      } catch (IOException ioe) {
        e("SDMLogger", "Error in reading myself!", ioe);
      }
    }
  }
  
    /**
     * Get all log elements by tag.
     * 
     * @param aTag Specicied tag to be take in.
     * @return Vector of <code>LogEntry</code> elements. The vector may be empty, or null for an empty tag.
     */
    public Vector<LogEntry> getLogElementsByTag(final String aTag) {
        
        Vector<LogEntry> ret = null;
        
        // Skip empty tags right here.
        if ((aTag != null) && !aTag.equals("")) {

            ret = new Vector<LogEntry>();
            synchronized (logData) {
                
                int n = logData.size();
                for (int i = 0; i < n; i++) {
                    
                    LogEntry e = logData.get(i);
                    if ((e.tag != null) && (e.tag.equals(aTag))) {
                        ret.add(e);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Get all log elements by time in milliseconds.
     * 
     * @param start Start time in ms, must be <= <code>end</code>
     * @param end End time in ms, must be >= <code>start</code> and >= 1
     * @return Vector of <code>LogEntry</code> elements. The vector may be empty, or null for an invalid range.
     */
    public Vector<LogEntry> getLogElementsByTimeStamp(final long start, final long end) {
        
        Vector<LogEntry> ret = null;
        
        // Sanity check
        if ((start <= end) && (end >= 1)) {
            
            ret = new Vector<LogEntry>();
            synchronized (logData) {
                
                int n = logData.size();
                for (int i = 0; i < n; i++) {
                    
                    LogEntry e = logData.get(i);
                    if ((e.when >= start) && (e.when <= end)) {
                        ret.add(e);
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Get all log entries of one PID.
     * 
     * @param PID
     * @return Vector of <code>LogEntry</code> elements. The vector may be empty, or null for a PID not above 0.
     */
    public Vector<LogEntry> getLogElementsByPID(final long PID) {
        
        Vector<LogEntry> ret = null;
        
        // Sanity check
        if ((PID != 0) && (PID >= 0)) {
            
            ret = new Vector<LogEntry>();
            synchronized (logData) {
                
                int n = logData.size();
                for (int i = 0; i < n; i++) {
                    
                    LogEntry e = logData.get(i);
                    if (e.PID == PID) {
                        ret.add(e);
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Get all log elements by Correlation Id.
     * 
     * @param correlationId Specicied correlation Id to be take in.
     * @return Vector of <code>LogEntry</code> elements. The vector may be empty, or null for an empty id.
     */
    public Vector<LogEntry> getLogElementsByCorrelationId(final String correlationId) {
        
        Vector<LogEntry> ret = null;
        
        // Skip empty ids right here.
        if (correlationId != null && !correlationId.equals("")) {

            ret = new Vector<LogEntry>();
            synchronized (logData) {
                
                int n = logData.size();
                for (int i = 0; i < n; i++) {
                    
                    LogEntry e = logData.get(i);
                    // The correlation id is matched as a substring anywhere in the message, so a
                    // short id can match unrelated entries.
                    if ((e.message != null) && (e.message.contains(correlationId))) {
                        ret.add(e);
                    }
                }
            }
        }
        return ret;
    }
}
