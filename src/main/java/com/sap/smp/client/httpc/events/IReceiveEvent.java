package com.sap.smp.client.httpc.events;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Represents the major setting of receiving server response.
 * 
 */
public interface IReceiveEvent extends IBaseEvent {

  /**
   * Returns the matching send event throughout all filters and listeners.
   */
  ISendEvent getSendEvent();

  /**
   * Returns the response body stream regardless its length; returns <code>null</code> if there is no such stream.
   */
  InputStream getStream();

  /**
   * Returns the brokered response body stream regardless its length; returns <code>null</code> if there is no such stream. All implementations are free to
   * select a suitable charset for the conversion; therefore, it is not recommended to cache the returned reader unless it is used locally.
   */
  InputStreamReader getReader();

  /**
   * Returns the response body content type; returns <code>null</code> if the server does not provide a valid content type.
   */
  String getContentType();

  /**
   * Returns the latest state code.
   */
  int getResponseStatusCode();

  /**
   * Returns the response source's URL represented by the current connection; the URL may vary as the request goes through filters and listeners.
   */
  URL getResponseURL();

  /**
   * Returns the latest response headers; this structure may vary as the request goes through filters and listeners.
   */
  Map<String, List<String>> getResponseHeaders();

  /**
   * Reads the reader to end of stream in chunks of 512 characters and returns everything as one
   * string; an empty stream gives an empty string.
   */
  public final class Util {
    public static String getResponseBody(InputStreamReader reader) throws IOException {
      char[] internalBuffer = new char[512];
      StringBuilder stringBuilder = new StringBuilder();
      int rnb;
      // The loop ends only when read returns a negative value at end of stream; a read of zero
      // characters appends nothing and reads again.
      while ((rnb = reader.read(internalBuffer, 0, internalBuffer.length)) >= 0)
        stringBuilder.append(internalBuffer, 0, rnb);
      return stringBuilder.toString();
    }
  }

}
