/*
 * All work happens in run() on this thread, inside one catch, so the first exception from any
 * table stops the remaining tables and is only logged. Tables are handled one at a time in
 * TABLE_MASTER order, each with its own RequestManager. A table with no NOT_PROCESSED rows is
 * skipped without creating a manager.
 */
package com.sap.mobile.lib.request;

import android.content.ContentValues;
import android.content.Context;

import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Replays the persisted offline queue, started by RequestManager.setListener. It restores the
 * persisted routes into RouteManager, then for each queue table puts the rows left PROCESSING back
 * to NOT_PROCESSED (nothing is being processed at process start) and hands the NOT_PROCESSED
 * requests to the modifying queue of a RequestManager built from the persisted connectivity
 * parameters and the app's preferences. The handlers send them with the listener of offline mode and
 * delete each row when it is done, or mark it NOT_PROCESSED again if the server is still
 * unreachable.
 */
@Deprecated
public class PendingRequestProcessor extends Thread {
	private static final String TAG = "Connectivity";

	private final Context context;

	public PendingRequestProcessor(Context context) {
		this.context = context;
		setName("PendingRequestProcessor");
	}

	@Override
	public void run() {
		// set by the RequestManager that must exist before setListener starts this thread
		ILogger logger = RequestManager.mLogger;
		ClientLogger clientLogger = Supportability.getInstance().getClientLogger(context,
				IRequestConstants.LOGGER_ID);
		try {
			// A null map means there are no routes to restore; each map key becomes the second
			// argument of addRoute.
			HashMap<String, SUPRoute> routes = new DBWrapper(logger, context, "ROUTE_MANAGER").readRoutes();
			if (routes != null) {
				for (Map.Entry<String, SUPRoute> route : routes.entrySet()) {
					RouteManager.addRoute(route.getValue(), route.getKey());
				}
			}

			List<String> tables = DBWrapper.getTables(logger, context);
			// A null list ends the thread quietly, with nothing logged.
			if (tables == null) {
				return;
			}
			// A single ContentValues serves every table, since it only carries STATE =
			// NOT_PROCESSED.
			ContentValues values = new ContentValues();
			values.put(DBWrapper.STATE_COLUMN, DBWrapper.STATE.NOT_PROCESSED.toString());
			for (String table : tables) {
				// The reset runs before readRequests, so rows left PROCESSING by a previous
				// process are read back as well. For example, a table with one PROCESSING row and
				// one NOT_PROCESSED row yields two pending requests.
				new PersistenceManagerImpl(context, logger).update(new RequestSchema(table, null, null, null), values,
						DBWrapper.STATE_COLUMN + "=?", new String[] { DBWrapper.STATE.PROCESSING.toString() });
				Vector<SerializableOfflineObject> pending = new DBWrapper(logger, context, table).readRequests();
				if (pending.isEmpty()) {
					continue;
				}
				Vector<IRequest> queue = new Vector<IRequest>();
				IConnectivityParameters parameters = null;
				for (SerializableOfflineObject offlineObject : pending) {
					queue.add(offlineObject.getRequest());
					// The first row's parameters serve the RequestManager of the whole table; the
					// parameters of later rows are ignored.
					if (parameters == null) {
						parameters = offlineObject.getParameters();
					}
				}
				// Each message goes to exactly one sink, chosen by the process-wide switch at the
				// moment of logging.
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.d(TAG, "Replaying " + queue.size() + " pending request(s) of " + table);
				} else {
					clientLogger.logDebug("Replaying " + queue.size() + " pending request(s) of " + table);
				}
				// One handler keeps the queue's order; it times out once the queue is empty.
				RequestManager manager = new RequestManager(logger, new Preferences(context, logger), parameters, 1);
				manager.setModifyingRequestQueue(queue);
				// Called after the queue is set, so the handler starts with all of the table's
				// requests in place.
				manager.prepareSocketHandler(true, true, true);
			}
		} catch (Exception e) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				logger.e(TAG, "Unable to replay pending requests", e);
			} else {
				clientLogger.logError("Unable to replay pending requests", e);
			}
		}
	}
}
