package com.sap.smp.client.supportability.e2e.btxmodel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Required elements are timerStart, memoryCommittedBytes, totalProcessorTime and timerStop; the
 * constructor takes exactly these four.
 */
@Root(name = "PerformanceCounterDataCollector")
public class PerformanceCounterDataCollector {

    @Element(name = "Timer_start", required = true)
    protected String timerStart;

    /**
     * A primitive short, so it is never null and is always written even with required false. It
     * defaults to 0 when not set, and the largest value it holds is 32767.
     */
    @Element(name = "Performance_Interval_ms", required = false)
    protected short performanceIntervalMs;

    /**
     * Byte counts and processor times are Strings, written as given without checks.
     */
    @Element(name = "Memory_Committed_Bytes", required = true)
    protected String memoryCommittedBytes;

    /**
     * The optional IE_* elements start as null and are left out until their setters give them a
     * value.
     */
    @Element(name = "IE_Private_Bytes", required = false)
    protected String iePrivateBytes;

    @Element(name = "IE_Virtual_Bytes", required = false)
    protected String ieVirtualBytes;

    @Element(name = "IE_Workingset", required = false)
    protected String ieWorkingset;

    @Element(name = "Total_Processor_Time", required = true)
    protected String totalProcessorTime;

    @Element(name = "IE_Processor_Time", required = false)
    protected String ieProcessorTime;

    @Element(name = "Timer_stop", required = true)
    protected String timerStop;

    /**
     * Nothing here rejects a null argument. A null in any of the four fields fails only when the
     * object is serialized.
     */
    public PerformanceCounterDataCollector(final String timerStart,
            final String memoryCommittedBytes,
            final String totalProcessorTime,
            final String timerStop) {
        this.timerStart = timerStart;
        this.memoryCommittedBytes = memoryCommittedBytes;
        this.totalProcessorTime = totalProcessorTime;
        this.timerStop = timerStop;
    }

    /**
     * Gets the value of the timerStart property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getTimerStart() {
        return timerStart;
    }

    /**
     * Sets the value of the timerStart property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setTimerStart(final String value) {
        this.timerStart = value;
    }

    /**
     * Gets the value of the performanceIntervalMs property.
     * 
     */
    public short getPerformanceIntervalMs() {
        return performanceIntervalMs;
    }

    /**
     * Sets the value of the performanceIntervalMs property.
     * 
     */
    public void setPerformanceIntervalMs(final short value) {
        // A caller passing an int must cast it, and values above 32767 wrap around.
        this.performanceIntervalMs = value;
    }

    /**
     * Gets the value of the memoryCommittedBytes property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getMemoryCommittedBytes() {
        return memoryCommittedBytes;
    }

    /**
     * Sets the value of the memoryCommittedBytes property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setMemoryCommittedBytes(final String value) {
        this.memoryCommittedBytes = value;
    }

    /**
     * Gets the value of the iePrivateBytes property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getIEPrivateBytes() {
        // The accessor names use IE capitals, while the fields use ie.
        return iePrivateBytes;
    }

    /**
     * Sets the value of the iePrivateBytes property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setIEPrivateBytes(final String value) {
        this.iePrivateBytes = value;
    }

    /**
     * Gets the value of the ieVirtualBytes property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getIEVirtualBytes() {
        return ieVirtualBytes;
    }

    /**
     * Sets the value of the ieVirtualBytes property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setIEVirtualBytes(final String value) {
        this.ieVirtualBytes = value;
    }

    /**
     * Gets the value of the ieWorkingset property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getIEWorkingset() {
        return ieWorkingset;
    }

    /**
     * Sets the value of the ieWorkingset property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setIEWorkingset(final String value) {
        this.ieWorkingset = value;
    }

    /**
     * Gets the value of the totalProcessorTime property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getTotalProcessorTime() {
        return totalProcessorTime;
    }

    /**
     * Sets the value of the totalProcessorTime property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setTotalProcessorTime(final String value) {
        this.totalProcessorTime = value;
    }

    /**
     * Gets the value of the ieProcessorTime property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getIEProcessorTime() {
        return ieProcessorTime;
    }

    /**
     * Sets the value of the ieProcessorTime property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setIEProcessorTime(final String value) {
        this.ieProcessorTime = value;
    }

    /**
     * Gets the value of the timerStop property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getTimerStop() {
        return timerStop;
    }

    /**
     * Sets the value of the timerStop property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setTimerStop(final String value) {
        this.timerStop = value;
    }

}
