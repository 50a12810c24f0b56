/*
 * Holds a request, a preference map and connectivity parameters in one Serializable object. The
 * fields are declared as interfaces, so serialization succeeds only if the actual objects are
 * serializable at runtime. The getters and setters hand out and replace the stored references
 * directly.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.Map;

@Deprecated
public class SerializableOfflineObject  implements Serializable {

	private static final long serialVersionUID = 1L;
	private IRequest request;
	private Map<String, ?> prefernces;
	private IConnectivityParameters parameters;
	
	
	public SerializableOfflineObject(IRequest request, Map<String, ?> prefernces, IConnectivityParameters parameters){
		this.request = request;
		this.prefernces = prefernces;
		this.parameters = parameters;
	}

	public IRequest getRequest() {
		return request;
	}

	public void setRequest(IRequest request) {
		this.request = request;
	}

	public Map<String, ?> getPrefernces() {
		return prefernces;
	}

	public void setPrefernces(Map<String, ?> prefernces) {
		this.prefernces = prefernces;
	}

	public IConnectivityParameters getParameters() {
		return parameters;
	}

	public void setParameters(IConnectivityParameters parameters) {
		this.parameters = parameters;
	}
	
}
