/*
 * Collects the measured outcome of one transaction step: its start and end times, bytes sent and
 * received, a worst status, error messages and the message results added to it. Each
 * addMessageResult call folds a message's bytes, status and exceptions into running totals and
 * links the message back to this step. getDuration instead sums durations over the stored message
 * list. The step id is either passed in or built lazily from the owning transaction's id and this
 * step's index, so the index must be set before the first getTransactionStepId call.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.bustrans.ITransactionStepResult;
import com.sap.smd.e2e.trace.passport.DsrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionStepResult implements ITransactionStepResult {
	private final ITransactionResult transactionResult;
	private int index;
	private long _startTime = 0;
	private long _endTime = 0;
	private long _bytesSend = 0;
	private long _bytesReceived = 0;
	private long _execTime = 0;
	private long _readTime = 0;
	private String _transStepId;
	private int _traceFlag;
	private int errorCount = 0;
	private int status = 0;
	private File _stepScreenshot = null;
	private List errorMessages = new ArrayList();
	private String _name = null;
	private int successCounter = 0;

	private ArrayList messageResults = new ArrayList();

	private String requestType = "http";

	/**
	 * Leaves the start time at zero and the step id null, so getTransactionStepId derives the id
	 * later.
	 */
	public TransactionStepResult(ITransactionResult transResult) {
		transactionResult = transResult;
	}

	/**
	 * Stamps the start time with the current clock. A non-null step id given here is kept and
	 * never derived.
	 */
	public TransactionStepResult(TransactionResult transResult,
			String transStepId, int traceFlag) {
		_startTime = System.currentTimeMillis();
		_transStepId = transStepId;
		_traceFlag = traceFlag;
		this.transactionResult = transResult;
	}

	public final void addMessageResult(MessageResult msgResult) {
		_bytesSend += msgResult.getSentBytes();
		_bytesReceived += msgResult.getRecBytes();
		int msgStatus = msgResult.getStatus();
		// Keeps the highest numeric status of all messages added so far.
		status = Math.max(status, msgStatus);
		List msgExceptions = msgResult.getExceptions();
		// Only exceptions from message results raise errorCount; addError adds a message without
		// counting it.
		errorCount += msgExceptions.size();
		errorMessages.addAll(msgExceptions);

		messageResults.add(msgResult);
		msgResult.setStepResult(this);
	}

	public final long getEndTime() {
		return _endTime;
	}

	public final long getStartTime() {
		return _startTime;
	}

	public final void setStepScreenShotFile(File file) {
		_stepScreenshot = file;
	}

	public final File getStepScreenShotFile() {
		return _stepScreenshot;
	}

	/**
	 * Sums the durations of the messages in the current list, so the result does not depend on the
	 * start or end time.
	 */
	public final long getDuration() {
		long duration = 0;
		for (Iterator iterator = getMessageResults().iterator(); iterator
				.hasNext();) {
			MessageResult res = (MessageResult) iterator.next();
			duration += res.getDuration();
		}
		return duration;
	}

	public final long getBytesSend() {
		return _bytesSend;
	}

	public final long getBytesReceived() {
		return _bytesReceived;
	}

	public final long getExecTime() {
		return _execTime;
	}

	public final long getReadTime() {
		return _readTime;
	}

	public final String getTransactionStepId() {
		if (_transStepId == null) {
			// Built once and then cached: with bus transaction hex ABC and index 3 the id is
			// ABC-3, and a later setIndex does not change it.
			_transStepId = getTransactionResult().getBusTransId().getHex() + "-"
					+ getIndex();
		}
		return _transStepId;
	}

	public int getStatus() {
		return status;
	}

	public int getTraceFlag() {
		return _traceFlag;
	}

	public String getTraceFlagAsString() {
		String s;
		if (_traceFlag == DsrUtils.TraceFlags.TrcLvl_NONE) {
			s = "";
		} else {
			// Left-pads the hex form to four digits with '0' characters, so 0x89 gives 0089.
			byte[] src = Integer.toHexString(_traceFlag).getBytes();
			byte[] dest = { 0x30, 0x30, 0x30, 0x30 };
			System.arraycopy(src, 0, dest, 4 - src.length, src.length);
			s = new String(dest);
		}
		return s;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public List getErrorMessages() {
		return errorMessages;
	}

	public int getSuccessCounter() {
		return successCounter;
	}

	public void setSuccessCounter(int successCounter) {
		this.successCounter = successCounter;
	}

	public void addError(ErrorInfo ei) {
		status = ResultStatus.merge(status, ei.getStatus());
		errorMessages.add(ei);
	}

	public ArrayList getMessageResults() {
		return messageResults;
	}

	/**
	 * Replaces only the list; the byte totals, status and error count keep the values accumulated
	 * by addMessageResult, while getDuration reads the new list.
	 */
	public void setMessageResults(ArrayList messageResults) {
		this.messageResults = messageResults;
	}

	public String toString() {
		return ResultStatus.toString(status);
	}

	public ITransactionResult getTransactionResult() {
		return transactionResult;
	}

	public void setStartTime(long startTime) {
		_startTime = startTime;
	}

	public void setEndTime(long endTime) {
		_endTime = endTime;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTraceFlag(int traceFlag) {
		_traceFlag = traceFlag;
	}

}
