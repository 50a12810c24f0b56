/*
 * Carries the passport and correlation id header values for one request and decides, with caching,
 * whether to trace it. Each setter and reset clears the cached decision.
 */
package com.sap.smd.e2e.trace.passport;

public class PassportVO {
	private String passport;
	private String correlationId;
	private boolean shouldTrace;
	private boolean shouldTraceEvaluated;

	public PassportVO() {
		reset();
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
		shouldTraceEvaluated = false;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
		shouldTraceEvaluated = false;
	}

	public boolean hasTraceHeaders() {
		return passport != null || correlationId != null;
	}

	public void reset() {
		passport = null;
		correlationId = null;
		shouldTraceEvaluated = false;
	}

	public boolean shouldTrace() {
		if (!shouldTraceEvaluated) {
			// A passport takes precedence: it traces only when its flag has DSR_ABAP_TRACE_FLAG
			// set. Without a passport, any correlation id turns tracing on.
			if (passport != null) {
				shouldTrace = (DsrUtils.trcLevelIsAtLeastMedium(passport));
			} else {
				shouldTrace = (correlationId != null);
			}
			shouldTraceEvaluated = true;
		}
		return shouldTrace;
	}

	public String toString() {
		// Capacity hint: 20 leaves room for the four brackets and for null values, which append as
		// null, e.g. [null]{abc}.
		int len = 20;
		if (passport != null) {
			len += passport.length();
		}
		if (correlationId != null) {
			len += correlationId.length();
		}
		StringBuffer sb = new StringBuffer(len);
		sb.append("[").append(passport).append("]");
		sb.append("{").append(correlationId).append("}");
		return sb.toString();
	}
}
