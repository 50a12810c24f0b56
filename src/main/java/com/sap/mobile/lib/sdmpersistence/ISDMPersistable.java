package com.sap.mobile.lib.sdmpersistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * Deprecated.
 * 
 * ISDMPersistable. This interface provides the access methods to the individual
 * implementing classes which are responsible to persist/write the entire state
 * of the in-memory instance to the given backing store and populate the
 * in-memory implementation by reading in the data from the provided backing
 * store respectively. The format is to be compliant with the SDM encoding
 * abstractions.
 */
@Deprecated
public interface ISDMPersistable {
  /**
   * read from the given buffer using the unified data model abstractions.
   * 
   * @param buffer
   *            the buffer to read from.
   * @throws SDMPersistenceException
   *             thrown in case anything goes wrong while reading the buffer or
   *             processing the data.
   */
  public abstract void read(BufferedReader buffer)
      throws com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;

  /**
   * write to the given buffer using the unified data model abstractions.
   * 
   * @param buffer
   *            the buffer to write to.
   * @throws SDMPersistenceException
   *             thrown in case anything goes wrong while writing the buffer or
   *             processing the data.
   */
  public abstract void write(BufferedWriter buffer)
      throws com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;
}
