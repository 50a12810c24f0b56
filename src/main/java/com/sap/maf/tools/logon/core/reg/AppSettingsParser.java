/*
 * Turns downloaded application settings, given as XML or JSON, into a map from property name to
 * setting objects, using a cached CSDL metadata document. parseCsdlDocument must run first: it
 * patches the FeatureVectorPolicy declaration, parses the metadata and caches it with its
 * Connections entity set, and parseRawSettings reads both. parseRawSettings patches or unwraps the
 * payload and reads it as a Connections entity through AppSettingsDefaultDataContext.
 * generateSettingsProperties then walks the entity's properties, wrapping plain values as
 * AppSettingsProperty objects and turning policy collections into maps of FeatureVectorPolicy
 * keyed by Id through createPolicyItem. Values and type codes pass through convertXScriptData and
 * convertTypeFromXScript, and failures are logged with writeLog and raised as LogonCoreException.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Parses raw, i.e. a json or xml object containing settings, into fields of {@link AppSettings}.
 * 
 */
class AppSettingsParser {

	/**
	 * Replacement text for every "<d:element" in an XML payload, so each such element is typed as
	 * a FeatureVectorPolicy collection before parsing.
	 */
	private static final String CORRECT_ELEMENT_TAG = "<d:element m:type=\"Collection(applications.FeatureVectorPolicy)\"";
	private static final String INCORRECT_ELEMENT_TAG = "<d:element";
	/**
	 * Used as a replaceAll pattern and its replacement, so only the prefix changes and the rest of
	 * the type name is kept: m:type="Bag(x)" becomes m:type="Collection(x)".
	 */
	private static final String CORRECT_TYPE_DEF = "m:type=\"Collection";
	private static final String INCORRECT_TYPE_DEF = "m:type=\"Bag";
	private static final String LOG_TAG = "AppSettingsParser";

	// FeatureVectorPolicy is parsed as a complexType instead of complex collection
	private static final String INCORRECT_FEATUREVECTOR_POLICY_META = "<Property Name=\"FeatureVectorPolicy\" Type=\"applications.FeatureVectorPolicy\" Nullable=\"true\" CollectionKind=\"Collection\"></Property>";
	/**
	 * Replaces the declaration above in the metadata text before parsing; its Collection(...)
	 * wrapper is the form that getComplexType strips when it looks up a type.
	 */
	private static final String CORRECT_FEATUREVECTOR_POLICY_META = "<Property Name=\"FeatureVectorPolicy\" Type=\"Collection(applications.FeatureVectorPolicy)\" Nullable=\"true\"></Property>";

	/**
	 * Both are set only by parseCsdlDocument, and parseRawSettings dereferences both, so
	 * parseCsdlDocument has to be called first.
	 */
	private EntitySet connectionsES;
	private CsdlDocument csdlDocument;
	/**
	 * Null when the no-argument constructor is used; in that case the ProxyApplicationEndpoint
	 * value is kept as downloaded.
	 */
	private SMPChannel smpChannel;

	protected AppSettingsParser() {

	}

	protected AppSettingsParser(SMPChannel smpChannel) {
		this.smpChannel = smpChannel;
	}

	protected void parseCsdlDocument(final String xmlText) {
		CsdlParser parser = new CsdlParser();
		// The metadata text is treated as a regular expression by replaceAll, where each '.'
		// matches any character; the other characters in it match literally.
		CsdlDocument document = parser.parse(xmlText.replaceAll(INCORRECT_FEATUREVECTOR_POLICY_META,
				CORRECT_FEATUREVECTOR_POLICY_META), "");

		// cache the csdl document
		csdlDocument = document;

		// cache the entity set
		connectionsES = csdlDocument.getEntitySets().get("Connections");
	}

