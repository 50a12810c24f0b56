/*
 * Reads an application connection's settings into a map from name to property and reports every
 * outcome to one listener instead of returning it. configure and downloadAppSettings both go
 * through withMetadata, which fetches and parses the service metadata with a GET and skips that
 * fetch once it has succeeded. downloadAppSettings then sends a second GET for the entry itself.
 * Every HTTP answer, communication failure and parse error ends in finish. Only the map and the
 * version and format fields survive serialization, so setChannel must bind a channel before
 * settings can be read again.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The application settings of a registration: the properties of the application connection entry the server
 * answered with (ApplicationConnectionId, ProxyApplicationEndpoint, the PasswordPolicy* values, ...). The entry is
 * read against the service metadata ($metadata of the application URL), which is fetched once, before the first
 * entry is parsed. Settings of a gateway registration hold no properties; nothing is downloaded for them. They are
 * kept with the persisted registration and bound to the channel again when handed back.
 */
public class AppSettings implements Serializable {

	private static final long serialVersionUID = 4318467170235095911L;

	private static final String LOG_TAG = "AppSettings";
	private static final String CONNECTION_ID = "ApplicationConnectionId";
	private static final String ENDPOINT = "ProxyApplicationEndpoint";
	private static final String METADATA_SUFFIX = "/$metadata";

	/**
	 * Format of the raw settings.
	 */
	public enum SETTINGS_INPUT_FORMAT {
		XML_FORMAT, JSON_FORMAT
	}

	/**
	 * Version of the registration service the settings were obtained with.
	 */
	public enum SERVICE_REGISTRATION_VERSION {
		DEFAULT, V1, V2, V3, V4, LATEST
	}

	/**
	 * @deprecated replaced by {@link SERVICE_REGISTRATION_VERSION}
	 */
	@Deprecated
	public enum SETTINGS_VERSION {
		VERSION_DEFAULT, VERSION_V1, VERSION_V2, VERSION_V3, VERSION_V4, VERSION_LATEST
	}

	/** Version the settings and the connection URLs were obtained with. */
	SERVICE_REGISTRATION_VERSION serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.DEFAULT;

	/** Format of the last parsed settings. */
	SETTINGS_INPUT_FORMAT settingsFormat = SETTINGS_INPUT_FORMAT.XML_FORMAT;

	/**
	 * After deserialization these are null or false, so configure reports a failure and
	 * downloadAppSettings throws until setChannel supplies a channel and a parser.
	 */
	private transient SMPChannel smpChannel;
	private transient AppSettingsParser parser;
	/**
	 * Set only after a metadata document parsed without error; setChannel resets it so that the
	 * new channel's metadata is fetched before its next parse.
	 */
	private transient boolean metadataParsed = false;
	private transient IAppSettingsDownloadListener listener;
	/**
	 * Replaced as a whole on each successful parse and never merged.
	 */
	private HashMap<String, Object> settingProperties = new HashMap<String, Object>();

	/**
	 * Settings of a registration with the mobile platform server.
	 */
	AppSettings(SMPChannel smpChannel) {
		this.smpChannel = smpChannel;
		this.parser = new AppSettingsParser(smpChannel);
	}

	/**
	 * Settings of a gateway registration: the gateway serves no application settings.
	 */
	AppSettings(GatewayChannel gatewayChannel) throws LogonCoreException {
		// With no channel and no parser, configure reports a failure, downloadAppSettings throws,
		// and failures are logged through MAFLogger.
		this.smpChannel = null;
		this.parser = null;
	}

	/**
	 * Binds the settings to the channel of the registration; the metadata is fetched anew.
	 */
	void setChannel(SMPChannel smpChannel) {
		this.smpChannel = smpChannel;
		this.parser = new AppSettingsParser(smpChannel);
		metadataParsed = false;
	}

