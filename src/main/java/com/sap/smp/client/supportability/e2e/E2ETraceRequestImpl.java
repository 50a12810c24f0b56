/*
 * Records the timings, headers and byte counts of one traced HTTP request, and supplies header
 * values taken from the step's Message. Every recording call is synchronized and forwarded to the
 * current state object. That object starts as E2ETraceRequestImplStarted and is replaced by
 * E2ETraceRequestImplEnded in endRequest, after which recording calls only log. Authorization
 * header values are masked before they are forwarded.
 */
package com.sap.smp.client.supportability.e2e;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.supportability.e2e.btxmodel.Message;

import java.math.BigInteger;
import java.util.Map;

/**
 * This class stores the context of an http communication. Multiple instances of this class can exist in a {@link E2ETraceStepImpl}.
 */
class E2ETraceRequestImpl implements E2ETraceRequest {
	private static final String AUTHORIZATION = "Authorization";
	long firstByteSent;
	long lastByteSent;
	long firstByteReceived;
	long lastByteReceived;

	Map<String, String> requestHeadersMap;
	BigInteger duration;
	Message message;

	/**
	 * Replaced only inside endRequest, under this object's monitor, so no forwarded call sees a
	 * half-switched state.
	 */
	private E2ETraceRequest requestState; // implements the State pattern
	/**
	 * getTraceInfo always returns this instance, whatever the state, not the one the state object
	 * creates.
	 */
	private final TraceInfo traceInfo = new TraceInfoImpl(this);

	/**
	 * Constructor
	 * 
	 * @param message Passport&Tag content of an active step.
	 */
	E2ETraceRequestImpl(Message message) {
		this.message = message;
		requestState = new E2ETraceRequestImplStarted(this);
	}

	@Override
	public synchronized void endRequest() {
		// A repeated endRequest does nothing here, so the ended state's warning is never reached
		// through this class.
		if (requestState.getStatus() != RequestStatus.Ended) {
			requestState = new E2ETraceRequestImplEnded(this);
		}
	}

	@Override
	public TraceInfo getTraceInfo() {
		return traceInfo;
	}

	@Override
	public synchronized String getPassportHttpHeader() {
		return message.getPassport().toHeaderString();
	}

	@Override
	public synchronized String getCorrelationIDHttpHeader() {
		return message.getCorrelationID();
	}

	@Override
	public synchronized String getTransactionID() {
		return message.getTransactionID().toHexBinary();
	}
	
	@Override
	public synchronized void markSending() {
		requestState.markSending();
	}
	
	@Override
	public synchronized void markSent() {
		requestState.markSent();
	}
	
	@Override
	public synchronized void markReceiving() {
		requestState.markReceiving();
	}
	
	@Override
	public synchronized void markReceived() {
		requestState.markReceived();
	}

	@Override
	public synchronized void setByteCountSent(long count) {
		requestState.setByteCountSent(count);
	}

	@Override
	public synchronized void setByteCountReceived(long count) {
		requestState.setByteCountReceived(count);
	}

	@Override
	public synchronized void setRequestHeaders(String headers) {
		// Splits on LF or CRLF, masks each line starting with Authorization and rejoins with CRLF,
		// including after the last line. For example, "Host: x\nAuthorization: Basic abc" becomes
		// "Host: x\r\nAuthorization: Basic ***************\r\n".
		String[] headersStr = headers.split("\\r?\\n");
		for (int i=0; i<headersStr.length; i++) {
			String header = headersStr[i];
			if(header.startsWith(AUTHORIZATION)) {
				String value = header.replace("Authorization: ", "");
				headersStr[i] = "Authorization: " + obfuscateAuthorizationHeaderValue(value);
			}
		}
		
		StringBuffer strBuffer = new StringBuffer();		
		for (String header : headersStr) {
			strBuffer.append(header + "\r\n");
		}
		
		requestState.setRequestHeaders(strBuffer.toString());
	}

	@Override
	public synchronized void setResponseHeaders(String headers) {
		requestState.setResponseHeaders(headers);
	}

	@Override
	public synchronized void setRequestHeaders(Map<String, String> headers) {
		// The masked value is written into the caller's map itself before that map is forwarded.
		if (headers.containsKey(AUTHORIZATION)) {
			String value = headers.get(AUTHORIZATION);
			value = obfuscateAuthorizationHeaderValue(value);
			headers.put(AUTHORIZATION, value);
		}
		requestState.setRequestHeaders(headers);
		

	}

	@Override
	public synchronized void setResponseHeaders(Map<String, String> headers) {
		requestState.setResponseHeaders(headers);
	}

	@Override
	public synchronized void setRequestLine(String requestLine) {
		requestState.setRequestLine(requestLine);
	}

	@Override
	public synchronized void setReturnCode(String returnCode) {
		requestState.setReturnCode(returnCode);
	}

	@Override
	public synchronized void setDuration(long duration) {
		requestState.setDuration(duration);
	}

	@Override
	public synchronized RequestStatus getStatus() {
		return requestState.getStatus();		
	}

	private String obfuscateAuthorizationHeaderValue(String value) {
		// Keeps only a recognised scheme followed by fixed asterisks: "Bearer xyz" becomes "Bearer
		// ***************", and an unrecognised value becomes the asterisks alone.
		String obfuscate = "***************";
		//Find possible authentication types
		for (AuthorizationTypes type : AuthorizationTypes.values()) {
			if (value.startsWith(type.toString())) {
				obfuscate = type.toString() + " " + obfuscate;
				break;
			}
		 }			
		return obfuscate;
	}
	
	private enum AuthorizationTypes {
		  Basic,
		  Digest,
		  Bearer;
	}
}
