package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the sending side of multipart interface.
 * <p>
 * Is a helper class that allows an easy way to send to the network a collection of requests/text parts/form data, using the standard multipart type.
 * The parts can be nested when the request type is multipart inside multipart request.
 * The type of the parts (text, http request, embedded list of parts or form data) is specified as protected methods.<br>
 * </p><p>
 * All protected methods, that compose the payload of multipart request, are called sequentially from the onRequestBodySending(ITransmitEvent transmitEvent).
 * Calling order:
 * <ol><li>onPrepareSending(ITransmitEvent);</li>
 * <li>nextPart() method</li>
 * <li> three more possible flows:
 * <ul><li>(embedded request)startMultipart(stream), nextPart(), ... nextPart(), finishMultipart(stream)
 * <li>(embedded http request)onSettingSimpleRequestParameters(HttpRequestParameters headers), onSendingBody(ITransmitEvent)
 * <li>(other type)onSendingBody(ITransmitEvent)</li>
 * </ul></li>
 * <li>nextPart() method</li>
 * <li>...</li>
 * <li>nextPart() returns null.</li></p>
 */
public abstract class MultipartRequestFacade implements IRequestListener {
    /**
     * Header key a subclass may put into the request parameters; it is written as the part's
     * Content-ID MIME header and left out of the embedded request's own header lines.
     */
    protected static final String CONTENT_ID_TO_MIME = "Content-IDToMIME";

    /** Defines the type of the multipart request message */
    public enum TypeSelector {
        /** Selector for generating Multipart/Mixed with embedded HTTP requests */
        HttpRequests,
        /** Selector for generating HTML-Form */
        FormData
    }

    /** Defines the type of the multipart message part */
    public enum PartType {
        StartMultipart,
        FinishMultipart,
        SimpleRequest,
        PlainText,
        FormData
    }

    /**
     * Nesting level of embedded multipart sections; 0 selects the outer boundary, n selects the
     * boundary prefixed with n, e.g. depth 2 gives "2" + EMBEDDED_MULTIPART_BOUNDARY.
     */
    private int depth = 0;
    private final TypeSelector type;

    /**
     * The selector fixes the outer Content-Type and which part types nextPart() may return without
     * an IOException.
     */
    public MultipartRequestFacade(TypeSelector type) {
        this.type = type;
    }