	/**
	 * Helps to convert rawSettings to java objects as per its format.
	 * 
	 * @param rawSettings - in string format
	 * @param settingsFormat - Xml or Json formats are supported.
	 * @return Raw settings map convert to a hashMap
	 * @throws LogonCoreException
	 */
	protected HashMap<String, Object> parseRawSettings(String rawSettings,
			AppSettings.SETTINGS_INPUT_FORMAT settingsFormat) throws LogonCoreException {
		EntityValue entityValue = null;

		// Any format other than XML_FORMAT is read as JSON.
		if (settingsFormat == AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT) {
			// Rewrite legacy "Bag" types and untyped elements into
			// FeatureVectorPolicy collections before parsing.
			String xmlDocString = rawSettings.replaceAll(INCORRECT_TYPE_DEF,
					CORRECT_TYPE_DEF).replaceAll(INCORRECT_ELEMENT_TAG,
					CORRECT_ELEMENT_TAG);
			XmlDocument document = XmlDocument.parse(xmlDocString);
			XmlElement rootElement = document.getRootElement();

			// create the context
			// parse the result
			AppSettingsDefaultDataContext dataContext = new AppSettingsDefaultDataContext();
			dataContext.setCsdl(csdlDocument);
			// The two branches differ only in the reader used and in this format value, which is 1
			// here and 2 in the JSON branch.
			dataContext.setFormat(1);
			dataContext.setVersionCode(csdlDocument.getVersionCode());
			entityValue = AtomValue.getEntity(rootElement,
					connectionsES.getEntityType(),
					dataContext.forEntity(connectionsES));
		} else {
			JsonObject jsonDocument = (JsonObject) JsonReader
					.read(rawSettings);
			// Three JSON shapes are accepted: an object under "value" (or its first element when
			// "value" is an array), an object under "d", or the top-level object itself.
			Object res = jsonDocument.get("value");
			JsonObject jsonResponse;
			if (res == null) {
				jsonResponse = (JsonObject) jsonDocument.get("d");

				// FeatureVectorPolicy nested under "results" needs special handling.
				if (jsonResponse == null) {
					jsonResponse = jsonDocument;
				} else {
					// Example: for {"d":{"FeatureVectorPolicy":{"results":[p1,p2]}}} the "d"
					// object is changed in place so that FeatureVectorPolicy holds [p1,p2]
					// directly before parsing.
					JsonObject featurevectorObject = jsonResponse
							.getObject("FeatureVectorPolicy");
					if (featurevectorObject != null) {
						// retrieve the 2-level nested JSON
						JsonArray resultObject = featurevectorObject
								.getArray("results");
						jsonResponse.setArray("FeatureVectorPolicy",
								resultObject);
					}
				}
			} else if (res instanceof JsonArray) {
				jsonResponse = (JsonObject) ((JsonArray) res).get(0);
			} else {
				jsonResponse = (JsonObject) res;
			}

			// create the context
			// parse the result
			AppSettingsDefaultDataContext dataContext = new AppSettingsDefaultDataContext();
			dataContext.setCsdl(csdlDocument);
			dataContext.setFormat(2);
			dataContext.setVersionCode(csdlDocument.getVersionCode());
			entityValue = JsonValue.getEntity(jsonResponse,
					connectionsES.getEntityType(),
					dataContext.forEntity(connectionsES));

		}

		HashMap<String, Object> settings = generateSettingsProperties(entityValue);

		return settings;
	}

