package com.sap.smp.client.supportability;

/**
 * Granularities of end-to-end tracing levels on the client.
 */
public enum E2ETraceLevel {
    /**
     * Grades rise with verbosity from LOW to HIGH; NONE gets the highest grade, so code that
     * compares grades must treat NONE separately.
     */
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    NONE(4);

    /** Weight of this object, for comparison operations */
    private int grade;

    private E2ETraceLevel(int grade) {
        this.grade = grade;
    }

    /**
     * @return the grade of trace level; useful for checks when a certain
     *         verbosity is required in order to execute an E2E-trace-related
     *         code block.
     */
    public int getGrade() {
        return grade;
    }
}
