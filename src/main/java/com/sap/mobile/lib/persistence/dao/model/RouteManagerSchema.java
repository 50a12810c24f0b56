/*
 * Row holder for the route table. Its table name is fixed, so only the blob varies, and
 * PersistenceManagerImpl stores it under ID 1.
 */
package com.sap.mobile.lib.persistence.dao.model;

/**
 * The single row of table ROUTE_MANAGER: the serialized route map.
 */
@Deprecated
public class RouteManagerSchema implements IDbSchema {
	public static final String TABLE_NAME = "ROUTE_MANAGER";

	private byte[] blobColumn;

	public RouteManagerSchema() {
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public byte[] getBlobCloumn() {
		return blobColumn;
	}

	public void setBlobCloumn(byte[] blob) {
		this.blobColumn = blob;
	}
}
