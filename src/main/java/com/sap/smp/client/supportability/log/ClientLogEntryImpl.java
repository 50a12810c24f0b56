/*
 * Holds one client log record and formats it as a single '#'-delimited text line. The constructor
 * sets level, message, date, time zone and source name. Package-private setters fill the optional
 * fields afterwards, and toString reads whatever is set when it runs. getMessageType reports plain
 * text in every case.
 */
package com.sap.smp.client.supportability.log;

import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ClientLogEntryImpl implements ClientLogEntry, Serializable {

    private static final long serialVersionUID = 393421901499816847L;

    private static final String NL = "\n";
    /**
     * A single space, written into any column that has no value so the column is never empty
     * between two separators.
     */
    private static final String EMPTY = " ";
    private static final String COL = ":";
    private static final String SEP = "#";

    private ClientLogLevel logLevel;
    private String message;
    private Date date;
    private TimeZone timeZone;
    private String sourceName;
    private int messageCode;
    private String guid;
    private String location;
    private String application;
    private String user;
    private String dcComponent;
    private String correlationId;
    private String rootContextId;
    private String transactionId;
    private Throwable exception;

    public ClientLogEntryImpl(String loggerId, ClientLogLevel logLevel, String message, Date date, TimeZone timeZone) {
        this.sourceName = loggerId;
        this.logLevel = logLevel;
        this.message = message;
        this.date = date;
        this.timeZone = timeZone;
    }

    @Override
    public ClientLogLevel getLogLevel() {
        return this.logLevel;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public Date getDate() {
        return this.date;
    }

    @Override
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    @Override
    public String getSourceName() {
        return this.sourceName;
    }

    @Override
    public int getMessageCode() {
        return this.messageCode;
    }

    @Override
    public String getGUID() {
        return this.guid;
    }

    @Override
    public String getLocation() {
        return this.location;
    }

    @Override
    public String getApplication() {
        return this.application;
    }

    @Override
    public String getCorrelationId() {
        return this.correlationId;
    }

    @Override
    public String getRootContextId() {
        return this.rootContextId;
    }

    @Override
    public String getTransactionId() {
        return this.transactionId;
    }

    @Override
    public String getUser() {
        return this.user;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAIN;
    }

    @Override
    public String getDCComponent() {
        return dcComponent;
    }

    /**
     * These setters are package-private, so only code in this package fills fields after
     * construction, and nothing here checks their values.
     */
    void setLogLevel(ClientLogLevel level) {
        this.logLevel = level;
    }

    void setMessage(String msg) {
        this.message = msg;
    }

    void setDate(Date date) {
        this.date = date;
    }

    void setTimeZone(TimeZone timezone) {
        this.timeZone = timezone;
    }

    void setSourceName(String sourcename) {
        this.sourceName = sourcename;
    }

    void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    void setGuid(String guid) {
        this.guid = guid;
    }

    void setLocation(String location) {
        this.location = location;
    }

    void setApplication(String application) {
        this.application = application;
    }

    void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    void setRootContextId(String rootContextId) {
        this.rootContextId = rootContextId;
    }

    void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    void setUser(String user) {
        this.user = user;
    }

    void setDcComponent(String dcComponent) {
        this.dcComponent = dcComponent;
    }

    @Override
    public String toString() {
        // The trailing Z prints the offset as five characters such as +0130. The formatter is
        // given no time zone, so it uses the JVM default rather than the timeZone field. A null
        // date throws here.
        String myComplDate = new SimpleDateFormat("yyyy MM dd HH:mm:ss:SSSZ", Locale.ENGLISH).format(date.getTime());
        int length = myComplDate.length();
        // Splits the last five characters off as the offset and inserts a colon after sign and
        // hours, turning +0130 into +01:30.
        String myDate = myComplDate.substring(0, length - 5);
        String myTZ = myComplDate.substring(length - 5);
        myTZ = new StringBuilder(myTZ).insert(3, COL).toString();

        // The line starts with a separator. Then come date, offset, level, source name, two blank
        // columns, GUID, correlation ID, application, two blank columns, root context ID,
        // transaction ID and message, each but the message closed by '#'.
        StringBuilder builder = new StringBuilder(SEP);
        builder.append(myDate).append(SEP).append(myTZ).append(SEP).append(logLevel).append(SEP);
        // Source names longer than 32 characters are cut to their first 32, so a 40-character name
        // keeps characters 0 to 31. A null source name throws here.
        if (sourceName.length() > 32) {
            builder.append(getSourceName().substring(0, 32)).append(SEP); // only 32 characters allowed
        } else {
            builder.append(getSourceName()).append(SEP);
        }

        builder.append(EMPTY).append(SEP);
        builder.append(EMPTY).append(SEP);
        // GUID and application are appended as they are, so a null prints as the text null instead
        // of a blank.
        builder.append(guid).append(SEP);
        if (correlationId != null) {
            builder.append(correlationId).append(SEP);
        } else {
            builder.append(EMPTY).append(SEP);
        }
        builder.append(application).append(SEP);
        builder.append(EMPTY).append(SEP);
        builder.append(EMPTY).append(SEP);

        if (rootContextId != null) {
            builder.append(rootContextId).append(SEP);
        } else {
            builder.append(EMPTY).append(SEP);
        }
        if (transactionId != null) {
            builder.append(transactionId).append(SEP);
        } else {
            builder.append(EMPTY).append(SEP);
        }
        String myMessage = getMessage();
        // Any '#' in the message becomes '?', so the message cannot add separators and shift the
        // columns. A null message throws here.
        if (myMessage.contains("#"))
            myMessage = myMessage.replace("#", "?");
        builder.append(myMessage);
        // Exception
        if (getException() != null) {
            builder.append(NL).append(getException()).append(NL);
            StackTraceElement[] stacktrace = getException().getStackTrace();
            if (stacktrace != null && stacktrace.length > 0) {
                for (int i = 0; i < stacktrace.length; i++) {
                    builder.append(stacktrace[i].toString());
                    builder.append(NL);
                }
            }
        }
        // Closes the message column and ends the entry with a newline.
        builder.append(SEP).append(NL);

        return builder.toString();
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    /**
     * Unlike the other setters this one is public, so code outside the package can attach a
     * throwable that toString then prints.
     */
    public void setException(Throwable e) {
        this.exception = e;
    }

}
