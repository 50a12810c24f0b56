/*
 * Stores offline requests and the route table as serialized Java objects in database rows through
 * a persistence manager. Requests go in as blobs keyed by blob id, with a state column:
 * readRequests returns the deserialized NOT_PROCESSED rows and turns them all to PROCESSING,
 * updateRequestStatus sets one back to NOT_PROCESSED, and deleteRequest removes it. The route map
 * from RouteManager is saved and loaded as one blob. Instance methods share the table name fixed
 * by the constructor and are synchronized on the instance, while the static helpers build their
 * own persistence manager. Each method logs to the ILogger or the supportability ClientLogger, as
 * RequestSupportabilitySettings chooses.
 */
package com.sap.mobile.lib.request;

import android.content.ContentValues;
import android.content.Context;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

@Deprecated
public class DBWrapper {
	private static final String TAG = "Connectivity";

	/**
	 * toString gives the text written to the STATE column and matched by the update in
	 * readRequests, so these texts must stay equal to the values already stored in rows.
	 */
	public enum STATE {
		PROCESSING("PROCESSING"), NOT_PROCESSED("NOT_PROCESSED");

		private final String text;

		private STATE(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private PersistenceManagerImpl pm;
	private ILogger logger;
	private String tableName;

	public static final String PRIMARY_KEY = "ID";
	public static final String BLOB_COUMN = "REQUEST_BLOB";
	public static final String NAME_COLUMN = "NAME";
	public static final String STATE_COLUMN = "STATE";
	public static final String BLOB_ID_COUMN = "BLOB_ID";

	public static final String TABLE_MASTER = "TABLE_MASTER";

	/**
	 * Supportability logger, separate from the ILogger field logger; isUsingSupportability decides
	 * which of the two a method writes to.
	 */
	private ClientLogger clientLogger;
   

	/**
	 * The parameter named clientLogger is the ILogger, not the ClientLogger field. A null
	 * tableName leaves pm, logger and tableName unset, so later calls that reach pm fail with
	 * NullPointerException.
	 */
	public DBWrapper(ILogger clientLogger, Context context, String tableName)
			throws Exception {
		this.clientLogger = Supportability.getInstance().getClientLogger(
				context, "com.sap.smp.request");

		if (tableName != null) {
			// ROUTE_MANAGER skips the offline check and table creation and leaves tableName null;
			// it serves persistRouteManager and readRoutes, whose schemas are built without a
			// table name.
			if (!tableName.equals("ROUTE_MANAGER")) {

				// Any other table needs offline mode; otherwise construction throws and no
				// instance is made.
				if (!RequestManager.isOffline()) {
					throw new Exception(
							"Not an offline queue. Unable to create");
				}

				pm = new PersistenceManagerImpl(context, clientLogger);
				this.logger = clientLogger;
				if (tableName != null) {
					// Names are bracketed once, e.g. orders becomes [orders] while [orders] is
					// kept as is, and the bracketed form is what every later schema carries.
					if (!tableName.startsWith("[")) {
						tableName = "[" + tableName + "]";
					}
					RequestSchema rs = new RequestSchema(tableName, null, null,
							null);
					// A failed createTable is only logged; construction still finishes with the
					// table name set, so later calls run against that name.
					try {
						pm.createTable(rs);
					} catch (PersistenceException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							clientLogger.e(DBWrapper.TAG,
									"Error occurred " + e);
						} else {

							this.clientLogger.logError("Error occurred " + e);

						}
					}
					this.tableName = tableName;
				}

			} else {
				pm = new PersistenceManagerImpl(context, clientLogger);
				this.logger = clientLogger;
			}
		}

	}

