/*
 * Ordered log levels, each tied to a fixed grade. isEnabled compares grades to decide whether an
 * entry of this level passes a threshold level.
 */
package com.sap.smp.client.supportability;

/**
 * Severity levels of client log entries.
 */
public enum ClientLogLevel {
    /**
     * Grades rise with verbosity: the lower the grade, the more severe the level. ALL has the
     * highest grade, so a threshold of ALL lets every entry pass.
     */
    FATAL(1),
    ERROR(2),
    WARNING(3),
    INFO(4),
    DEBUG(5),
    ALL(6);

    /** Weight of this object, for comparison operations */
    private int grade;

    private ClientLogLevel(int grade) {
        this.grade = grade;
    }

    /**
     * @return the grade of the log level; lower grades are more severe.
     */
    public int getGrade() {
        return grade;
    }

    /**
     * @param threshold the level currently logged
     * @return true if entries of this level pass the given threshold
     */
    public boolean isEnabled(ClientLogLevel threshold) {
        // DEBUG against an INFO threshold gives 5 <= 4, which is false. ERROR against INFO gives 2
        // <= 4, which is true.
        return grade <= threshold.getGrade();
    }
}