	public void setListener(IAppSettingsDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads the settings the server answered the registration with. The result is reported to the listener.
	 * 
	 * @param rawSettings the connection entry
	 * @param format its format
	 */
	public void configure(final String rawSettings, final SETTINGS_INPUT_FORMAT format) {
		// The parser is null here for gateway settings, and after deserialization until
		// setChannel; this failure goes to the listener instead of being thrown.
		if (parser == null) {
			finish(false, "No settings are served for this channel");
			return;
		}
		withMetadata(new Runnable() {
			public void run() {
				parse(rawSettings, format);
			}
		});
	}

	/**
	 * Downloads the settings of the registered connection again. The result is reported to the listener.
	 * 
	 * @throws LogonCoreException if the settings can't be downloaded over this channel
	 */
	public void downloadAppSettings() throws LogonCoreException {
		if (parser == null) {
			throw new LogonCoreException(LOG_TAG, "No settings are served for this channel");
		}
		// The URL is built before any request, so an error here is thrown to the caller, while
		// later errors reach the listener.
		final String url = smpChannel.generateSMPConnectionURL(true);
		withMetadata(new Runnable() {
			public void run() {
				get(url, new Answer() {
					public void received(int status, String body, String contentType) {
						if (status != 200) {
							finish(false, "Settings download answered " + status);
						} else {
							// A content type containing "xml", or no content type at all, selects
							// XML; anything else, for example "application/json", selects JSON.
							parse(body, contentType != null && contentType.indexOf("xml") == -1
									? SETTINGS_INPUT_FORMAT.JSON_FORMAT : SETTINGS_INPUT_FORMAT.XML_FORMAT);
						}
					}
				});
			}
		});
	}

	/**
	 * @return the id of the application connection, null before the settings are read
	 */
	public String getApplicationConnectionId() {
		Object value = valueOf(CONNECTION_ID);
		return value == null ? null : value.toString();
	}

	/**
	 * @return the endpoint through which the application reaches its back end, null before the settings are read
	 */
	public Object getApplicationEndPointURL() {
		return valueOf(ENDPOINT);
	}

	/**
	 * @return the scalar settings, name to value as text
	 */
	public HashMap<String, String> generateSimpleSettings() {
		HashMap<String, String> simple = new HashMap<String, String>();
		// Entries whose value is not an AppSettingsReadOnlyProperty, such as the maps of feature
		// vector policies, are left out; a null property value becomes the text "null".
		for (Map.Entry<String, Object> entry : settingProperties.entrySet()) {
			if (entry.getValue() instanceof AppSettingsReadOnlyProperty) {
				simple.put(entry.getKey(), String.valueOf(((AppSettingsReadOnlyProperty) entry.getValue()).getValue()));
			}
		}
		return simple;
	}

	/**
	 * @return the parsed settings: {@link AppSettingsProperty} values, and maps of {@link FeatureVectorPolicy} by id
	 */
	public HashMap<String, Object> getSettingProperties() {
		// Returns the live map, not a copy; a later parse replaces the field, so an earlier
		// reference keeps the old settings.
		return settingProperties;
	}

	private Object valueOf(String name) {
		Object property = settingProperties.get(name);
		return property instanceof AppSettingsReadOnlyProperty ? ((AppSettingsReadOnlyProperty) property).getValue() : null;
	}

	private void parse(String rawSettings, SETTINGS_INPUT_FORMAT format) {
		try {
			// The fields are assigned only after parseRawSettings returns, so a failure leaves the
			// previous settings and format in place; any exception is reported as a failure.
			settingProperties = parser.parseRawSettings(rawSettings, format);
			settingsFormat = format;
			finish(true, null);
		} catch (Exception e) {
			finish(false, "Settings could not be parsed: " + e.getMessage());
		}
	}

	/**
	 * Runs the job once the service metadata is parsed, fetching it first if needed.
	 */
	private void withMetadata(final Runnable job) {
		// Once the metadata has been fetched for this channel, the job runs at once on the
		// caller's thread; otherwise it runs inside the response callback.
		if (metadataParsed) {
			job.run();
			return;
		}
		String url;
		try {
			url = smpChannel.generateSMPAppURL() + METADATA_SUFFIX;
		} catch (LogonCoreException e) {
			finish(false, e.getMessage());
			return;
		}
		get(url, new Answer() {
			public void received(int status, String body, String contentType) {
				if (status != 200) {
					finish(false, "Metadata request answered " + status);
					return;
				}
				try {
					parser.parseCsdlDocument(body);
					// Set before the job runs, so if the job's settings parse fails, the metadata
					// is not fetched again next time.
					metadataParsed = true;
				} catch (Exception e) {
					finish(false, "Metadata could not be parsed: " + e.getMessage());
					return;
				}
				// Reached only when the metadata parsed; each failure path above returns first, so
				// the listener hears one failure and the job is skipped.
				job.run();
			}
		});
	}

	private interface Answer {
		void received(int status, String body, String contentType);
	}

	/**
	 * Sends a GET with the channel's authentication; the answer or a failure of the conversation is reported.
	 */
	private void get(String url, final Answer answer) {
		try {
			IHttpConversation conversation = smpChannel.prepareConversationManager().create(new URL(url));
			conversation.setMethod(HttpMethod.GET);
			// An array, so that the anonymous listeners can share a mutable flag; once a response
			// has reached answer, a later cancellation by a response filter reports nothing more.
			final boolean[] answered = {false};
			conversation.setResponseListener(new IResponseListener() {
				public void onResponseReceived(IReceiveEvent event) throws IOException {
					answered[0] = true;
					String body = event.getReader() == null ? "" : IReceiveEvent.Util.getResponseBody(event.getReader());
					answer.received(event.getResponseStatusCode(), body, event.getContentType());
				}
			});
			conversation.setFlowListener(new EmptyFlowListener() {
				@Override
				public void onCommunicationError(IOException e) {
					finish(false, "Communication error: " + e.getMessage());
				}

				@Override
				public void onMaximumRestartsReached(ICancellationEvent event) {
					finish(false, "Maximum restarts reached");
				}

				@Override
				public void onCancellationByResponseFilter(ICancellationEvent event) {
					if (!answered[0]) {
						finish(false, "Request cancelled");
					}
				}
			});
			// Errors thrown while the conversation is created or started, such as a malformed URL,
			// are caught below and reported as failures instead of propagating.
			conversation.start();
		} catch (Exception e) {
			finish(false, e.getMessage());
		}
	}

	private void finish(boolean success, String message) {
		if (!success) {
			writeLog(message);
		}
		if (listener == null) {
			return;
		}
		if (success) {
			listener.appSettingsDownloadFinished();
		} else {
			listener.appSettingsDownloadFailed();
		}
	}

	private void writeLog(String msg) {
		// Gateway settings have no channel and therefore always log through MAFLogger.
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() || smpChannel == null) {
			MAFLogger.e(LOG_TAG, msg);
		} else {
			smpChannel.smpLogger.logError(msg);
		}
	}
}
