package com.sap.smp.client.httpc.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies a fresh InputStream each time get is called, so a body can be read more than once.
 */
public interface InputStreamWrapper {

  /**
   * This method is called multiple times to get an appropriate instance of {@link InputStream}.
   */
  InputStream get() throws IOException;

}