	/**
	 * Does nothing when the object, its request or its blob id is null. If serialization throws,
	 * bytes stays null and the row is still persisted with a null blob, which readRequests then
	 * skips.
	 */
	public synchronized void persistRequest(
			SerializableOfflineObject offlineObject) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG, "persistRequest");
		} else {
			clientLogger.logDebug("persistRequest");
		}

		if (offlineObject != null && (offlineObject.getRequest() != null)
				&& (offlineObject.getRequest().getBlobId() != null)) {
			ByteArrayOutputStream bos;
			byte[] bytes = null;
			try {
				bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(offlineObject);
				bytes = bos.toByteArray();
				out.close();
			} catch (IOException ie) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					this.logger.d(DBWrapper.TAG,
							"persistRequest error" + ie);
				} else {
					this.clientLogger.logDebug("persistRequest error" + ie);
				}
			}
			RequestSchema rs = new RequestSchema();
			rs.setBlobCloumn(bytes);
			// New rows start as PROCESSING. readRequests only returns NOT_PROCESSED rows, so a row
			// is picked up once updateRequestStatus or the next PendingRequestProcessor resets it.
			rs.setStateColumn(STATE.PROCESSING.toString());
			// The blob id is the key that isRequestInserted, updateRequestStatus and deleteRequest
			// later use to find this row.
			rs.setBlobIdColumn(offlineObject.getRequest().getBlobId());
			rs.setTableName(this.tableName);
			try {
				pm.persistEntry(rs);
			} catch (PersistenceException e) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					this.logger.e(DBWrapper.TAG,
							"Error occurred " + e);
				} else {
					this.clientLogger.logDebug("persistRequest error" + e);
				}
			}
		}
	}

	/**
	 * Serializes the whole map from RouteManager.getAllRoutes as one blob; a null or empty map
	 * writes nothing, so a blob stored earlier stays as it was. The map and its SUPRoute values
	 * must be serializable, otherwise the IOException is logged and a null blob is passed to
	 * replace.
	 */
	public synchronized void persistRouteManager() {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG, "persistRouteManager");
		} else {
			clientLogger.logDebug("persistRouteManager");
		}

		HashMap<String, SUPRoute> routes = RouteManager.getAllRoutes();
		if ((routes != null) && !routes.isEmpty()) {

			ByteArrayOutputStream bos = null;
			byte[] bytes = null;
			try {
				bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(routes);
				bytes = bos.toByteArray();
				out.close();
			} catch (IOException ie) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					this.logger.d(DBWrapper.TAG,
							"readRequests error" + ie);
				} else {
					this.clientLogger.logDebug("readRequests error" + ie);
				}
			}
			RouteManagerSchema rs = new RouteManagerSchema();
			rs.setBlobCloumn(bytes);

			try {
				pm.replace(rs);
			} catch (PersistenceException e) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					this.logger.e(DBWrapper.TAG,
							"Error occurred " + e);
				} else {
					this.clientLogger.logError("Error occurred " + e);
				}
			}

		}
	}

	/**
	 * Builds its own persistence manager and calls dropEntries once per table name it reports. The
	 * catch sits outside the loop, so a PersistenceException on one table leaves the remaining
	 * tables untouched.
	 */
	public static synchronized void dropRequestTable(ILogger clientLogger,
			Context context) {
		ClientLogger logger = Supportability.getInstance().getClientLogger(
				context, "com.sap.smp.request");

		try {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				clientLogger.d(DBWrapper.TAG, "dropRequestTable");
			} else {
				logger.logDebug("dropRequestTable");
			}

			
			PersistenceManagerImpl pm = new PersistenceManagerImpl(context,
					clientLogger);

			ArrayList<String> tables = pm.getTableNames();

			for (String table : tables) {
				RequestSchema rs = new RequestSchema();
				rs.setTableName(table);
				pm.dropEntries(rs);
			}

		} catch (PersistenceException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				clientLogger.e(DBWrapper.TAG,
						"Error Occurred in RequestManager" + e);
			} else {
				logger.logError("Error Occurred in RequestManager" + e);
			}
		}

	}

	/**
	 * Returns null, not an empty list, when the persistence manager throws.
	 */
	public static synchronized List<String> getTables(ILogger clientLogger,
			Context context) {
		ClientLogger logger = Supportability.getInstance().getClientLogger(
				context, "com.sap.smp.request");

		ArrayList<String> tables = null;
		try {

			PersistenceManagerImpl dbHelper = new PersistenceManagerImpl(
					context, clientLogger);
			tables = dbHelper.getTableNames();

		} catch (PersistenceException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				clientLogger.e(DBWrapper.TAG,
						"Error Occurred in RequestManager" + e);
			} else {
				logger.logError("Error Occurred in RequestManager" + e);
			}
		}

		return tables;
	}

	/**
	 * Rows whose blob is null or fails to deserialize are left out of the result but are still
	 * turned to PROCESSING by the update below. Example: three NOT_PROCESSED rows with one corrupt
	 * give a vector of two and leave all three PROCESSING. If getEntry throws, list stays null,
	 * nothing is updated and an empty vector is returned.
	 */
	public synchronized Vector<SerializableOfflineObject> readRequests() {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG, "readRequests");
		} else {
			clientLogger.logDebug("readRequests");
		}

		Vector<SerializableOfflineObject> requests = new Vector<SerializableOfflineObject>();

		ByteArrayInputStream bis;

		String s = " WHERE STATE=" + "'" + STATE.NOT_PROCESSED.toString() + "'";

		RequestSchema rs = new RequestSchema();
		rs.setTableName(this.tableName);
		rs.setStateColumn(STATE.NOT_PROCESSED.toString());
		List<IDbSchema> list = null;
		try {
			list = pm.getEntry(rs, null);
		} catch (PersistenceException e1) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				this.logger.e(DBWrapper.TAG,
						"Error occurred " + e1);
			} else {
				this.clientLogger.logError("Error occurred " + e1);
			}
		}
		if (list != null) {

			for (IDbSchema l : list) {
				if (l != null && ((RequestSchema) l).getBlobCloumn() != null) {
					bis = new ByteArrayInputStream(((RequestSchema) l)
							.getBlobCloumn());
					ObjectInput in;
					try {
						in = new ObjectInputStream(bis);
						requests.add((SerializableOfflineObject) in
								.readObject());
					} catch (StreamCorruptedException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							this.logger.d(DBWrapper.TAG,
									"readRequests error" + e);
						} else {
							this.clientLogger.logDebug("readRequests error"
									+ e);
						}
					} catch (IOException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							this.logger.d(DBWrapper.TAG,
									"readRequests error" + e);
						} else {
							this.clientLogger.logDebug("readRequests error"
									+ e);
						}
					} catch (ClassNotFoundException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							this.logger.d(DBWrapper.TAG,
									"readRequests error" + e);
						} else {
							this.clientLogger.logDebug("readRequests error"
									+ e);
						}
					}
				}
			}

			// The update covers every NOT_PROCESSED row in the table, not only the rows read; as
			// the method is synchronized, no other method of this instance can run between the
			// read and the update.
			ContentValues values = new ContentValues();
			values.put(DBWrapper.STATE_COLUMN, STATE.PROCESSING.toString());

			RequestSchema rs1 = new RequestSchema();
			rs1.setTableName(this.tableName);

			try {
				pm.update(rs1, values,
						STATE_COLUMN + "=" + "'"
								+ STATE.NOT_PROCESSED.toString() + "'", null);
			} catch (PersistenceException e) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					this.logger.e(DBWrapper.TAG,
							"Error occurred " + e);
				} else {
					this.clientLogger.logError("Error occurred " + e);
				}
			}
		} else {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				this.logger.d(DBWrapper.TAG,
						"readRequests() list is empty");
			} else {
				this.clientLogger.logDebug("readRequests() list is empty");
			}
		}

		return requests;

	}

	/**
	 * Each row overwrites routes, so the map from the last readable row is returned; null comes
	 * back when there are no rows, when getEntry throws, or when every row fails to deserialize.
	 */
	public synchronized HashMap<String, SUPRoute> readRoutes() {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG, "readRoutes");
		} else {
			clientLogger.logDebug("readRoutes");
		}

		ByteArrayInputStream bis;
		HashMap<String, SUPRoute> routes = null;

		RouteManagerSchema rs = new RouteManagerSchema();

		List<IDbSchema> list = null;
		try {
			list = pm.getEntry(rs, null);
		} catch (PersistenceException e1) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				this.logger.e(DBWrapper.TAG,
						"Error occurred " + e1);
			} else {
				this.clientLogger.logError("Error occurred " + e1);
			}
		}

		if (list != null) {
			for (IDbSchema l : list) {
				if (l != null) {
					bis = new ByteArrayInputStream(((RouteManagerSchema) l)
							.getBlobCloumn());
					ObjectInput in;
					try {
						in = new ObjectInputStream(bis);
						routes = (HashMap<String, SUPRoute>) in.readObject();
					} catch (StreamCorruptedException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							this.logger.d(DBWrapper.TAG,
									"readRequests error" + e);
						} else {
							this.clientLogger.logDebug("readRequests error"
									+ e);
						}
					} catch (IOException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							this.logger.d(DBWrapper.TAG,
									"readRequests error" + e);
						} else {
							this.clientLogger.logDebug("readRequests error"
									+ e);
						}
					} catch (ClassNotFoundException e) {
						if (!RequestSupportabilitySettings.getInstance()
								.isUsingSupportability()) {
							this.logger.d(DBWrapper.TAG,
									"readRequests error" + e);
						} else {
							this.clientLogger.logDebug("readRequests error"
									+ e);
						}
					}
				}
			}
		}

		return routes;

	}

	/**
	 * Returns false both when no row has this blob id and when the lookup throws.
	 */
	public synchronized boolean isRequestInserted(String requestID) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG, "isRequestInserted");
		} else {
			clientLogger.logDebug("isRequestInserted");
		}

		RequestSchema rs = new RequestSchema();
		rs.setTableName(this.tableName);
		rs.setBlobIdColumn(requestID);
		boolean isThere = false;
		try {
			isThere = (pm.isRequestInserted(rs));
		} catch (PersistenceException e) {
			e.printStackTrace();
		}

		return isThere;
	}

	/**
	 * Sets the row with this blob id back to NOT_PROCESSED, so the next readRequests returns it
	 * again and marks it PROCESSING once more.
	 */
	public synchronized void updateRequestStatus(String requestID) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG, "updateRequestStatus");
		} else {
			clientLogger.logDebug("updateRequestStatus");
		}

		RequestSchema rs = new RequestSchema();
		rs.setStateColumn(STATE.NOT_PROCESSED.toString());
		rs.setTableName(this.tableName);
		rs.setBlobIdColumn(requestID);

		try {
			pm.updateEntry(rs);
		} catch (PersistenceException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the row keyed by this blob id; a PersistenceException is printed, not rethrown.
	 */
	public synchronized void deleteRequest(String requestID) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			this.logger.d(DBWrapper.TAG,
					"deleteFromQueue() : deleteing blob " + requestID);
		} else {
			clientLogger.logDebug("deleteFromQueue() : deleteing blob "
					+ requestID);
		}

		RequestSchema rs = new RequestSchema();
		rs.setBlobIdColumn(requestID);
		rs.setTableName(this.tableName);

		try {
			pm.deleteEntry(rs);
		} catch (PersistenceException e) {
			e.printStackTrace();
		}

	}

}
