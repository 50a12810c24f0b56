package com.sap.smp.client.supportability;

import java.util.List;

/**
 * Groups the requests / connections of a trace.
 */
public interface E2ETraceStep {
    /**
     * Starts a new e2ETraceRequest and adds it to the list of e2ETraceRequests.
     * @return the started request
     */
    E2ETraceRequest startRequest();

    /**
     * Ends the given request. Calling this method will cause the given request's {@code endRequest()} method to be called and all its attached steps will be terminated as well.
     *
     * @param e2ETraceRequest the request to end
     */
    @Deprecated
    void endRequest(E2ETraceRequest e2ETraceRequest);

    /**
     * Ends this step and marks all its related objects as terminated.
     */
    void endStep();

    /**
     * @return The requests related to this element.
     */
    List<E2ETraceRequest> getRequests();

    /**
     * Getter for the {@link StepStatus} of this element.
     * @return The {@link StepStatus} of this element.
     */
    StepStatus getStatus();

    /**
     * Denotes whether a certain {@link E2ETraceStep} is ended or not.
     */
    public enum StepStatus { Started, Ended }
}
