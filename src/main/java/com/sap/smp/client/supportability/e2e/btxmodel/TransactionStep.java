package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.guid.IGuid;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * One step of a BusinessTransaction. It holds messages, events and traces as inline repeated
 * children.
 */
@Root(name = "TransactionStep")
public class TransactionStep {

    /**
     * Element names use underscores and differ from the field names; a change here changes the XML
     * contract.
     */
    @Element(name = "press_enter_timestamps", required = false)
    protected String pressEnterTimestamps;

    /**
     * A nested object. When set, its own required elements must be filled or serialization fails.
     */
    @Element(required = false)
    protected PerformanceCounterDataCollector performanceCounterDataCollector;

    @Element(name = "click_leftButton_timestamps", required = false)
    protected String clickLeftButtonTimestamps;

    @Element(required = false)
    protected Screenshot screenshot;

    /**
     * The three inline lists start empty and are returned live by their getters. Whatever callers
     * add is what gets written.
     */
    @ElementList(inline = true, required = false)
    protected List<Event> eventList = new ArrayList<Event>();

    @ElementList(inline = true, required = false)
    protected List<ClientTraceType> clientTraceList = new ArrayList<ClientTraceType>();

    /**
     * The messages of this step. Each one needs a non-null id to serialize.
     */
    @ElementList(inline = true, required = false)
    protected List<Message> messageList = new ArrayList<Message>();

    /**
     * The id, name and time attributes are required, so all must be non-null when written.
     */
    @Attribute(required = true)
    protected String id;

    @Attribute(required = true)
    protected String name;

    @Attribute(required = true)
    protected String time;

    /**
     * Optional. A null value passed to the constructor just leaves the attribute out.
     */
    @Attribute(required = false)
    protected String traceflags;
    
    /**
     * Optional CPU figures as BigInteger; null leaves the attribute out.
     */
    @Attribute(required = false)
    protected BigInteger ucpu;
    
    @Attribute(required = false)
    protected BigInteger kcpu;

    @Attribute(required = false)
    protected String reqType;

    /**
     * Not serialized. It stays 0 until setIndex is called and is 0 again after reading back.
     */
    @Transient
    int index;

    /**
     * Kept in memory only, with no setter, so it is fixed at construction and null after reading
     * back.
     */
    @Transient
    private IGuid rootContextID;

    /**
     * Create a new instance of this object.
     * 
     * @param id ID value
     * @param name Name value
     * @param time Time value
     * @param traceflags Trace flags to associate with this object
     * @param rootContextID Root Context Guid associated with this object
     */
    public TransactionStep(final String id,
            final String name,
            final String time,
            final String traceflags,
            final IGuid rootContextID) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.traceflags = traceflags;
        this.rootContextID = rootContextID;
    }

    /**
     * Live list; adding events changes this step's XML directly.
     */
    public List<Event> getEventList() {
        return eventList;
    }

    public List<ClientTraceType> getClientTraceList() {
        return clientTraceList;
    }

    public String getClickLeftButtonTimestamps() {
        return clickLeftButtonTimestamps;
    }

    public void setClickLeftButtonTimestamps(final String value) {
        this.clickLeftButtonTimestamps = value;
    }

    public Screenshot getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(final Screenshot value) {
        this.screenshot = value;
    }

    public PerformanceCounterDataCollector getPerformanceCounterDataCollector() {
        return performanceCounterDataCollector;
    }

    public void setPerformanceCounterDataCollector(final PerformanceCounterDataCollector value) {
        this.performanceCounterDataCollector = value;
    }

    public String getPressEnterTimestamps() {
        return pressEnterTimestamps;
    }

    public void setPressEnterTimestamps(final String value) {
        this.pressEnterTimestamps = value;
    }

    /**
     * Live list; messages added here are written inline under the step.
     */
    public List<Message> getMessageList() {
        return messageList;
    }

    /**
     * Gets the value of the name property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setId(final String value) {
        this.id = value;
    }

    /**
     * Gets the value of the time property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getTime() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setTime(final String value) {
        this.time = value;
    }

    /**
     * Gets the value of the traceflags property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getTraceflags() {
        return traceflags;
    }

    /**
     * Sets the value of the traceflags property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setTraceflags(final String value) {
        this.traceflags = value;
    }

    /**
     * Gets the value of the ucpu property.
     * 
     * possible object is {@link BigInteger }
     * 
     */
    public BigInteger getUcpu() {
        return ucpu;
    }

    /**
     * Sets the value of the ucpu property.
     * 
     * allowed object is {@link BigInteger }
     * 
     */
    public void setUcpu(final BigInteger value) {
        this.ucpu = value;
    }

    /**
     * Gets the value of the kcpu property.
     * 
     * possible object is {@link BigInteger }
     * 
     */
    public BigInteger getKcpu() {
        return kcpu;
    }

    /**
     * Sets the value of the kcpu property.
     * 
     * allowed object is {@link BigInteger }
     * 
     */
    public void setKcpu(final BigInteger value) {
        this.kcpu = value;
    }

    /**
     * Gets the value of the reqType property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getReqType() {
        return reqType;
    }

    /**
     * Sets the value of the reqType property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setReqType(final String value) {
        this.reqType = value;
    }

    /**
     * Set the step index.
     * 
     * @param stepIndex index value
     */
    public void setIndex(final int stepIndex) {
        // Any int is accepted. The value is never written to the XML.
        this.index = stepIndex;
    }

    /**
     * Retrieve the step index.
     * 
     * @return index value of this object.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Retrieve the Root Context GUID for this object.
     * 
     * @return Root Context Guid associated with this object
     */
    public IGuid getRootContextID() {
        return rootContextID;
    }
}
