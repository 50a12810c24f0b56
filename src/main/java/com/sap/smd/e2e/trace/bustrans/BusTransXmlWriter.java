/*
 * Builds one business-transaction XML document per transaction in memory by pushing SAX events
 * through an identity transformer into a byte buffer. One shared instance is driven by call order:
 * transactionStarted opens the root element, transactionStepStarted records a step that is written
 * only when the next message arrives, messageFinished writes each Message element,
 * transactionStepFinished closes the step, and transactionFinished closes the root and marks the
 * bytes ready for getTransactionXML. The inner XmlWriter poses as an XMLReader so the transformer
 * hands it the serializing ContentHandler, and every element is written through that handler. SAX
 * failures while writing are logged and not thrown.
 */
package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.util.ILog;
import com.sap.smd.e2e.trace.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Collects transaction data and writes it as a business transaction xml
 */
public final class BusTransXmlWriter {

    public static final String FIRSTBYTESENTHEADER = "BTXW_firstByteSent";

    public static final String LASTBYTESENTHEADER = "BTXW_lastByteSent";

    public static final String FIRSTBYTERECEIVEDHEADER = "BTXW_firstByteReceived";

    public static final String LASTBYTERECEIVEDHEADER = "BTXW_lastByteReceived";

    /**
     * Day, month and year pattern with milliseconds and a zone name; getDateFormat pairs it with
     * UTC, so every timestamp written carries the UTC zone name.
     */
    public static final String DATEPATTERN_TZ = "dd.MM.yyyy HH:mm:ss.SSS z";

    /**
     * One formatter per instance, shared by every timestamp conversion in the transaction, step
     * and message paths.
     */
    public final DateFormat DATEFORMATTER_TZ;

    private final static ILog _logger = LogFactory.getLogger(BusTransXmlWriter.class);

    /**
     * Created lazily in getInstance; all callers share its buffer, pending step state and pending
     * full client trace.
     */
    private static BusTransXmlWriter self = null;

    /**
     * Replaced with a fresh buffer at each transactionStarted, so bytes from an earlier
     * transaction are dropped; null until the first start.
     */
    private ByteArrayOutputStream _xmlOut;

    /**
     * Created once; the same XmlWriter serves every transaction and receives a new ContentHandler
     * from each transactionStarted.
     */
    private final XmlWriter _writer;

    /**
     * Only compared with zero when a transaction starts: zero writes autoTraceCollection as true,
     * any other value as false.
     */
    private int _traceFlag;

    /**
     * Read by XmlWriter for the root clientHost attribute; the constructor default is overwritten
     * with taResult.getClientHost() before each root element is written.
     */
    private String _clientHost;

    /**
     * Set only after the root element closes without a SAX error; getTransactionXML returns null
     * until then.
     */
    private boolean isXmlReady;
    
    /**
     * Only held and exposed through its getter and the on/off setters; none of the writing methods
     * here read it.
     */
    private boolean isBusinessTransactionTracingStarted;

    // Full client trace, written once at the start of the next business transaction
    private String fullClientTrace; // trace

    /**
     * Defaults to text/plain; addFullClientTrace replaces it only with a non-null value, so an
     * earlier content type is kept when a later trace gives none.
     */
    private String clientTraceContentType; // HEADER Content-Type field

    private String clientTraceFormat; // FORMAT field

    /**
     * Step recorded by transactionStepStarted but not yet written; non-null means its
     * TransactionStep element has not been opened.
     */
    private ITransactionStepResult _pendingTransactionStepResult;

