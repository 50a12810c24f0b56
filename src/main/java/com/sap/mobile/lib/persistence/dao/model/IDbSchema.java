package com.sap.mobile.lib.persistence.dao.model;

/**
 * A row of one table of the persistence store.
 */
@Deprecated
public interface IDbSchema {
	/**
	 * @return the table the row belongs to
	 */
	public String getTableName();
}
