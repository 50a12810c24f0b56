package com.sap.smp.client.supportability.e2e.btxmodel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A named event written as child elements, not attributes.
 */
@Root(name = "Event")
public class Event {

    /**
     * All three elements are required, so a null in any of them makes serialization fail.
     */
    @Element(required = true)
    protected String name;

    /**
     * Written with hyphenated element names that differ from the field names.
     */
    @Element(name = "event-timestamp", required = true)
    protected String eventTimestamp;

    @Element(name = "event-url", required = true)
    protected String eventUrl;

    /**
     * The arguments are stored as given; nothing here checks for null.
     */
    public Event(final String n, final String timestamp, final String url) {
        this.name = n;
        this.eventTimestamp = timestamp;
        this.eventUrl = url;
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
     * Gets the value of the eventTimestamp property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getEventTimestamp() {
        return eventTimestamp;
    }

    /**
     * Sets the value of the eventTimestamp property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setEventTimestamp(final String value) {
        this.eventTimestamp = value;
    }

    /**
     * Gets the value of the eventUrl property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getEventUrl() {
        return eventUrl;
    }

    /**
     * Sets the value of the eventUrl property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setEventUrl(final String value) {
        this.eventUrl = value;
    }

}
