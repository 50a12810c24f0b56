/*
 * Builds one multipart body that bundles several HTTP requests into a single POST to the batch
 * URL. Callers add standalone GET requests with addRetrieveRequestToBatch and group modifying
 * requests into change sets with addRequestToChangeset and closeExistingChangeSet. All of these go
 * into batchRequestList in call order. buildPostBody then walks that list: it writes each GET as
 * its own part and each change set as a nested multipart section, and stores the UTF-8 bytes as
 * the request data. A change set still open at build time is closed first, so it ends up last in
 * the body.
 */
package com.sap.mobile.lib.request;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@Deprecated
public class BatchRequest extends BaseRequest {
    
    protected String batchRequestURL=null;
    /**
     * Holds, in call order, either single IRequest objects (GETs) or ArrayList<IRequest> objects
     * (closed change sets); buildPostBody tells them apart with instanceof.
     */
    protected ArrayList<Object> batchRequestList = null;
    /**
     * The change set currently being filled; null means none is open, and it only joins
     * batchRequestList once closed.
     */
    private ArrayList<IRequest> currentChangeSet = null;
    
    
    // Constants values
    protected static String BATCH_BOUNDARY_TEXT="b0a1c0t1h";
    /**
     * Prefix of the change set boundary; buildPostBody appends the set's running number, so the
     * first set uses this text followed by 1 and the second followed by 2.
     */
    private static String CHANGESET_BOUNDARY_TEXT="c0h1a0n1g0e";
    
    /**
     * The batch URL and method code 2 are handed to the base request; getRequestData renders code
     * 2 as POST.
     */
    public BatchRequest(String batchRequestURL) {
        this.batchRequestURL = batchRequestURL;
        batchRequestList = new ArrayList<Object>();
        super.setRequestUrl(this.batchRequestURL);
        super.setRequestMethod(2);
    }
    
    /**
     * This method needs to be called to add the GET<IRequest> objects to the batch<IRequest>.
     * @param getRequest
     * @throws ConnectivityException if a request different than type GET is added using this metod. 
     */
    public void addRetrieveRequestToBatch(IRequest getRequest) throws ConnectivityException {
        if (batchRequestList == null) {
            batchRequestList = new ArrayList<Object>();
        }
        // Closing the open set here keeps order: modifying requests added before this GET are
        // stored ahead of it. This happens before the method check, so even a rejected request
        // ends the open set.
        if (this.currentChangeSet!=null) {
            closeExistingChangeSet();
        }
        // Only method code 1 (GET) is accepted as a standalone entry.
        if (getRequest.getRequestMethod() == 1) {
            batchRequestList.add(getRequest);
        } else {
            throw new ConnectivityException("Invalid opertaion: Cannot add a request other than GET request");
        }
    }
    
    public void addRequestToChangeset(IRequest modifyRequest) throws ConnectivityException {
        // The set is created before the request is checked, so a rejected request still leaves an
        // open, possibly empty, change set.
        if (this.currentChangeSet==null) {
            this.currentChangeSet = new ArrayList<IRequest>();
        }
        // Every code except 1 is accepted, but a BatchRequest is refused so a batch never nests
        // inside a change set.
        if (modifyRequest.getRequestMethod() != 1) {
            if(modifyRequest instanceof BatchRequest) {
                throw new ConnectivityException("Invalid opertaion: Cannot add a Batch request to the change set");
            } else {
                currentChangeSet.add(modifyRequest);
            }
        } else {
            throw new ConnectivityException("Invalid opertaion: Cannot add a GET request to the change set");
        }
    }
    
    /**
     * Moves the open set into batchRequestList as one ArrayList entry; calling this with no open
     * set, for example twice in a row, throws.
     */
    public void closeExistingChangeSet() throws ConnectivityException {
        if (this.currentChangeSet!=null) {
            this.batchRequestList.add(this.currentChangeSet);
            this.currentChangeSet=null;
        } else {
            throw new ConnectivityException("Cannot close change set! Change Set not initialized or closed already");
        }
    }
    