    private BusTransXmlWriter() {
        DATEFORMATTER_TZ = getDateFormat();
        _writer = new XmlWriter();
        _clientHost = "Mobile SDK Client";
        isXmlReady = false;
        isBusinessTransactionTracingStarted = false;
        clientTraceContentType = "text/plain";
        _pendingTransactionStepResult = null;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BusTransXmlWriter getInstance() {
        if (self == null) {
            self = new BusTransXmlWriter();
        }
        return self;
    }

    private static DateFormat getDateFormat() {
        final DateFormat df = new SimpleDateFormat( DATEPATTERN_TZ );
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    /**
     * Triggers BussTransXML-creation process
     * 
     * @param taResult
     */
    public void transactionStarted( final ITransactionResult taResult ) {
        transactionStarted(taResult, "EEM");
    }

    /**
     * Triggers BussTransXML-creation process
     * 
     * @param taResult
     * @param clientType
     */
    public void transactionStarted( final ITransactionResult taResult, final String clientType ) {
        // New buffer for this transaction; the transform below connects the serializer to it.
        _xmlOut = new ByteArrayOutputStream();
        try {
            // Transforming a SAXSource makes the identity transformer register its serializing
            // handler through XmlWriter.setContentHandler and then call parse, which does nothing
            // here; the handler stays in _handler, so SAX events later sent by XmlWriter are
            // serialized into _xmlOut.
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            final SAXSource src = new SAXSource(_writer, new InputSource());
            final StreamResult result = new StreamResult(_xmlOut);
            transformer.transform(src, result);
        } catch (final TransformerConfigurationException ex) {
            // Returns early without writing the root element, leaving the new buffer empty.
            _logger.traceThrowableT(500, "scriptStarted(...)", "XMLWriter could not be initialized.", ex);
            return;
        } catch (final TransformerException ex) {
            _logger.traceThrowableT(500, "scriptStarted(...)", "XMLWriter could not be initialized.", ex);
            return;
        }
        // Start time is taken as epoch milliseconds and formatted in UTC with DATEPATTERN_TZ.
        final String startTime = DATEFORMATTER_TZ.format(new Date(taResult.getStartTimestamp()));
        // Must be set before startBusinessTransaction, which reads _clientHost for the root
        // attribute.
        _clientHost = taResult.getClientHost();
        try {
            // autoTraceCollection is derived here: a trace flag of 0 gives true, 1 gives false.
            // The root element stays open until transactionFinished.
            _writer.startBusinessTransaction(taResult.getBusTransName(), startTime, taResult.getBusTransId(), _traceFlag == 0,
                    clientType);
        } catch (final SAXException ex) {
            _logger.traceThrowableT(500, "scriptStarted(...)", "XML Writing beginning of document failed.", ex);
        }
    }

    /**
     * Writes a single message to the BussTransXML
     * 
     * @param result the message result to write
     */
    public void messageFinished( final IMessageResult result ) {

        // A pending transaction step start is written before the message
        if (_pendingTransactionStepResult != null) {
            // Runs even when result is null; the step element opens just before its first Message
            // and only once, since writeTransactionStepStarted clears the pending step.
            writeTransactionStepStarted();
        }
        
        if (result == null) {
            _logger.warningT("messageFinished", "MessageResult is null - skipped");
            return;
        }

        String firstByteSentTimestamp = null;
        String lastByteSentTimestamp = null;
        String firstByteRcvdTimestamp = null;
        String lastByteRcvdTimestamp = null;

        final String requestLine = result.getRequestLine();
        result.getRequestHeader();
        // Always empty, so addMessageElement never writes a requestBody element for it.
        final String requestBodyContent = ""; // request body is not written
        ClientTraceInfo clientTraceInfo = null;
        // Client trace info is built only when a trace is present, so its trace is non-null
        // wherever addMessageElement reads it.
        if (result.getClientTrace() != null) {
            clientTraceInfo = new ClientTraceInfo();
            clientTraceInfo.trace = result.getClientTrace();
            clientTraceInfo.contentType = result.getClientTraceContentType();
            clientTraceInfo.format = result.getClientTraceFormat();
        }
        final long durationAll = result.getDuration();
        Integer.toString(result.getResponseCode());
        final String resLngth = Long.toString(result.getRecBytes());
        final String sentLngth = Long.toString(result.getSentBytes());
        final String protocol = result.getProtocolForBusTransXml();

        // A zero byte timestamp counts as not recorded: the string stays null and the matching
        // element is left out of the Message.
        if (result.getFirstByteSent() != 0) {
            firstByteSentTimestamp = DATEFORMATTER_TZ.format(new Date(result.getFirstByteSent()));
        }
        if (result.getLastByteSent() != 0) {
            lastByteSentTimestamp = DATEFORMATTER_TZ.format(new Date(result.getLastByteSent()));
        }
        if (result.getFirstByteRcvd() != 0) {
            firstByteRcvdTimestamp = DATEFORMATTER_TZ.format(new Date(result.getFirstByteRcvd()));
        }
        if (result.getLastByteRcvd() != 0) {
            lastByteRcvdTimestamp = DATEFORMATTER_TZ.format(new Date(result.getLastByteRcvd()));
        }

        // Message start time, formatted in UTC like every other timestamp.
        final String startTime = DATEFORMATTER_TZ.format(new Date(result.getStartAll()));
        final String reqHeader = result.getRequestHeader();
        final String resHeader = result.getResponseHeader();
        final String respFileName = result.getResponseFileName();
        // Response code as decimal text, for example 200 becomes "200".
        final String status = "" + result.getResponseCode();
        final String dsrGuid = result.getDsrGuid();
        final String additionalInfo = result.getAdditionalInfo();

        try {
            // With Throwable also caught, any failure while writing one message is logged and the
            // caller carries on with the next message.
            _writer.addMessageElement(result.getIndex(), result.getName(), dsrGuid, startTime, durationAll, status,
                    resLngth, sentLngth, requestLine, reqHeader, requestBodyContent, resHeader, respFileName, additionalInfo, firstByteSentTimestamp,
                    lastByteSentTimestamp,
                    firstByteRcvdTimestamp, lastByteRcvdTimestamp, clientTraceInfo, protocol);
        } catch (final SAXException ex) {
            _logger.traceThrowableT(500, "messageFinished", "XML Writing of message failed.", ex);
        } catch (final Throwable t) {
            _logger.traceThrowableT(500, "messageFinished", "XML Writing of message failed.", t);
        }
    }

    public void transactionFinished( final ITransactionResult taResult ) {
        _logger.infoT("scriptStopped(...)", "entering");
        try {
            // Closes the root element and ends the document, so the serializer finishes writing
            // into _xmlOut.
            _writer.endBusinessTransaction();
            // Reached only when both SAX calls succeed.
            isXmlReady = true;
        } catch (final SAXException ex) {
            _logger.traceThrowableT(500, "scriptStopped(...)", "XML Writing end of document failed.", ex);
        }

    }

    /**
     * Returns the written transaction xml
     * 
     * @return the xml bytes, or null if the transaction is not finished yet
     */
    public byte[] getTransactionXML() {
        byte[] byteArray = null;
        // Until transactionFinished has succeeded, null is returned.
        if (isXmlReady) {
            try {
                // toByteArray returns a copy of the buffer; close and flush have no effect on a
                // ByteArrayOutputStream, so a later call returns the same bytes.
                byteArray = _xmlOut.toByteArray();
                _xmlOut.close();
                _xmlOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * If the step start is still pending, no element was opened, so nothing is closed, and the
     * pending step is dropped.
     */
    public void transactionStepFinished( final ITransactionStepResult txData ) {
        // Null here means messageFinished already wrote this step's start, so its open element is
        // closed.
        if (_pendingTransactionStepResult == null) {
            try {
                _writer.endTransactionStep();
            } catch (final SAXException ex) {
                _logger.traceThrowableT(500, "transactionStepFinished(...)", "XML Writing end of document failed.", ex);
            }
        } else {
            _pendingTransactionStepResult = null;
        }
    }

    private void writeTransactionStepStarted() {
        // Callers check that the pending step is non-null before calling.
        final ITransactionStepResult stepResult = _pendingTransactionStepResult;
        final String startTime = DATEFORMATTER_TZ.format(new Date(stepResult.getStartTime()));
        try {
            // Step attributes come straight from the step result: name, id, formatted start time,
            // trace flags and request type.
            _writer.startTransactionStep(stepResult.getName(), startTime, stepResult.getTransactionStepId(), stepResult.getTraceFlagAsString(), stepResult.getRequestType());
        } catch (final SAXException ex) {
            _logger.traceThrowableT(500, "writeTransactionStepStarted(...)", "XML Writing end of document failed.", ex);
        }
        // Cleared even after a SAX failure, so the start is not retried on the next message.
        _pendingTransactionStepResult = null;
    }

    public void transactionStepStarted( final ITransactionStepResult stepResult ) {
        // Only records the step; nothing is written until a message arrives, so a step without
        // messages produces no TransactionStep element. A second call before any message replaces
        // the first step.
        _pendingTransactionStepResult = stepResult;
    }

    /**
     * Setter for traceFlag
     * 
     * @param trcFlag
     */
    public void setTraceFlag( final int trcFlag ) {
        // Takes effect at the next transactionStarted, where it becomes the autoTraceCollection
        // attribute.
        _traceFlag = trcFlag;
    }

    /**
     * Takes a full client trace set it to trace
     * 
     * @param clientTrace Full client trace to be set
     */
    public void addFullClientTrace(String clientTrace, String contentType, String format) {
        // Held until the next root element is written, where it is emitted once and then cleared.
        fullClientTrace = clientTrace;
        if (contentType != null) {
            clientTraceContentType = contentType;
        }
        // Unlike the content type, the format is replaced even with null, which then leaves out
        // the format attribute.
        clientTraceFormat = format;
    }

    /**
     * Getter for isBusinessTransactionTracingStarted
     * 
     * @return isBusinessTransactionTracingStarted
     */
    public boolean isBusinessTransactionTracingStarted() {
        return isBusinessTransactionTracingStarted;
    }

    /**
     * Method to set isBusinessTransactionTracingStarted to true
     */
    public void setBusinessTransactionTracingOn() {
        isBusinessTransactionTracingStarted = true;
    }

    /**
     * Method to set isBusinessTransactionTracingStarted to false
     */
    public void setBusinessTransactionTracingOff() {
        isBusinessTransactionTracingStarted = false;
    }

    /**
     * Implements XMLReader only so it can serve as the SAXSource reader; its parse methods do
     * nothing, and the write methods below send SAX events straight to the handler the transformer
     * supplied. The other reader settings are stubs.
     */
    private class XmlWriter implements XMLReader {

        private static final String CLIENT_TRACE = "ClientTrace";

        /**
         * Empty namespace URI used for every element and attribute, so the output carries no
         * namespaces.
         */
        private static final String NSU = "";

        /**
         * SAX attribute type given to every attribute written.
         */
        private static final String CDATA = "CDATA";

        // Element names:
        private static final String ROOT = "BusinessTransaction";

        private static final String MESSAGE = "Message";

        private static final String TA_STEP = "TransactionStep";

        /**
         * Shared empty attribute list for the text-only child elements written by output.
         */
        private final Attributes EMPTY_ATTS = new AttributesImpl();

        /**
         * Set by the transformer during transactionStarted; every write method sends its events
         * here, so it must be set first.
         */
        private ContentHandler _handler;

        private static final String TIMESTAMP = "x-timestamp";

        private static final String DURATION = "duration";

        private static final String RETCODE = "returnCode";

        private static final String SENT = "sent";

        private static final String RCVD = "rcvd";

        private static final String FIRST_BYTE_SENT = "firstByteSent";

        private static final String LAST_BYTE_SENT = "lastByteSent";

        private static final String FIRST_BYTE_RCVD = "firstByteReceived";

        private static final String LAST_BYTE_RCVD = "lastByteReceived";

        private static final String REQUESTLINE = "requestLine";

        private static final String REQHEADER = "requestHeader";

        private static final String REQ_BODY = "requestBody";

        private static final String RESHEADER = "responseHeader";

        private static final String RESFILE = "responseFile";

        private static final String ADDITIONAL_INFO = "additionalInfo";
        
        private static final String AUTO_TRACE_COLLECTION = "autoTraceCollection";
        
        private static final String CLIENT_TYPE = "clientType";

        /**
         * Id of the step most recently started; used for that step's id attribute.
         */
        private String _transactionStepId;

        /**
         * Constructs a XmlWriter which actually writes the according Xml to output stream
         */
        public XmlWriter() {
        }

        public void startBusinessTransaction( final String buissTransName, final String startTimestamp, final IGuid id, boolean automaticTrcCollection, String clientType )
                throws SAXException {

            // startDocument comes first; endBusinessTransaction issues the matching endDocument.
            _handler.startDocument();
            
            final AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU, "xmlVersion", "xmlVersion", CDATA, "7.0.20");
            atts.addAttribute(NSU, "name", "name", CDATA, buissTransName);
            atts.addAttribute(NSU, "time", "time", CDATA, startTimestamp);
            // id must be non-null, since getHex is called on it.
            atts.addAttribute(NSU, "id", "id", CDATA, id.getHex());
            atts.addAttribute(NSU, "clientHost", "clientHost", CDATA, _clientHost);
            atts.addAttribute(NSU, AUTO_TRACE_COLLECTION, AUTO_TRACE_COLLECTION, CDATA, String.valueOf(automaticTrcCollection));
            // A null clientType leaves out the attribute; the one-argument transactionStarted
            // passes a non-null value.
            if (clientType != null) {
                atts.addAttribute(NSU, CLIENT_TYPE, CLIENT_TYPE, CDATA, clientType);
            }
            _handler.startElement(NSU, ROOT, ROOT, atts);

            // Write full client trace (if exists)
            if (fullClientTrace != null && !"".equals(fullClientTrace)) {
                // The full client trace becomes the first child of the root, ahead of any step or
                // message.
                writeClientTrace(CLIENT_TRACE, fullClientTrace.toCharArray(), clientTraceContentType, clientTraceFormat);
                fullClientTrace = null; //This is to make sure full client trace is not getting repeated in subsequent bus trans xml
            }
        }

        public void endBusinessTransaction() throws SAXException {
            // Closes the root element opened in startBusinessTransaction, then ends the document.
            _handler.endElement(NSU, ROOT, ROOT);
            _handler.endDocument();
        }

        public void startTransactionStep( final String name, final String timestamp, final String transactionStepId, final String traceFlags, final String reqType )
                throws SAXException {

            _transactionStepId = transactionStepId;

            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU, "name", "name", CDATA, name);
            atts.addAttribute(NSU, "id", "id", CDATA, _transactionStepId);
            atts.addAttribute(NSU, "time", "time", CDATA, timestamp);
            atts.addAttribute(NSU, "traceflags", "traceflags", CDATA, traceFlags);
            atts.addAttribute(NSU, "reqType", "reqType", CDATA, reqType);
            // Left open; endTransactionStep closes it, and Message elements written in between
            // become its children.
            _handler.startElement(NSU, TA_STEP, TA_STEP, atts);
        }

        public void endTransactionStep() throws SAXException {
            // Pairs with startTransactionStep; it assumes the step element is the one currently
            // open.
            _handler.endElement(NSU, TA_STEP, TA_STEP);
        }

        private void writeClientTrace( final String traceName, final char[] traceContent, final String contentType, final String format ) throws SAXException {
            final AttributesImpl atts = new AttributesImpl();
            // fileName carries traceName, which is ClientTrace in every call here.
            atts.addAttribute(NSU, "fileName", "fileName", CDATA, traceName);
            // A null content type or format leaves out that attribute.
            if (contentType != null) {
                atts.addAttribute(NSU, "content-type", "content-type", CDATA, contentType);
            }
            if (format != null) {
                atts.addAttribute(NSU, "format", "format", CDATA, format);
            }
            _handler.startElement(NSU, CLIENT_TRACE, CLIENT_TRACE, atts);
            // The trace is sent as character data, so the serializer escapes any markup characters
            // in it.
            _handler.characters(traceContent, 0, traceContent.length);
            _handler.endElement(NSU, CLIENT_TRACE, CLIENT_TRACE);
        }

        /**
         * Writes a Message element with its child elements to the XML.
         */
        public void addMessageElement( final int id, final String msgName, final String dsrGuid, final String startTime, final long responseTime, final String returnCode,
                final String resLength, final String reqLength, final String requestLine, final String reqHeaderContent, final String reqBodyContent,
                final String respHeaderContent, final String responseFileName, final String additionalInfo, final String firstByteSentTimestamp,
                final String lastByteSentTimestamp, final String firstByteRcvdTimestamp, final String lastByteRcvdTimestamp,
                final ClientTraceInfo clientTraceInfo, final String protocol ) throws SAXException {

            // Child order inside Message is fixed: timestamp, duration, return code, sent,
            // received, the optional byte timestamps, request line, headers, body, additional
            // info, client trace, then response file.
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute(NSU, "id", "id", CDATA, Integer.toString(id));
            atts.addAttribute(NSU, "name", "name", CDATA, msgName);
            atts.addAttribute(NSU, "dsrGuid", "dsrGuid", CDATA, dsrGuid);
            atts.addAttribute(NSU, "protocol", "protocol", CDATA, protocol);
            _handler.startElement(NSU, MESSAGE, MESSAGE, atts);
            output(TIMESTAMP, startTime);
            output(DURATION, Long.toString(responseTime));
            output(RETCODE, returnCode);
            // sent takes the request length and rcvd the response length; messageFinished passes
            // received bytes first, matching this parameter order.
            output(SENT, reqLength);
            output(RCVD, resLength);
            if (firstByteSentTimestamp != null) {
                output(FIRST_BYTE_SENT, firstByteSentTimestamp);
            }
            if (lastByteSentTimestamp != null) {
                output(LAST_BYTE_SENT, lastByteSentTimestamp);
            }
            if (firstByteRcvdTimestamp != null) {
                output(FIRST_BYTE_RCVD, firstByteRcvdTimestamp);
            }
            if (lastByteRcvdTimestamp != null) {
                output(LAST_BYTE_RCVD, lastByteRcvdTimestamp);
            }
            // Written even when null; output then leaves the element empty.
            output(REQUESTLINE, requestLine);

            if (reqHeaderContent != null && reqHeaderContent.length() > 0) {
                output(REQHEADER, reqHeaderContent);
            }
            if (reqBodyContent != null && reqBodyContent.length() > 0) {
                output(REQ_BODY, reqBodyContent);
            }
            // Response headers shorter than three characters, for example a two-character value,
            // are left out.
            if (respHeaderContent != null && respHeaderContent.length() >= 3) {
                output(RESHEADER, respHeaderContent);
            }
            if (additionalInfo != null) {
                output(ADDITIONAL_INFO, additionalInfo);
            }

            if (clientTraceInfo != null) {
            	// An empty trace writes no ClientTrace element.
            	if(!"".equals(clientTraceInfo.trace)){
            		writeClientTrace(CLIENT_TRACE, clientTraceInfo.trace.toCharArray(), clientTraceInfo.contentType, clientTraceInfo.format);
            	}
            }

            // Response file appears as an empty element carrying only its name attribute.
            if (responseFileName != null) {
                final AttributesImpl rsatts = new AttributesImpl();
                rsatts.addAttribute(NSU, "name", "name", CDATA, responseFileName);
                _handler.startElement(NSU, RESFILE, RESFILE, rsatts);
                _handler.endElement(NSU, RESFILE, RESFILE);
            }

            _handler.endElement(NSU, MESSAGE, MESSAGE);
        }

        // Write out the contents of elements that only have character data.
        private void output( final String name, final String data ) throws SAXException {
            _handler.startElement(NSU, name, name, EMPTY_ATTS);
            try {
                // Null data throws here; the exception is logged and the element is still closed
                // below, giving an empty element so the nesting stays balanced.
                _handler.characters(data.toCharArray(), 0, data.length());
            } catch (NullPointerException ex) {
                _logger.traceThrowableT(500, "output", "Name: " + name + " textdata: " + data, ex);
            }
            _handler.endElement(NSU, name, name);
        }

        /**
         * Returns the handler the transformer set.
         */
        @Override
        public ContentHandler getContentHandler() {
            return _handler;
        }

        @Override
        public DTDHandler getDTDHandler() {
            // Stub: no DTD, entity or error handlers are kept.
            return null;
        }

        @Override
        public EntityResolver getEntityResolver() {
            return null;
        }

        @Override
        public ErrorHandler getErrorHandler() {
            return null;
        }

        @Override
        public boolean getFeature( final String name ) throws SAXNotRecognizedException, SAXNotSupportedException {
            return false;
        }

        @Override
        public Object getProperty( final String name ) throws SAXNotRecognizedException, SAXNotSupportedException {
            return null;
        }

        /**
         * Does nothing, so the transformer's call returns at once and the document is written
         * later by the write methods.
         */
        @Override
        public void parse( final InputSource input ) throws IOException, SAXException {
        }

        @Override
        public void parse( final String systemId ) throws IOException, SAXException {
        }

        @Override
        public void setContentHandler( final ContentHandler handler ) {
            // Stores the serializing handler passed in during transactionStarted; each new
            // transaction replaces it.
            _handler = handler;
        }

        @Override
        public void setDTDHandler( final DTDHandler handler ) {
        }

        @Override
        public void setEntityResolver( final EntityResolver resolver ) {
        }

        @Override
        public void setErrorHandler( final ErrorHandler handler ) {
        }

        @Override
        public void setFeature( final String name, final boolean value ) throws SAXNotRecognizedException, SAXNotSupportedException {
        }

        @Override
        public void setProperty( final String name, final Object value ) throws SAXNotRecognizedException, SAXNotSupportedException {
        }
    }

    /**
     * Per-message holder carrying a message's client trace, content type and format into
     * addMessageElement.
     */
    private class ClientTraceInfo {
        String trace;

        String contentType;

        String format;
    }

}
