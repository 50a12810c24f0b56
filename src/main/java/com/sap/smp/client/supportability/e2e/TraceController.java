package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction;
import com.sap.smp.client.supportability.e2e.btxmodel.ClientTraceType;
import com.sap.smp.client.supportability.e2e.btxmodel.Message;
import com.sap.smp.client.supportability.e2e.btxmodel.TransactionStep;
import com.sap.smp.client.supportability.e2e.guid.GuidGenerator;
import com.sap.smp.client.supportability.e2e.guid.IGuid;
import com.sap.smp.client.supportability.e2e.passport.SAPPassport;
import com.sap.smp.client.version.e2etrace.ComponentVersion;

import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Provides support to monitor, via trace operations, the behavior of an application by collecting and
 * analyzing messages and actions generated during run-time execution of an application.
 */
public class TraceController {

    private static final String STEP_NAME_PREFIX = "Step-";
    
    private static final String MESSAGE_NAME_PREFIX = "Message-";
    
    private static final String CLIENT_TYPE = "Mobile";
    
    private static final String XML_VERSION = "7.1.10";
    
    private static final String CLIENT_INFORMATION = "SMPClientSDK %s Android";
    
    private static final String REQUEST_TYPE = "http";
    
    private static final String TIMESTAMP_PATTERN = "dd.MM.yyyy HH:mm:ss.SSS z";
    
    private static final String DEFAULT_REQUESTLINE = "GET http://localhost HTTP/1.1";
    
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    
    private static final String LOG_TAG = "SAP-E2E-TraceController";

    /**
     * Plain field with no synchronization; steps and messages created afterwards pick up whatever
     * value was set last.
     */
    private int traceFlags = 0;

    /**
     * SimpleDateFormat is not thread safe; this one instance is shared by every caller of
     * formatTimeStamp(), which synchronizes on it.
     */
    private DateFormat dateFormatter = null;

    // Inner class to use initialization-on-demand holder idiom.
    private static class SingletonHolder {
        private static final TraceController INSTANCE = new TraceController();
    }

    private TraceController() {
        this.dateFormatter = new SimpleDateFormat(TIMESTAMP_PATTERN);
        this.dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
    }

    /**
     * Returned instance is thread safe.
     * @return singleton instance of {@link TraceController}
     */
    public static TraceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the traceflag
     * @param traceFlag where the flags defined in {@link TraceFlags} are or'ed according to trace level selection.
     */
    public void setTraceFlags(final int traceFlag) {
        this.traceFlags = traceFlag;
    }
    /**
     * Returns the trace flag as defined in {@link TraceFlags}.
     * @return current trace flag.
     */
    public int getTraceFlags() {
        return this.traceFlags;
    }



    /**
     * Creates a BusinessTransaction instance of fills in its static properties.
     * @param transactionName transaction name
     * @param clientHost client Host Name
     * @return the created BusinessTransaction instance
     * @see BusinessTransaction
     */
    public BusinessTransaction createTransaction(final String transactionName, final String clientHost) {
        if (null == transactionName) throw new IllegalArgumentException("Transaction name cannot be null"); //$NON-NLS-1$
        final IGuid guid = new GuidGenerator().generate128bitRandomGuid();
        final String time = this.formatTimeStamp(System.currentTimeMillis());
        final BusinessTransaction bTransaction = new BusinessTransaction(guid, transactionName, time);
        bTransaction.setClientHost(clientHost);
        bTransaction.setClientType(CLIENT_TYPE);
        bTransaction.setXmlVersion(XML_VERSION); //$NON-NLS-1$
        final String clientInfo = String.format(CLIENT_INFORMATION, ComponentVersion.getVersion());//$NON-NLS-1$
        bTransaction.setClientInformation(clientInfo);
        return bTransaction;
    }

    /**
     * Generates BTX string from a BusinessTransaction instance.
     * @param bTransaction the instance of {@link BusinessTransaction}
     * @return XML string.
     * @throws BTXSerializationException
     */
    public String generateBTX(final BusinessTransaction bTransaction) throws BTXSerializationException {

        if (null == bTransaction) throw new IllegalArgumentException("Transaction cannot be null"); //$NON-NLS-1$

        /*
         * Remove all steps that have an empty message list as those do not qualify as valid steps and
         * they shall not be reported to the backend for further processing.
         */
        final Iterator<TransactionStep> stepIt = bTransaction.getTransactionStepList().iterator();
        while(stepIt.hasNext()) {
            final TransactionStep step = stepIt.next();
            if (step.getMessageList().size() == 0) {
                Log.w(LOG_TAG, "Step '" + step.getName() + "' has been removed since it contains no messages.");
                stepIt.remove();
            }
        }

        // The given declaration is written at the head of the XML output.
        final Serializer serializer = new Persister(new Format(XML_DECLARATION));
        final Writer writer = new StringWriter();
        try {
            serializer.write(bTransaction, writer);
        } catch (final Exception e) {
            throw new BTXSerializationException("Serialization failed for business transaction: "
                    + bTransaction.getName(), e);
        }
        final String btx = writer.toString();

        return btx;
    }

    /**
     * Add the client trace file to current BusinessTransaction instance.
     * Please refer to {@link ClientTraceType} on the meaning of clientFile.
     * @param bTransaction the instance of {@link BusinessTransaction}
     * @param fileName name of the trace file.
     * @param format trace format.
     * @param contentType content type of the trace file.
     * @param traceValue trace values.
     */
    public void addClientTraceToTransaction(final BusinessTransaction bTransaction, final String fileName, final String format,
            final String contentType, final String traceValue) {

        if (null == bTransaction) throw new IllegalArgumentException("Transaction cannot be null"); //$NON-NLS-1$
        final ClientTraceType clientTrace = new ClientTraceType();
        clientTrace.setFileName(fileName);
        clientTrace.setFormat(format);
        clientTrace.setContentType(contentType);
        clientTrace.setValue(traceValue);
        bTransaction.getClientTraceList().add(clientTrace);
    }


