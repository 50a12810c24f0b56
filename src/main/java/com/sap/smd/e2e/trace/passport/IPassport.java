/*
 * Describes a passport's fields through getters and setters: trace flag, component, connection,
 * transaction, user, client, action, root context, previous component and service. It also exposes
 * the passport's byte and encoded forms, two update variants and a print to a stream.
 * PassportFactory returns PassportImplJdsr instances behind this type.
 */
package com.sap.smd.e2e.trace.passport;

import java.io.PrintStream;

public interface IPassport {

	int getTraceFlag();

	int getComponentType();

	void setComponentType(int componentType);

	String getComponentName();

	void setComponentName(String componentName);

	IGuid getConnectionId();

	void setConnectionId(IGuid connectionId);

	int getConnectionCounter();

	void setConnectionCounter(int connectionCounter);

	IGuid getTransactionId();

	void setTransactionId(IGuid transactionId);

	String getUserId();

	void setUserId(String userId);

	String getClient();

	void setClient(String client);

	String getAction();

	void setAction(String action);

	int getActionType();

	void setActionType(int actionType);

	IGuid getRootContextId();

	void setRootContextId(IGuid rootContextId);

	void setPreviousComponentName(String previousComponentName);

	String getPreviousComponentName();

	int getService();

	void setService(int service);

	byte[] getBytes();

	String getEncoded();

	void update(String pre, int service, long nanoTime);

	void update(String pre, IGuid rootContextId, int service);

	void setTraceFlag(int traceFlag);

	void print(PrintStream out);
}
