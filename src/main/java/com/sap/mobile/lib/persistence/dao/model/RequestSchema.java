/*
 * Plain holder for one queue row, with no checks, so any field may be null. PersistenceManagerImpl
 * reads the table name on every call, the blob and blob id on insert, the state to filter reads
 * and to set updates, and the blob id to find a row.
 */
package com.sap.mobile.lib.persistence.dao.model;

/**
 * A row of an offline request queue table: the serialized request, its state (PROCESSING or
 * NOT_PROCESSED) and the request's blob id.
 */
@Deprecated
public class RequestSchema implements IDbSchema {
	private String tableName;
	private byte[] blobColumn;
	private String stateColumn;
	private String blobIdColumn;

	/**
	 * Leaves every field null; setTableName must be called before the row can be used with
	 * PersistenceManagerImpl.
	 */
	public RequestSchema() {
	}

	public RequestSchema(String tableName, byte[] blob, String state, String blobId) {
		this.tableName = tableName;
		this.blobColumn = blob;
		this.stateColumn = state;
		this.blobIdColumn = blobId;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public byte[] getBlobCloumn() {
		return blobColumn;
	}

	public void setBlobCloumn(byte[] blob) {
		this.blobColumn = blob;
	}

	public String getStateColumn() {
		return stateColumn;
	}

	public void setStateColumn(String state) {
		this.stateColumn = state;
	}

	public String getBlobIdColumn() {
		return blobIdColumn;
	}

	public void setBlobIdColumn(String blobId) {
		this.blobIdColumn = blobId;
	}
}