    protected void buildPostBody() throws ConnectivityException {
        StringBuffer postBody = new StringBuffer();
        String boundaryText;
        IRequest currentRequest;
        IRequest tempRequest;
        // Numbers change sets from 1 so each nested section gets its own boundary; it only grows
        // after a change set is written.
        int changeSetCounter=1;
        
        // if a change set is still open, close it first
        if ((this.currentChangeSet!=null)) {
            this.closeExistingChangeSet();
        }
        
        if (this.batchRequestList==null) {
            throw new ConnectivityException("Cannot build the Batch request! Batch request not initialized or no requests added");
        } else {
            
            // Iterate through each of the request
            for (int i=0;i<this.batchRequestList.size();i++) {
                
                // check if the request is a single request or a change set
                Object currentRequestObj = this.batchRequestList.get(i);
                
                // A GET entry becomes one application/http part directly under the outer boundary.
                if(currentRequestObj instanceof IRequest) {
                    // This is a IRequest type
                    currentRequest = (IRequest)currentRequestObj;
                    boundaryText = "--"+BATCH_BOUNDARY_TEXT+"\n";
                    boundaryText += "Content-Type: application/http\n";
                    boundaryText += "Content-Transfer-Encoding: binary\n";
                    postBody.append(boundaryText);
                    // Add the request data
                    postBody.append(this.getRequestData(currentRequest));
                } else if(currentRequestObj instanceof ArrayList){
                    // This is a change Set
                    ArrayList<IRequest> changeSetRequest = (ArrayList<IRequest>)currentRequestObj;
                    // add the change set boundary text
                    boundaryText = "\n--"+BATCH_BOUNDARY_TEXT+"\n"+"Content-Type: multipart/mixed; boundary="+CHANGESET_BOUNDARY_TEXT+changeSetCounter+"\n\n";
                    postBody.append(boundaryText);
                    // Each request in the set gets its own part under the numbered change set
                    // boundary, in the order it was added.
                    for(int j=0;j<changeSetRequest.size();j++) {
                        tempRequest = changeSetRequest.get(j);
                        boundaryText = "--"+CHANGESET_BOUNDARY_TEXT+changeSetCounter+"\n";
                        boundaryText += "Content-Type: application/http\n";
                        boundaryText += "Content-Transfer-Encoding: binary\n";
                        postBody.append(boundaryText);
                        postBody.append(this.getRequestData(tempRequest));
                    }
                    
                    // Ends the nested section with its numbered boundary followed by "--"; for the
                    // first set that is the change set prefix plus "1--".
                    boundaryText = "\r\n\r\n--"+CHANGESET_BOUNDARY_TEXT+changeSetCounter+"--\n";
                    postBody.append(boundaryText);
                    changeSetCounter++;
                }    
            }
        }
        // add the end boundary wrapper
        boundaryText = "--"+ BATCH_BOUNDARY_TEXT +"--";
        postBody.append(boundaryText);
        
        super.setData(postBody.toString().getBytes(Charset.forName("UTF-8")));
    }
    
    /**
     * Renders one request as an embedded HTTP message: the request line, one line per header, a
     * blank line and, for body-carrying methods, the payload.
     */
    private String getRequestData(IRequest currentRequest) {
        StringBuffer data = new StringBuffer();
        String requestMethod = null;
        // Method codes map 1 to GET, 2 to POST, 3 to PUT, 4 to DELETE and 5 to PATCH; any other
        // code leaves requestMethod null.
        if (currentRequest.getRequestMethod() == 1) {
            requestMethod = "GET";
        } else if (currentRequest.getRequestMethod() == 2) {
            requestMethod = "POST";
        } else if (currentRequest.getRequestMethod() == 3) {
        	requestMethod = "PUT";
        } else if (currentRequest.getRequestMethod() == 4) {
        	requestMethod = "DELETE";
        } else if (currentRequest.getRequestMethod() == 5) {
            requestMethod="PATCH";
        }
        data.append("\n");
        data.append(requestMethod+" "+currentRequest.getRequestUrl() +" HTTP/1.1"+"\r\n");
        
        Map<String, String> headers = currentRequest.getHeaders();
        Set<String> keys = headers.keySet();
        Iterator<String> iter = keys.iterator();
        
        // Each header becomes one "name: value" line ending in CRLF, in the map's iteration order.
        while (iter.hasNext()) {
            String k =  iter.next();
            data.append(k + ": " + headers.get(k));
            data.append("\r\n");
        }
        
        // Only PUT, POST and PATCH carry the request's data, decoded as UTF-8; GET, DELETE and
        // unmapped codes get just the blank-line terminator.
        if ((requestMethod != null) && (requestMethod.equalsIgnoreCase("PUT")|| requestMethod.equalsIgnoreCase("POST")||requestMethod.equalsIgnoreCase("PATCH"))) {
            data.append("\r\n"+new String(currentRequest.getData(), Charset.forName("UTF-8")));
            data.append("\r\n\r\n");
        } else {
            data.append("\r\n\r\n");
        }
        
        return data.toString();
    }
    
}