    /**
     * Creates a TransactionStep instance of fills in its static properties.
     * @param bTransaction the instance of {@link BusinessTransaction}
     * @return the created TransactionStep instance
     */
    public TransactionStep createStep(final BusinessTransaction bTransaction) {

        if (null == bTransaction) throw new IllegalArgumentException("Transaction cannot be null"); //$NON-NLS-1$
        // The lock on the class object keeps reading the list size and appending from interleaving
        // across threads, which would otherwise give two steps the same index.
        synchronized (TransactionStep.class) {
            // Indexes start at 1: with two existing steps the new one gets index 3, id
            // "<transactionId>-3" and name "Step-3".
            final int stepIndex = bTransaction.getTransactionStepList().size() + 1;
            final String id = bTransaction.getId() + "-" + String.valueOf(stepIndex); //$NON-NLS-1$
            final String name = STEP_NAME_PREFIX + String.valueOf(stepIndex);
            final String time = this.formatTimeStamp(System.currentTimeMillis());
            final String traceflags = getTraceFlagAsHexBinaryString(this.traceFlags);
            final TransactionStep tStep = new TransactionStep(id, name, time, traceflags, bTransaction.getGuid());
            tStep.setReqType(REQUEST_TYPE);
            tStep.setIndex(stepIndex);
            bTransaction.getTransactionStepList().add(tStep);
            return tStep;
        }
    }

    private static String getTraceFlagAsHexBinaryString(final int traceflag) {
        String ret;
        // The no-trace level yields an empty string instead of its hex form.
        if (traceflag == TraceFlags.TrcLvl_NONE) {
            ret = ""; //$NON-NLS-1$
        }
        else {
            // Padded to at least four hex digits: TrcLvl_MEDIUM (0x0a89) becomes "0a89" and
            // TrcLvl_LOW becomes "0000".
            ret = String.format("%04x", Integer.valueOf(traceflag)); //$NON-NLS-1$
        }
        return ret;
    }

    /**
     * Add a message as child to an existing TransactionStep instance;
     * @param tStep the parent TransactionStep instance.
     * @return the Message instance in case of successful adding.
     */
    public Message addMessage(final TransactionStep tStep) {

        if (null == tStep) throw new IllegalArgumentException("Step cannot be null"); //$NON-NLS-1$
        synchronized (Message.class) {

            // Message indexes are counted within each step, starting at 1.
            final int messageIndex = tStep.getMessageList().size() + 1;
            final IGuid rootContextId = tStep.getRootContextID();
            final IGuid transactionID = new GuidGenerator().generate128bitRandomGuid();
            final SAPPassport passport = new SAPPassport(rootContextId, transactionID, this.traceFlags);
            // The correlation ID is the root context hex, the step index and the message index,
            // for example "<rootHex>-2-3" for the third message of step 2.
            final String correlationID = String.format("%1$s-%2$d-%3$d", //$NON-NLS-1$
                    rootContextId.toHexBinary(),
                    Integer.valueOf(tStep.getIndex()),
                    Integer.valueOf(messageIndex));
            final Message message = new Message(BigInteger.valueOf(messageIndex), passport, transactionID, correlationID);

            message.setDsrGuid(transactionID.toHexBinary());
            message.setName(MESSAGE_NAME_PREFIX + messageIndex);
            // Counters and the duration start at 0, and a placeholder request line is set, so the
            // serialized message stays complete even if the caller never fills these in.
            message.setSent(BigInteger.valueOf(0L));
            message.setRcvd(BigInteger.valueOf(0L));
            message.setDuration(BigInteger.valueOf(0L));
            message.setRequestLine(DEFAULT_REQUESTLINE);
            message.setxTimestamp(this.formatTimeStamp(System.currentTimeMillis()));
            tStep.getMessageList().add(message);
            return message;
        }


    }

    /**
     * Add the client trace file to current Message instance.
     * Please refer to {@link ClientTraceType} on the meaning of clientFile.
     * @param message the instance of {@link Message}
     * @param fileName name of the trace file.
     * @param format trace format.
     * @param contentType content type of the trace file.
     * @param traceValue trace values.
     */
    public void addClientTraceToMessage(final Message message, final String fileName, final String format,
            final String contentType, final String traceValue) {

        if (null == message) throw new IllegalArgumentException("Message cannot be null"); //$NON-NLS-1$
        final ClientTraceType clientTrace = new ClientTraceType();
        clientTrace.setFileName(fileName);
        clientTrace.setFormat(format);
        clientTrace.setContentType(contentType);
        clientTrace.setValue(traceValue);
        message.getClientTraceList().add(clientTrace);
    }
    
    /**
     * Formats a timestamp according to the pattern UTC 'dd.MM.yyyy HH:mm:ss.SSS z'.
     * @param timeStamp - The time stamp to be formatted.
     * @return The formatted time stamp.
     */
    public String formatTimeStamp(final long timeStamp) {
        synchronized (this.dateFormatter) {
            return this.dateFormatter.format(new Date(timeStamp));
        }
    }
    
    public String flattenHeaders(final Map<String, String> headers) {
        // A null map gives null rather than an empty string; an empty map gives "".
        String s = null;
        
        if (headers != null) {
            final StringBuilder retBuilder = new StringBuilder();
            for (String key : headers.keySet()) {
                retBuilder.append(key).append(": ").append(headers.get(key)).append("\r\n");
            }
            s = retBuilder.toString();
        }
        
        return s;
    }

}
