package com.sap.smp.client.supportability.e2e.btxmodel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One trace entry. The text body holds the payload and the attributes describe it.
 */
@Root(name = "ClientTrace")
public class ClientTraceType {

    /**
     * Element text content. A null value gives an element with no text.
     */
    @Text(required = false)
    protected String value;

    @Attribute(required = false)
    protected String fileName;

    @Attribute(required = false)
    protected String format;

    /**
     * Defaults to text/plain for new instances. The XML name contains a hyphen, so it differs from
     * the field name.
     */
    @Attribute(name = "content-type", required = false)
    protected String contentType = "text/plain";

    /**
     * Gets the value of the value property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * Gets the value of the fileName property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setFileName(final String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the format property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setFormat(final String value) {
        this.format = value;
    }

    /**
     * Gets the value of the contentType property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getContentType() {
        // Reports text/plain even after setContentType(null), so readers never see null. The field
        // itself can still be null and is then left out of the XML.
        return contentType == null ? "text/plain" : contentType;
    }

    /**
     * Sets the value of the contentType property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setContentType(final String value) {
        // Null is accepted here; the getter then falls back to text/plain.
        this.contentType = value;
    }

}
