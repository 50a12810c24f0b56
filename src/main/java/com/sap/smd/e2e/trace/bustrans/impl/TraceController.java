package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.IRequest;
import com.sap.smd.e2e.trace.bustrans.IResponse;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.GuidImpl;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceController {
	
	private static TraceController self = null;
	private TransactionResult taResult = null;
	
	// used to store the index of a message within a TA step
	private int index = 1;
	
	// used to store the HTTP requests and responses received during the transaction
	private ArrayList<IRequest> requestArray = null;
	// used to store the transaction step result objects created during the transaction
	private ArrayList<TransactionStepResult> stepArray = null;
	// used to store the transaction ids during the transaction
	private HashMap<Integer,String> transactionIdMap = null;
	// used to store the message result objects created during the transaction.
	// key of the HashMap is an identifier for the HTTP request and response.
	private HashMap<Integer, MessageResult> messageMap = null;
	// root context ID for the complete business transaction
	private IGuid rootContextId = null;

	private int traceFlag = 0x0A89;
	private String clientHost = "";
	private String clientTrace = "";
	private String clientTraceContentType = "text/plain";
  private String clientTraceFormat;
	
	private static final String X_CORRELATIONID_KEY = "X-CorrelationID";
	
	//private constructor to prevent instantiation
	private TraceController() {
		requestArray = new ArrayList<IRequest>();
		stepArray = new ArrayList<TransactionStepResult>();
		messageMap = new HashMap<Integer, MessageResult>();
		transactionIdMap = new HashMap<Integer,String>();
	}
	
	/**
	 * Lazy creation without synchronization; two threads racing here can each construct an
	 * instance.
	 */
	public static TraceController getInstance() {
		if(self == null) {
			self = new TraceController();
		}
		return self;
	}
	
	/**
	 * Sets the trace flag for details tracing.
	 * @param traceFlag
	 */
	public void setTraceFlag(int traceFlag) {
		this.traceFlag = traceFlag;
	}
	
	public int getTraceFlag() {
		return traceFlag;
	}
	
	/**
	 * Sets the device id, used as client host of the transaction. 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.clientHost = deviceId;
	}

	/**
	 * Sets the client trace for the messages, or hands it to the writer as full session trace. 
	 * @param trace
	 */
	public void addClientTrace(String trace, String contentType, String clientTraceFormat, boolean fullSessionTrace) {
		if(fullSessionTrace) {
			BusTransXmlWriter.getInstance().addFullClientTrace(trace, contentType, clientTraceFormat);
		}else{
			this.clientTrace = trace;
			if(contentType != null) {
				this.clientTraceContentType = contentType;
			}
			this.clientTraceFormat = clientTraceFormat;
		}
	}

	/**
	 * Starts the trace for a set of HTTP requests that belong together
	 * @param TA_NAME
	 */
	public void startTransactionResult(String TA_NAME) {	
		// Clears all steps and messages from any earlier transaction that was never stopped.
		reset();
		String s = (TA_NAME == null || TA_NAME.equals("")) ? "Sybase Mobile SDK Android Client" : TA_NAME;
		
		rootContextId = GuidGenerator.generateBusinessTransactionId();
		BusTransXmlWriter.getInstance().setBusinessTransactionTracingOn();

		taResult = new TransactionResult();
		taResult.setBusTransName(s);
		taResult.setBusTransId(rootContextId);
		taResult.setStartTimestamp(System.currentTimeMillis());
		taResult.setTrcFlag(traceFlag);
		taResult.setClientHost(clientHost);
		
	} 
	
	/**
	 * Creates a step for the given HTTP request.
	 * @param request
	 */
	public void createStep(IRequest request) {
		
		// create new step
		TransactionStepResult stepResult = new TransactionStepResult(taResult);
		// Steps are named from 1, so the first request gives "Step-1".
		stepResult.setName("Step-" + (requestArray.size() + 1));
		stepResult.setIndex(index);
		long startTime = System.currentTimeMillis();
		stepResult.setStartTime(startTime);
		stepResult.setTraceFlag(traceFlag);
		
		
		// stores new request and step in the corresponding array lists
		requestArray.add(request);
		stepArray.add(stepResult);

		index++;
	}
	
	/**
	 * Adds a new HTTP request and response to the existing step.
	 * @param request
	 * @param response
	 */
	public void addMessage(IRequest request, IResponse response, long firstByteSent, long lastByteReceived) {
		
		// create new message result
		MessageResult msgResult = new MessageResult();
		// Needs addTransactionId to have run for this request first; otherwise the lookup yields
		// null.
		GuidImpl guid = new GuidImpl(transactionIdMap.get(getRequestIndex(request)));	
		
		msgResult.setDsrGuid(guid);
		msgResult.setIndex(1);
		
		// fill message result with request data, timing and response data
		int arrayIndex = getRequestIndex(request);
		msgResult.setName("Mesage-" + requestArray.size());
		
		String requestLine = request.getContent();
		
		msgResult.setRequestLine(requestLine);
		msgResult.setStartAll(firstByteSent);
		msgResult.setDuration(lastByteReceived - firstByteSent);
		msgResult.setFirstByteSent(firstByteSent);
		msgResult.setLastByteRcvd(lastByteReceived);
		
		// rebuild request header at this point
		
		String requestHeaders = request.getHeaders();
		// Adds a correlation header only when the request headers do not already contain one.
		if(!request.getHeaders().contains(X_CORRELATIONID_KEY)) {
			requestHeaders +=  X_CORRELATIONID_KEY + ": " + getCorrelationId(request) + "\r\n";
		} 
		msgResult.setRequestHeader(requestHeaders);
		msgResult.setSentBytes(request.getSentBytes());
		msgResult.addClientTrace(clientTrace, clientTraceContentType, clientTraceFormat);
		
		// response might be null
		if(response != null) {
			msgResult.setResponseCode(response.getResponseCode());
			msgResult.setResponseHeader(response.getHeaders());
			msgResult.setRecvBytes(response.getReceivedBytes());
		}
		
		// store message in message map
		messageMap.put(arrayIndex, msgResult);
	}
	
	/**
	 * Stops a transaction result and builds the XML with the
	 * trace data using the BusTransXmlWriter.
	 */
	public void stopTransactionResult() {
		
		// Tracing is switched off before the XML is built, and reset runs after, so stored data is
		// gone once this returns.
		BusTransXmlWriter.getInstance().setBusinessTransactionTracingOff();
		// generate the bus trans xml from the stored trace data
		generateXML();
		reset();
	}
	
	private void generateXML() {
		BusTransXmlWriter writer = BusTransXmlWriter.getInstance();
		writer.transactionStarted(taResult, "Mobile");
		
		for(int i = 0; i < stepArray.size();i++) {
			TransactionStepResult stepResult = stepArray.get(i);
			writer.transactionStepStarted(stepResult);
			// Null when no message was added for step i.
			writer.messageFinished(messageMap.get(i));
			writer.transactionStepFinished(stepResult);
		}
		writer.transactionFinished(taResult);
	}
	
	private void reset() {
		taResult = null;
		this.rootContextId = null;
		// Sets the trace text to null, while the content type and format carry over into the next
		// transaction.
		this.clientTrace = null;
		index = 1;
		requestArray = new ArrayList<IRequest>();
		stepArray = new ArrayList<TransactionStepResult>();
		messageMap = new HashMap<Integer, MessageResult>();
		transactionIdMap = new HashMap<Integer,String>();
	}
	
	public byte[] getTransactionXML() {
		return BusTransXmlWriter.getInstance().getTransactionXML();
	}
	
	/**
	 * Returns the index of the given request within the request array.
	 * -1 will be returned if the given request is not included in the request array.
	 * @param request
	 * @return
	 */
	private int getRequestIndex(IRequest request) {
		// Compares with equals and keeps the last match, so two equal requests both map to the
		// later index.
		int returnValue = -1;
		for(int i = 0; i < requestArray.size();i++) {
			IRequest actRequest = requestArray.get(i);
			if(actRequest.equals(request)) {
				returnValue = i;
			}
		}
		return returnValue;
	}
	
	public IGuid getRootContextId() {
		return this.rootContextId;
	}
	
	/**
	 * Returns a GUID as string for the identification of a request in the trace.
	 * @param request
	 * @return
	 */
	public String getCorrelationId(IRequest request) {
		// Must be called after startTransactionResult, or getRootContextId is null and this
		// throws. The index is one-based, so the first request gives "<hex>-1-1".
		String returnValue = getRootContextId().getHex() + "-" + (getRequestIndex(request) + 1) + "-" + "1";
		return returnValue;
	}
	
	public void addTransactionId(IRequest request, String value) {
		// An unknown request is stored under key -1.
		transactionIdMap.put(getRequestIndex(request), value);
	}
}
