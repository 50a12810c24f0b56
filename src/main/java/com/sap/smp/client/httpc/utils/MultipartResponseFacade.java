/*
 * Parses a multipart HTTP response body line by line and hands each embedded part to the subclass.
 * onResponseReceived sends error statuses to onErrorReceived and empty bodies to onEmptyBody.
 * Otherwise it walks the parts with a stack of boundary delimiters, taken first from the response
 * Content-Type header and then from any part header that opens a nested multipart section. For
 * each part it reads the embedded status line, headers and body text, then calls onPartReceived.
 * onResponseHandlingFinished runs last on every path that does not throw.
 */
package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class MultipartResponseFacade implements IResponseListener {

    @Override
    public final void onResponseReceived(IReceiveEvent receiveEvent) throws IOException {

        final InputStream inputStream = receiveEvent.getStream();
        // A status of 400 or above skips parsing entirely, so the stream is left unread for
        // onErrorReceived.
        if (receiveEvent.getResponseStatusCode() >= 400) {
            this.onErrorReceived(receiveEvent);
            this.onResponseHandlingFinished(receiveEvent);

        } else {
            // setup boundaries
            final BoundedBufferedReader reader = new BoundedBufferedReader(new InputStreamReader(inputStream,
                    "UTF-8"));

            // One character is read and then rewound, so an empty body is detected without
            // consuming the first line the parser reads below.
            reader.mark(1);
            final int charRead = reader.read(new char[1]);
            reader.reset();
            if (charRead == -1) {
                // there is no payload on the OK -return this result
                this.onEmptyBody(receiveEvent);
                this.onResponseHandlingFinished(receiveEvent);
            } else {
                // we have some payload - lets parse it
                String currentBoundary = null;
                final Stack<String> boundaries = new Stack<>();
                // Each Content-Type value with a boundary pushes its opening delimiter ("--" plus
                // the boundary) and makes its closing delimiter current. With "multipart/mixed;
                // boundary=X" the stack holds "--X" and currentBoundary is "--X--".
                for (final String encloders : receiveEvent.getResponseHeaders().get("content-type")) {
                    final String boundary = MultipartResponseFacade.extractBoundary(encloders);
                    if (boundary != null) {
                        boundaries.push(boundary);
                        currentBoundary = boundary + '-' + '-';
                    }
                }
                // Without a boundary parameter the body cannot be split, so parsing stops before
                // any part is read.
                if (boundaries.size() == 0)
                    throw new IOException("Malformed multipart message: No boundary is specified in response header");

                // The first line read here is discarded. On later iterations currentString holds
                // the delimiter line that ended the previous part.
                String currentString = reader.readLine();
                do {
                    // parse the HTTP-request envelope.
                    boolean hasChildParts = false;
                    // Reads the part's MIME headers up to the blank line. A Content-Type with a
                    // boundary there means the part is itself multipart, so its delimiter becomes
                    // the innermost one on the stack.
                    while ((currentString = reader.readLine()) != null && !("".equals(currentString))) {
                        if (currentString.startsWith("Content-Type: ")) {
                            final String boundary = MultipartResponseFacade.extractBoundary(currentString);
                            if (boundary != null) {
                                boundaries.push(boundary);
                                currentBoundary = boundary + '-' + '-';
                                hasChildParts = true;
                            }
                        }
                    }
                    if (currentString == null)
                        throw new IOException("Malformed multipart message: Unexpected end of content");
                    // For a nested part the next line must be the nested opening delimiter. The
                    // inner part's MIME headers are then skipped before the embedded HTTP response
                    // starts.
                    if (hasChildParts) {
                        currentString = reader.readLine();
                        if (!boundaries.peek().equals(currentString))
                            throw new IOException("Malformed multipart message: boundary mismatch");

                        while ((currentString = reader.readLine()) != null && !("".equals(currentString))) {
                            // just skip the header of the envelope
                        }
                    }
                    // parse http status line
                    int resultCode = -1;
                    currentString = reader.readLine();
                    if (currentString == null)
                        throw new IOException("Malformed multipart message: Unexpected end of content");

                    // The status code is the second space-separated token, so "HTTP/1.1 204 No
                    // Content" gives 204. A line with no space leaves resultCode at -1, and a
                    // non-numeric token fails the whole parse.
                    final String[] statusLine = currentString.split(" ");
                    if (statusLine.length > 1)
                        try {
                            resultCode = Integer.parseInt(statusLine[1]);
                        } catch (final NumberFormatException e) {
                            throw new IOException("Malformed multipart message: cannot get response code", e);
                        }

                    // parse the http header
                    String contentType = null;
                    final Map<String, List<String>> headers = new HashMap<>();
                    // Header lines without ": " are ignored, and repeated names accumulate in
                    // arrival order in one list.
                    while ((currentString = reader.readLine()) != null && !("".equals(currentString))) {
                        final int pos = currentString.indexOf(": ");
                        if (pos > -1) {
                            final String name = currentString.substring(0, pos);
                            // Value starts after ": ", so "Content-Type:
                            // text/plain; x" gives contentType "text/plain".
                            final String value = currentString.substring(pos + 2);
                            List<String> values = headers.get(name);
                            if (values == null) {
                                values = new LinkedList<>();
                                headers.put(name, values);
                            }
                            values.add(value);
                            if ("Content-Type".equals(name)) {
                                int pos_semicolon = value.indexOf(';');
                                if (pos_semicolon == -1)
                                    pos_semicolon = value.length();

                                contentType = value.substring(0, pos_semicolon);
                            }
                        }
                    }
                    if (currentString == null)
                        throw new IOException("Malformed multipart message: Unexpected end of content");
                    // collect payload
                    final StringBuilder result = new StringBuilder();
                    // Body lines are joined without their line breaks until a line equals the
                    // innermost opening or closing delimiter.
                    while ((currentString = reader.readLine()) != null) {
                        if (boundaries.peek().equals(currentString) || currentBoundary.equals(currentString))
                            break;

                        result.append(currentString);
                    }

                    if (currentString == null)
                        throw new IOException("Premature end of multipart response");

                    this.onPartReceived(resultCode, contentType, headers, result.toString());
                    // A nested closing delimiter pops back to the enclosing level, then blank
                    // lines are skipped so currentString holds the next outer delimiter. The top
                    // level never pops, and the loop ends only when the current line equals the
                    // outermost closing delimiter.
                    if (boundaries.size() > 1 && currentString.equals(currentBoundary)) {
                        boundaries.pop();

                        currentBoundary = boundaries.peek() + '-' + '-';
                        while (true) {
                            currentString = reader.readLine();
                            if (!"".equals(currentString))
                                break;
                        }
                    }
                }
                while (!currentBoundary.equals(currentString));

                this.onResponseHandlingFinished(receiveEvent);
            }
        }
    }

    /**
     * Returns "--" plus everything after " boundary=", so "multipart/mixed; boundary=abc" yields
     * "--abc". A value with no space before "boundary=" yields null.
     */
    private static String extractBoundary(String currentString) {
        final int b = currentString.indexOf(" boundary=");
        if (b > -1)
            return "--" + currentString.substring(" boundary=".length() + b);
        return null;
    }

    /** Override to be notified when each part of the response is received and parsed successfully. Use overridden method
     * to parse the body */
    protected abstract void onPartReceived(int resultCode, String contentType, Map<String, List<String>> headers,
            String result);

    /**
     * Override to handle the errors (http status >= 400). Note that there is no difference between this method and
     * onResponseReceived for those who don't work with multipart. The method is called only for erroneous responses.
     */
    protected abstract void onErrorReceived(IReceiveEvent receiveEvent) throws IOException;

    /** Is called after successful parsing multipart response. */
    protected abstract void onResponseHandlingFinished(IReceiveEvent receiveEvent);

    /** Is called when the response status code is below 400 but the response body is empty. */
    protected abstract void onEmptyBody(IReceiveEvent receiveEvent);
}