	/**
	 * @param entityValue an EntityValue or ComplexValue holding the policy
	 * @param propInfoList the properties to read
	 * @return the policy built from the given value
	 * @throws LogonCoreException
	 */
	private FeatureVectorPolicy createPolicyItem(Object entityValue,
			PropertyInfoList propInfoList) throws LogonCoreException {
		FeatureVectorPolicy retValue = new FeatureVectorPolicy();
		HashMap<String, AppSettingsReadOnlyProperty> additionalProperties = new HashMap<String, AppSettingsReadOnlyProperty>();

		// Reads each listed property from either an entity or a complex value; any other object
		// fails the ComplexValue cast.
		for (int i = 0; i < propInfoList.length(); i++) {
			PropertyInfo propInfo = propInfoList.get(i);

			DataValue dataValue = null;

			if (entityValue instanceof EntityValue) {
				dataValue = ((EntityValue) entityValue).getValue(propInfo);
			} else {
				dataValue = ((ComplexValue) entityValue).getValue(propInfo);
			}

			Object value = convertXScriptData(dataValue);

			// Known policy fields receive a string, with null turned into an empty string, while
			// unknown fields below keep the converted value itself, null included.
			String valueToSet = null;
			if (value != null) {
				valueToSet = value.toString();
			} else {
				valueToSet = "";
			}

			// Names are compared without regard to case, so "id" and "ID" both set the Id.
			if (propInfo.getName().equalsIgnoreCase("Id")) {
				retValue.setId(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase("Name")) {
				retValue.setName(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase("PluginName")) {
				retValue.setPluginName(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase("Description")) {
				retValue.setDescription(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase("JSModule")) {
				retValue.setJsModule(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase("DisplayName")) {
				retValue.setDisplayName(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase("WhiteList")) {
				retValue.setWhitelist(valueToSet);
				
			} else if (propInfo.getName().equalsIgnoreCase("Version")) {
				retValue.setVersion(valueToSet);
			} else {
				// maybe a new property was added - just put the property in the additional properties map
				AppSettingsReadOnlyProperty rop = new AppSettingsReadOnlyProperty(
						value);
				// Each unmatched property gets the same metadata that generateSettingsProperties
				// gives top-level settings and is keyed by its exact name.
				rop.setName(propInfo.getName());
				rop.setNullable(propInfo.isNullable());
				rop.setReadOnly(propInfo.getReadOnly());
				rop.setTypeName(convertTypeFromXScript(propInfo.getType()));
				additionalProperties.put(propInfo.getName(), rop);
			}
		}

		retValue.setAdditionalProperties(additionalProperties);

		return retValue;
	}

	private HashMap<String, Object> generateSettingsProperties(EntityValue ev)
			throws LogonCoreException {
		HashMap<String, Object> retValue = new HashMap<String, Object>();

		PropertyInfoList propInfoList = ev.getEntityType()
				.getPropertyList();

		// Each declared property goes down one of three branches: navigation, complex list, or
		// plain value.
		for (int j = 0; j < propInfoList.length(); j++) {
			PropertyInfo propInfo = propInfoList.get(j);
			if (propInfo.isNavigation()) {
				
				HashMap<String, FeatureVectorPolicy> policies = new HashMap<String, FeatureVectorPolicy>();
				DataValue navigationValue = ev.getValue(propInfo);
				// A navigation property with no value adds no key at all, while an empty list adds
				// an empty map.
				if(navigationValue != null){
					EntityValueList evlist = (EntityValueList) navigationValue;

					for (int i = 0; i < evlist.length(); i++) {
						EntityValue evItem = evlist.get(i);
						FeatureVectorPolicy policyItem = createPolicyItem(evItem,
								evItem.getEntityType().getStructuralProperties());
						if (policyItem != null) {
							// Policies are keyed by their Id string, so of two policies with the
							// same Id only the later one is kept, and a policy with a null Id is
							// stored under an empty string.
							policies.put(policyItem.getId(), policyItem);
						}
					}
					retValue.put(propInfo.getName(), policies);
				}
				
			} else if (propInfo.getDataType().isComplexList()) {

				// Only a complex list named FeatureVectorPolicy, in any case, is converted; other
				// complex lists are logged and left out of the result.
				if (propInfo.getName().equalsIgnoreCase("FeatureVectorPolicy")) {
					HashMap<String, FeatureVectorPolicy> policies = new HashMap<String, FeatureVectorPolicy>();
					ComplexValueList cvl = ev.getComplexList(propInfo);
					for (int q = 0; q < cvl.length(); q++) {
						ComplexValue cv = cvl.get(q);
						FeatureVectorPolicy policyItem = createPolicyItem(cv,
								cv.getComplexType().getStructuralProperties());
						if (policyItem != null) {
							policies.put(policyItem.getId(), policyItem);
						}
					}
					retValue.put(propInfo.getName(), policies);
				} else {
					writeLog("other complex type found " + propInfo.getName());
				}

			} else {
				// we are treating this as a non-navigation property - we add it to the retValue HashMap
				DataValue value = ev.getValue(propInfo);

				Object javaValue = convertXScriptData(value);

				// Each plain value is wrapped with its name, nullability, read-only flag and EDM
				// type name, and AppSettingsMetaProperty.getType later maps that name back to a
				// PropertyType.
				AppSettingsProperty appSettingsProperty = new AppSettingsProperty(
						javaValue);
				appSettingsProperty.setName(propInfo.getName());
				appSettingsProperty.setNullable(propInfo.isNullable());
				appSettingsProperty.setReadOnly(propInfo.getReadOnly());
				appSettingsProperty.setTypeName(convertTypeFromXScript(propInfo
						.getType()));
				if (smpChannel != null) {
					// in case we are recreating settings from an existing Settings object we should recreate the ProxyApplicationEndpoint started before re downloading settings
					if (smpChannel != null
							&& propInfo.getName().equals(
									"ProxyApplicationEndpoint")) {
						// setValue also marks the property dirty, so a replaced endpoint reports
						// isDirty() as true while other freshly parsed properties report false.
						appSettingsProperty.setValue(smpChannel
								.generateSMPBaseURL());
					}
				}
				retValue.put(propInfo.getName(), appSettingsProperty);
			}
		}

		return retValue;
	}

	private String convertTypeFromXScript(DataType xstype)
			throws LogonCoreException {
		try {
			String s;

			// Codes that have no case here, such as 4 or 9, fall through to "Edm.Complex", which
			// AppSettingsMetaProperty.getType reads as Complex because it matches none of its
			// names.
			switch (xstype.getCode()) {
			case 1:
				s = "Edm.String";
				break;
			case 2:
				s = "Edm.Binary";
				break;
			case 3:
				s = "Edm.Boolean";
				break;

			case 5:
				s = "Edm.Byte";
				break;
			case 6:
				s = "Edm.Int16";
				break;
			case 7:
				s = "Edm.Int32";
				break;
			case 8:
				s = "Edm.Int64";
				break;
			default:
				s = "Edm.Complex";
			}

			return s;
		} catch (RuntimeException e) {
			writeLog("unknown data type found: " + xstype.getName());
			throw new LogonCoreException(LOG_TAG, "unknown data type found: "
					+ xstype.getName(), e);
		}
	}

	private Object convertXScriptData(DataValue value)
			throws LogonCoreException {
		Object o;

		// A missing value converts to null instead of failing.
		if(value == null){
			o = null;
			return o;
		}
		
		try {
			// Each code selects a cast and unwraps the library value into a plain Java object; a
			// value whose class does not match its code raises ClassCastException, which is caught
			// below.
			switch (value.getDataType().getCode()) {
			case 1:
				o = ((StringValue) value).getValue();
				break;
			case 2:
				o = ((BinaryValue) value).getValue();
				break;
			case 3:
				o = ((BooleanValue) value).getValue();
				break;
			case 4:
				o = ((CharValue) value).getValue();
				break;
			case 5:
				o = ((ByteValue) value).getValue();
				break;
			case 6:
				o = ((ShortValue) value).getValue();
				break;
			case 7:
				o = ((IntValue) value).getValue();
				break;
			case 8:
				o = ((LongValue) value).getValue();
				break;
			case 9:
				o = ((IntegerValue) value).getValue();
				break;
			case 10:
				o = ((DecimalValue) value).getValue();
				break;
			case 11:
				o = ((FloatValue) value).getValue();
				break;
			case 12:
				o = ((DoubleValue) value).getValue();
				break;
			case 13:
				o = ((UnsignedByte) value).getValue();
				break;
			case 22:
				// Each date or time Calendar is cleared before its fields are set, so fields that
				// are not set keep Calendar defaults rather than the current time; a month of 3 is
				// stored as 2.
				LocalDate date = (LocalDate) value;
				Calendar calendar = Calendar.getInstance();
				o = calendar;
				calendar.clear();
				calendar.set(1, date.getYear());
				calendar.set(2, date.getMonth() - 1);// zero based in calendar
				calendar.set(5, date.getDay());
				break;
			case 23:
				LocalTime time = (LocalTime) value;
				calendar = Calendar.getInstance();
				o = calendar;
				calendar.clear();
				calendar.set(11, time.getHour());
				calendar.set(12, time.getMinute());
				calendar.set(13, time.getSecond());
				// Nanoseconds are divided down to whole milliseconds and the remainder is dropped:
				// 123456789 ns becomes 123 ms.
				calendar.set(14, time.getNano() / 1000000);
				break;
			case 24:
				LocalDateTime dateTime = (LocalDateTime) value;
				calendar = Calendar.getInstance();
				o = calendar;
				calendar.clear();
				calendar.set(1, dateTime.getYear());
				calendar.set(2, dateTime.getMonth() - 1);// zero based in calendar
				calendar.set(5, dateTime.getDay());
				calendar.set(7, dateTime.getDayOfWeek());
				calendar.set(6, dateTime.getDayOfYear());
				calendar.set(10, dateTime.getHour());
				calendar.set(12, dateTime.getMinute());
				calendar.set(13, dateTime.getSecond());
				calendar.set(14, dateTime.getNano() / 1000000);
				break;
			case 25:
				GlobalDateTime globalDateTime = (GlobalDateTime) value;
				calendar = Calendar.getInstance();
				o = calendar;
				calendar.clear();
				calendar.set(1, globalDateTime.getYear());
				calendar.set(2, globalDateTime.getMonth() - 1);// zero based in calendar
				calendar.set(5, globalDateTime.getDay());
				calendar.set(7, globalDateTime.getDayOfWeek());
				calendar.set(6, globalDateTime.getDayOfYear());
				calendar.set(10, globalDateTime.getHour());
				calendar.set(12, globalDateTime.getMinute());
				calendar.set(13, globalDateTime.getSecond());
				calendar.set(14, globalDateTime.getNano() / 1000000);
				break;
			// These four codes convert to null, so such properties are kept with no value rather
			// than rejected.
			case 51:
			case 52:
			case 74:
			case 75:
				o = null;
				break;
			// Any other code stops the whole parse with a LogonCoreException that names the type.
			default:
				writeLog("Unrecognized data type: "
						+ value.getDataType().getName());
				throw new LogonCoreException("Unrecognized data type",
						"type is: "
								+ value.getDataType().getName());
			}
		} catch (RuntimeException e) {
			// Runtime errors, such as a failed cast, are logged and wrapped together with their
			// message.
			writeLog("Exception occured during parsing appsettings: "
					+ e.getMessage());
			throw new LogonCoreException(
					"Exception occured during parsing appsettings",
					e.getMessage(), e);
		}
		return o;
	}

	/**
	 * Resolves type and set names against the cached CSDL document; setCsdl must be called before
	 * any lookup, or the lookups dereference null.
	 */
	class AppSettingsDefaultDataContext extends DataContext {

		private CsdlDocument csdl;

		private int format = 0;

		public AppSettingsDefaultDataContext() {
			super();
		}

		public CsdlDocument getCsdl() {
			return csdl;
		}

		public void setCsdl(CsdlDocument value) {
			csdl = value;
		}

		public int getFormat() {
			return format;
		}

		public void setFormat(int value) {
			format = value;
		}

		/**
		 * Returns null for every request, so this context supplies no external documents.
		 */
		@Override
		public Object getDocument(DataType dataType, String location) {
			return null;
		}

		@Override
		public ComplexType getComplexType(String name) {
			ComplexType complexType = null;
			String strToCheck = "Collection(";
			// Strips a Collection(...) wrapper before the lookup, so
			// "Collection(applications.FeatureVectorPolicy)" resolves to
			// "applications.FeatureVectorPolicy".
			if (name.startsWith(strToCheck)) {
				String complexTypeName = name
						.substring(strToCheck.length(),
								name.indexOf(")", strToCheck.length()));
				complexType = getCsdl().getComplexType(complexTypeName);
			} else {
				complexType = getCsdl().getComplexType(name);
			}

			return complexType;
		}

		@Override
		public EntityType getEntityType(String name) {
			return getCsdl().getEntityType(name);
		}

		@Override
		public EntitySet getEntitySet(String name) {
			return getCsdl().getEntitySet(name);
		}

	}

	/**
	 * Sends errors to MAFLogger unless supportability logging is on, in which case they go to the
	 * channel's SMP logger.
	 */
	private void writeLog(String msg) {
		if (!MAFLogonCoreSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			MAFLogger.e(LOG_TAG, msg);
		} else {
			smpChannel.smpLogger.logError(msg);
		}
	}
}