    /**
     * Announces the same boundary that writeSeparator() later emits at depth 0; the two must stay
     * in step or the receiver cannot split the body.
     */
    @Override
    public Object onRequestHeaderSending(ISendEvent event) {
        final Map<String, String> headers = event.getRequestHeaders();
        switch (this.type) {
            case HttpRequests:
                headers.put("Content-Type", "multipart/mixed; boundary=" + MULTIPART_BOUNDARY);
                break;
            case FormData:
                headers.put("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
                break;
        }
        return null;
    }

    @Override
    public final Object onRequestBodySending(ITransmitEvent transmitEvent) throws IOException {
        final OutputStream requiredStream = transmitEvent.getStream();
        // A leading CRLF comes before the first boundary, so the first delimiter line is itself
        // preceded by a line break.
        requiredStream.write("\r\n".getBytes("UTF-8"));
        this.onPrepareSending(transmitEvent);

        // Loops until nextPart() returns null; a subclass that never returns null makes this loop
        // forever.
        while (true) {
            PartType nextPart = this.nextPart();
            if (nextPart == null)
                break;

            switch (nextPart) {
                // Embedded multipart is only allowed in multipart/mixed; form-data cannot nest.
                case StartMultipart:
                    if (type == TypeSelector.FormData)
                        throw new IOException("Cannot start embedded multipart request in Form-Data message");

                    this.startMultipart(requiredStream);
                    break;
                // Each FinishMultipart should pair with an earlier StartMultipart; extra ones
                // drive depth below zero and produce boundaries that were never announced.
                case FinishMultipart:
                    if (type == TypeSelector.FormData)
                        throw new IOException("Cannot close embedded multipart request in Form-Data message");

                    this.finishMultipart(requiredStream);
                    break;
                // Plain text gets no part headers, so the empty line right after the separator
                // ends the (empty) header block and the body follows directly.
                case PlainText:
                    this.writeSeparator(requiredStream, false);
                    requiredStream.write("\r\n".getBytes("UTF-8"));
                    this.onSendingBody(transmitEvent);
                    requiredStream.write("\r\n".getBytes("UTF-8"));
                    break;
                case SimpleRequest:
                    if (type == TypeSelector.FormData)
                        throw new IOException("Cannot start HTTP request in Form-Data message");

                    this.writeSeparator(requiredStream, false);

                    // A fresh parameter object per part, so headers set for one embedded request
                    // do not leak into the next.
                    final HttpRequestParameters requestHeader = new HttpRequestParameters();
                    this.onSettingSimpleRequestParameters(requestHeader);
                    MultipartRequestFacade.writeSimpleRequestHeader(requiredStream, requestHeader);
                    requiredStream.write("\r\n".getBytes("UTF-8"));
                    this.onSendingBody(transmitEvent);
                    // Trailing CRLF keeps the body apart from the next boundary line, which must
                    // start on its own line.
                    requiredStream.write("\r\n".getBytes("UTF-8"));
                    break;
                case FormData:
                    if (type == TypeSelector.HttpRequests)
                        throw new IOException("Cannot send Form-Data in multipart HTTP message");

                    this.writeSeparator(requiredStream, false);

                    final FormDataParameters formDataParameters = new FormDataParameters();
                    this.onSettingFormDataParameters(formDataParameters);
                    MultipartRequestFacade.writeFormDataHeader(requiredStream, formDataParameters);
                    requiredStream.write("\r\n".getBytes("UTF-8"));
                    this.onSendingBody(transmitEvent);
                    requiredStream.write("\r\n".getBytes("UTF-8"));
                    break;
            }
        }
        // Closes only the current depth; if StartMultipart calls were not all finished, the outer
        // closing boundary is never written.
        this.writeSeparator(requiredStream, true);
        return null;
    }

    /** Method puts headers for embedded multipart request */
    private void startMultipart(OutputStream outputStream) throws IOException {
        this.writeSeparator(outputStream, false);
        // Depth is raised before the header so the announced nested boundary matches the
        // separators written inside it; the separator above still uses the enclosing boundary.
        depth++;
        final StringBuilder headers = new StringBuilder();
        headers.append("Content-type: multipart/mixed; boundary=").append(Integer.toString(depth))
                .append(EMBEDDED_MULTIPART_BOUNDARY).append("\r\n\r\n");
        outputStream.write(headers.toString().getBytes("UTF-8"));
    }

    /** Method puts tail for embedded multipart request */
    private void finishMultipart(OutputStream outputStream) throws IOException {
        // The closing delimiter is written at the inner depth before depth is lowered, so it ends
        // the nested section rather than the outer one.
        this.writeSeparator(outputStream, true);
        depth--;
    }

    /**
     * Method puts text separator into output stream.
     * You can manage text separators for embedded http requests and plain text.
     */
    private void writeSeparator(OutputStream outputStream, boolean finalSeparator) throws IOException {
        final StringBuilder separator = new StringBuilder();
        separator.append("--");
        if (depth == 0) {
            separator.append(MULTIPART_BOUNDARY);
        } else {
            separator.append(Integer.toString(depth));
            separator.append(EMBEDDED_MULTIPART_BOUNDARY);
        }

        // A final separator gets the extra "--" that marks the end of a multipart body per MIME.
        if (finalSeparator)
            separator.append("--\r\n");
        else
            separator.append("\r\n");
        outputStream.write(separator.toString().getBytes("UTF-8"));
    }

    /**
     * Method generates headers for simple http request by url, method and collection of headers.
     * <ul>
     * <li>${method} ${request query}</li>
     * <li>host: ${url host}</li>
     * <li>headers with the correspondent name/value</li></ul>
     */
    private static void writeSimpleRequestHeader(OutputStream outputStream, HttpRequestParameters requestParameters)
            throws IOException {
        final StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append(
                "Content-type: application/http\r\nContent-Transfer-Encoding: binary\r\n");
        // Content-ID goes into the MIME part headers, ahead of the blank line that separates them
        // from the embedded HTTP request.
        if (requestParameters.headers.containsKey(CONTENT_ID_TO_MIME)) {
            headerBuilder.append("Content-ID").append(": ");
            headerBuilder.append(requestParameters.headers.get(CONTENT_ID_TO_MIME)).append("\r\n");
        }
        headerBuilder.append("\r\n");

        headerBuilder.append(requestParameters.method.name());
        headerBuilder.append(' ');
        // getFile() is path plus query; the leading '/' is dropped, e.g. "/svc/Items?x=1" becomes
        // "svc/Items?x=1". An empty path makes substring(1) throw.
        headerBuilder.append(requestParameters.url.getFile().substring(1));
        headerBuilder.append(" HTTP/1.1\r\n");
        headerBuilder.append("Host: ");
        headerBuilder.append(requestParameters.url.getHost());
        headerBuilder.append("\r\n");

        // Remaining headers go into the embedded request itself; CONTENT_ID_TO_MIME is skipped
        // because it was already written as Content-ID.
        for (final Map.Entry<String, String> currentHeader : requestParameters.headers.entrySet()) {
            if (!currentHeader.getKey().equals(CONTENT_ID_TO_MIME)) {
                headerBuilder.append(currentHeader.getKey()).append(": ");
                headerBuilder.append(currentHeader.getValue()).append("\r\n");
            }
        }
        outputStream.write(headerBuilder.toString().getBytes("UTF-8"));
    }

    /**
     * Method generates message for each HTML-Form field.
     * <ul>
     * <li>content-disposition with the field name and optional file name</li>
     * <li>headers with the correspondent name/value</li></ul>
     */
    private static void writeFormDataHeader(OutputStream outputStream, FormDataParameters requestParameters)
            throws IOException {
        final StringBuilder headerBuilder = new StringBuilder();
        // Field and file names are inserted between quotes unescaped.
        headerBuilder.append("content-disposition: form-data; name=\"").append(requestParameters.fieldName).append(
                "\"");
        if (requestParameters.fileName != null)
            headerBuilder.append("; filename=\"").append(requestParameters.fileName).append("\"");
        headerBuilder.append("\r\n");

        for (final Map.Entry<String, String> currentHeader : requestParameters.headers.entrySet()) {
            headerBuilder.append(currentHeader.getKey()).append(": ");
            headerBuilder.append(currentHeader.getValue()).append("\r\n");
        }
        outputStream.write(headerBuilder.toString().getBytes("UTF-8"));
    }

    /*
    Protected methods for overriding
     */

    /** Method is called before the first part is requested. It is empty method to override */
    protected void onPrepareSending(ITransmitEvent transmitEvent) throws IOException {
    }

    /** The method is called before every sending and returns the type of the next part. */
    protected abstract PartType nextPart();

    /** Override to set HTTP Request parameters before headers sending */
    protected void onSettingSimpleRequestParameters(HttpRequestParameters headerParameters) {
    }

    /** Override to set FormData parameters before headers sending  */
    protected void onSettingFormDataParameters(FormDataParameters formDataParameterParameters) {
    }

    /** Override to the send the content part */
    protected void onSendingBody(ITransmitEvent transmitEvent) throws IOException {
    }

    /**
     * Input/output parameters for the simple http request
     * </p>
     * Members of this structures collect request initializers.
     */
    public static class HttpRequestParameters {
        public Map<String, String> headers = new HashMap<>();
        public HttpMethod method;
        public URL url;

        public HttpRequestParameters() {
        }

        public HttpRequestParameters(HttpMethod method, URL url, Map<String, String> headers) {
            this.method = method;
            this.url = url;
            if (headers != null)
                this.headers.putAll(headers);
        }
    }

    /**
     * Input/output parameters for on form data field.
     * </p>
     * Members of this structures collect parameters for sending on form data field in HTML-Form.
     */
    public static class FormDataParameters {
        public Map<String, String> headers = new HashMap<>();
        public String fieldName;
        public String fileName;

        public FormDataParameters() {
        }

        /**
         * The given map is kept as is, not copied, unlike HttpRequestParameters, so later changes
         * to it show up in the written part.
         */
        public FormDataParameters(String fieldName, String fileName, Map<String, String> headers) {
            if (headers != null)
                this.headers = headers;
            this.fieldName = fieldName;
            this.fileName = fileName;
        }

        public FormDataParameters(String fieldName, Map<String, String> headers) {
            if (headers != null)
                this.headers = headers;
            this.fieldName = fieldName;
        }
    }

    private static final String MULTIPART_BOUNDARY = "M1n7R0ncs0l74rc4Fa'ty0lM0g0770lyan47a'jEsRaj7a4K0d";

    private static final String EMBEDDED_MULTIPART_BOUNDARY =
            MULTIPART_BOUNDARY + "__";
}
