package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.guid.IGuid;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * Root of the BTX document. Simple XML maps the annotated fields; the transient guid is kept in
 * memory only and is never written.
 */
@Root(name = "BusinessTransaction")
public class BusinessTransaction {

    /**
     * Inline lists are written as repeated sibling elements with no wrapper, so steps appear
     * directly under BusinessTransaction. The list is created here so callers can add to it
     * without a null check.
     */
    @ElementList(inline = true, required = false)
    protected List<TransactionStep> transactionStepList = new ArrayList<TransactionStep>();

    @Element(name = "ClientInformation", required = false)
    protected String clientInformation;

    @Element(name = "ProcessList", required = false)
    protected String processList;

    @ElementList(inline = true, required = false)
    protected List<ClientTraceType> clientTraceList = new ArrayList<ClientTraceType>();

    /**
     * Not serialized. An instance read back from XML has a null guid even though id is filled.
     */
    @Transient
    IGuid guid;

    /**
     * Required attribute. Serializing with a null id fails, so setId must not be given null.
     */
    @Attribute(required = true)
    protected String id;

    @Attribute(required = true)
    protected String name;

    /**
     * Kept as a String; the format is whatever the caller passes and is not checked here.
     */
    @Attribute(required = true)
    protected String time;

    @Attribute(required = false)
    protected String clientHost;

    @Attribute(required = false)
    protected String xmlVersion;

    /**
     * Boxed so that a null value leaves the attribute out of the XML instead of writing false.
     */
    @Attribute(required = false)
    protected Boolean autoTraceCollection;

    @Attribute(required = false)
    protected String clientType;

    /**
     * The guid must be non-null, because the id is derived from it at once.
     */
    public BusinessTransaction(final IGuid guid, final String name, final String time) {
        this.guid = guid;
        // The id is copied once from the guid. A later setId does not change the guid, so the two
        // can differ.
        this.id = guid.toHexBinary();
        this.name = name;
        this.time = time;
    }

    public IGuid getGuid() {
        return guid;
    }

    /**
     * Returns the live list, so changes by the caller go straight into the serialized document.
     */
    public List<TransactionStep> getTransactionStepList() {
        return transactionStepList;
    }

    public String getClientInformation() {
        return clientInformation;
    }

    public void setClientInformation(final String clientInformation) {
        this.clientInformation = clientInformation;
    }

    public String getProcessList() {
        return processList;
    }

    public void setProcessList(final String processList) {
        this.processList = processList;
    }

    /**
     * Returns the live list; traces added here are written inline at transaction level.
     */
    public List<ClientTraceType> getClientTraceList() {
        return clientTraceList;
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
     * Gets the value of the clientHost property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getClientHost() {
        return clientHost;
    }

    /**
     * Sets the value of the clientHost property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setClientHost(final String value) {
        this.clientHost = value;
    }

    /**
     * Gets the value of the xmlVersion property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getXmlVersion() {
        return xmlVersion;
    }

    /**
     * Sets the value of the xmlVersion property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setXmlVersion(final String value) {
        this.xmlVersion = value;
    }

    /**
     * Gets the value of the autoTraceCollection property.
     * 
     * possible object is {@link Boolean }
     * 
     */
    public Boolean isAutoTraceCollection() {
        return autoTraceCollection;
    }

    /**
     * Sets the value of the autoTraceCollection property.
     * 
     * allowed object is {@link Boolean }
     * 
     */
    public void setAutoTraceCollection(final Boolean value) {
        this.autoTraceCollection = value;
    }

    /**
     * Gets the value of the clientType property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getClientType() {
        return clientType;
    }

    /**
     * Sets the value of the clientType property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setClientType(final String value) {
        this.clientType = value;
    }

}
