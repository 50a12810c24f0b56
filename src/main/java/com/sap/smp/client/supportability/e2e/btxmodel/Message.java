package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.guid.IGuid;
import com.sap.smp.client.supportability.e2e.passport.SAPPassport;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * This class represents "Message" in the BTX xml. It contains performance related information about the communication.
 * 
 */
@Root(name = "Message")
public class Message {

    /**
     * The XML element name is x-timestamp. The accessor names follow the field as getxTimestamp
     * and setxTimestamp.
     */
    @Element(name = "x-timestamp", required = false)
    protected String xTimestamp;

    @Element(required = false)
    protected String lastByteSent;

    @Element(required = false)
    protected String responseFile;

    @Element(required = false)
    protected String firstByteReceived;

    @Element(required = false)
    protected String requestBody;

    @Element(required = false)
    protected String requestLine;

    @Element(required = false)
    protected String lastByteReceived;

    /**
     * Count values use BigInteger, so no size limit applies; null leaves the element out.
     */
    @Element(required = false)
    protected BigInteger rcvd;

    @Element(required = false)
    protected BigInteger duration;

    @Element(required = false)
    protected String requestHeader;

    @Element(required = false)
    protected String firstByteSent;

    @Element(required = false)
    protected String responseHeader;

    @Element(required = false)
    protected BigInteger sent;

    @Element(required = false)
    protected String returnCode;

    @ElementList(inline = true, required = false)
    protected List<ClientTraceType> clientTraceList = new ArrayList<ClientTraceType>();

    /**
     * Holds arbitrary objects written inline. Each one must be a type Simple XML can serialize, or
     * writing fails.
     */
    @ElementList(inline = true, required = false)
    protected List<Object> additionalInfoList = new ArrayList<Object>();

    @Attribute(required = false)
    protected String dsrGuid;

    @Attribute(required = false)
    protected BigInteger localPort;

    @Attribute(required = false)
    protected String protocol;

    /**
     * The only required field. It is set by the constructor and must stay non-null to serialize.
     */
    @Attribute(required = true)
    protected BigInteger id;

    @Attribute(required = false)
    protected String name;

    /**
     * Passport, transaction ID and correlation ID are in memory only; they are never written and
     * are null after reading back.
     */
    @Transient
    private SAPPassport passport;

    @Transient
    private IGuid transactionID;

    @Transient
    private String correlationID;

    /**
     * Only the id is needed for output. The other arguments are kept for in-memory correlation and
     * have no setters.
     */
    public Message(final BigInteger id,
            final SAPPassport passport,
            final IGuid transactionID,
            final String correlationID) {
        this.id = id;
        this.passport = passport;
        this.transactionID = transactionID;
        this.correlationID = correlationID;
    }

    public String getFirstByteReceived() {
        return firstByteReceived;
    }

    public void setFirstByteReceived(final String firstRcvd) {
        this.firstByteReceived = firstRcvd;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(final String body) {
        this.requestBody = body;
    }

    public String getRequestLine() {
        return requestLine;
    }

    public void setRequestLine(final String requestLine) {
        this.requestLine = requestLine;
    }

    public String getLastByteReceived() {
        return lastByteReceived;
    }

    public void setLastByteReceived(final String lastByteRcvd) {
        this.lastByteReceived = lastByteRcvd;
    }

    public BigInteger getRcvd() {
        return rcvd;
    }

    public void setRcvd(final BigInteger rcvd) {
        this.rcvd = rcvd;
    }

    public BigInteger getDuration() {
        return duration;
    }

    public void setDuration(final BigInteger duration) {
        this.duration = duration;
    }

    public String getxTimestamp() {
        return xTimestamp;
    }

    public void setxTimestamp(final String xTimestamp) {
        this.xTimestamp = xTimestamp;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(final String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public String getFirstByteSent() {
        return firstByteSent;
    }

    public void setFirstByteSent(final String firstByteSent) {
        this.firstByteSent = firstByteSent;
    }

    public String getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(final String responseHeader) {
        this.responseHeader = responseHeader;
    }

    public BigInteger getSent() {
        return sent;
    }

    public void setSent(final BigInteger sent) {
        this.sent = sent;
    }

    public String getLastByteSent() {
        return lastByteSent;
    }

    public void setLastByteSent(final String lastByteSent) {
        this.lastByteSent = lastByteSent;
    }
    
    public String getResponseFile() {
        return responseFile;
    }
    
    public void setResponseFile(final String responseFile)
    {
       this.responseFile = responseFile; 
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(final String returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Live list, so callers change the serialized content in place.
     */
    public List<ClientTraceType> getClientTraceList() {
        return clientTraceList;
    }

    public List<Object> getAdditionalInfoList() {
        return additionalInfoList;
    }

    /**
     * Gets the value of the id property.
     * 
     * possible object is {@link BigInteger }
     * 
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * allowed object is {@link BigInteger }
     * 
     */
    public void setId(final BigInteger value) {
        this.id = value;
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
     * Gets the value of the dsrGuid property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getDsrGuid() {
        return dsrGuid;
    }

    /**
     * Sets the value of the dsrGuid property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setDsrGuid(final String value) {
        this.dsrGuid = value;
    }

    /**
     * Gets the value of the localPort property.
     * 
     * possible object is {@link BigInteger }
     * 
     */
    public BigInteger getLocalPort() {
        return localPort;
    }

    /**
     * Sets the value of the localPort property.
     * 
     * allowed object is {@link BigInteger }
     * 
     */
    public void setLocalPort(final BigInteger value) {
        this.localPort = value;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setProtocol(final String value) {
        this.protocol = value;
    }

    public SAPPassport getPassport() {
        return passport;
    }

    public IGuid getTransactionID() {
        return transactionID;
    }

    public String getCorrelationID() {
        return correlationID;
    }

}
