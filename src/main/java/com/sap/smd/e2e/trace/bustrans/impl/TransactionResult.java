/*
 * Collects the step results of one business transaction and keeps running totals over them.
 * addTransStepResult merges each step's status into the transaction status by severity, adds the
 * step's error count and duration, adds its success counter only when the step is RESULT_OK, and
 * appends the step. TraceController.startTransactionResult sets the name, id, start time, trace
 * flag and client host through the setters. getAllMessageResults flattens the messages of all
 * steps in step order.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransactionResult implements ITransactionResult {
	private String busTransName;
	/**
	 * Default id that is used until setBusTransId is called, as
	 * TraceController.startTransactionResult does.
	 */
	private IGuid busTransId = GuidGenerator.getGuid("0000000000000000");
	/**
	 * Set at construction; setStartTimestamp overwrites it.
	 */
	private long startTimestamp = System.currentTimeMillis();

	/*
	 * holds the sum of all transaction steps response times
	 */
	private long transactionResponseTime = 0;

	/*
	 * the number of successes counted in steps that completed successfully
	 */
	private int successfulSteps = 0;

	/*
	 * the total number of messages planned during the run.
	 */
	private int plannedMessageCount = -1;

	private HashMap responses = new HashMap();

	/*
	 * counts number of errors during the run
	 */
	private int errorCount = 0;

	/**
	 * Starts at RESULT_UNDEFINED (0), so after the first step the status equals that step's status
	 * unless the step reports RESULT_ALL (-1).
	 */
	private int status = ResultStatus.RESULT_UNDEFINED;

	/**
	 * Raw list of TransactionStepResult; getAllMessageResults casts each element to that type.
	 */
	private ArrayList stepResults = new ArrayList();

	private File transactionFile = null;
	private File logDir = null;
	private ArrayList attachments = new ArrayList();
	private String clientHost = "Mobile SDK Client";

	private int trcFlag;

	public File getReplayLogDir() throws IOException {
		return logDir;
	}

	public int getPlannedMessageCount() {
		return plannedMessageCount;
	}

	public void addTransStepResult(TransactionStepResult tsResult) {

		int tsStatus = tsResult.getStatus();
		// Example: a transaction at RESULT_OK (1) receiving a step at RESULT_FAILED (4) with 2
		// errors and a duration of 300 ends at status 4, with errorCount up by 2, response time up
		// by 300, and successfulSteps unchanged.
		this.status = ResultStatus.merge(tsStatus, this.status);
		
		// sum up the number of errors
		this.errorCount += tsResult.getErrorCount();
		
		// sum up transaction response time (basically the sum of all steps
		// response time)
		this.transactionResponseTime += tsResult.getDuration();

		// A step with any other status adds nothing to successfulSteps, although its errors and
		// duration still count.
		if (tsStatus == ResultStatus.RESULT_OK) {
			successfulSteps += tsResult.getSuccessCounter();
		}

		stepResults.add(tsResult);

	}

	public int getStatus() {
		return this.status;
	}

	public Map getResponses() {
		return responses;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public String getBusTransName() {
		return busTransName;
	}

	public IGuid getBusTransId() {
		return busTransId;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public int getTraceFlag() {
		return trcFlag;
	}

	public long getTransactionResponseTime() {
		return transactionResponseTime;
	}

	public void setBusTransId(IGuid transId) {
		this.busTransId = transId;

	}

	public void setTrcFlag(int flag) {
		this.trcFlag = flag;

	}

	public String getClientHost() {
		return this.clientHost;
	}
	
	public void setClientHost(String host) {
		this.clientHost = host;
	}

	public int getSuccessfulSteps() {
		return successfulSteps;
	}

	public ArrayList getStepResults() {
		return stepResults;
	}

	/**
	 * Replaces only the list; status, errorCount, response time and successfulSteps keep their
	 * accumulated values.
	 */
	public void setStepResults(ArrayList stepResults) {
		this.stepResults = stepResults;
	}

	public ArrayList getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}

	/**
	 * Returns the same field as getTraceFlag.
	 */
	public int getTrcFlag() {
		return this.trcFlag;
	}

	public void setBusTransName(String busTransName) {
		this.busTransName = busTransName;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	/**
	 * Overwrites the accumulated sum; later addTransStepResult calls add onto the new value.
	 */
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	/**
	 * Returns all message results of all steps.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getAllMessageResults() {
		// A new list is built on each call; message results are grouped by step, in the order the
		// steps were added.
		ArrayList list = new ArrayList();
		for (Iterator stepIter = stepResults.iterator(); stepIter.hasNext();) {
			TransactionStepResult stepResult = (TransactionStepResult) stepIter.next();
			list.addAll(stepResult.getMessageResults());
		}

		return list;
	}

	public void setTransactionResponseTime(long respTime) {
		transactionResponseTime = respTime;
	}
	
	public String toString() {
		// Renders the long status name, so status must be between 0 and 6.
		return ResultStatus.toString(status);
	}

}
