package com.sap.mobile.lib.persistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 * Implemented by classes that write their whole in-memory state to a buffer and read it back.
 */
@Deprecated
public interface IPersistable {
	/**
	 * Reads the state from the given buffer.
	 */
	public void read(BufferedReader buffer) throws PersistenceException;

	/**
	 * Writes the state to the given buffer.
	 */
	public void write(BufferedWriter buffer) throws PersistenceException;
}
