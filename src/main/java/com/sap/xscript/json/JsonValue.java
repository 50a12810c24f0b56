/*
 * Converts typed data values to and from a tree of JsonObject, JsonArray and scalar JSON wrappers,
 * in the layout of OData-style payloads. Writing starts at formatDocument, formatCall or
 * formatLink. These call fromValue, which dispatches on the type code to the scalar, complex,
 * entity and list writers, and those writers call back into fromValue for nested values. Reading
 * mirrors this: parseDocument, parseLink and parseLinks unwrap the document and call getValue,
 * which dispatches to getComplex, getEntity and the list readers. The DataContext's version code
 * picks the layout: below 400 a "d" wrapper, "__metadata" and "results"; otherwise "@odata.*"
 * annotations and "value". Its bind options choose which entity properties are written, and entity
 * reading pushes and pops the context's current entity set so nested reads see the set bound to
 * their navigation property.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.DoubleMath;
import com.sap.xscript.core.FloatFunction;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.LongFunction;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableByte;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.NullableDecimal;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.NullableFloat;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.NullableInteger;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableShort;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.ShortFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.ChangedLinkList;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataEquality;
import com.sap.xscript.data.DataMethodCall;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DataValueList;
import com.sap.xscript.data.DataValueMap;
import com.sap.xscript.data.DataValueMap_Entry;
import com.sap.xscript.data.DataValueMap_EntryList;
import com.sap.xscript.data.DayTimeDuration;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EntityValueList_IteratorWithoutNulls;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.ErrorResponse;
import com.sap.xscript.data.ErrorResponseList;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.GuidValue;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StreamLink;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.data.UnsignedShort;
import com.sap.xscript.data.UrlConventions;
import com.sap.xscript.data.YearMonthDuration;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Only static members are declared, so the class works as a namespace; all per-call settings
 * arrive through the DataContext argument.
 */
public abstract class JsonValue {

	static final String AT_ODATA_BIND = "@odata.bind";

	static final String AT_ODATA_CONTEXT = "@odata.context";

	static final String AT_ODATA_COUNT = "@odata.count";

	static final String AT_ODATA_DELTA_LINK = "@odata.deltaLink";

	static final String AT_ODATA_EDIT_LINK = "@odata.editLink";

	static final String AT_ODATA_ETAG = "@odata.etag";

	static final String AT_ODATA_ID = "@odata.id";

	static final String AT_ODATA_MEDIA_CONTENT_TYPE = "@odata.mediaContentType";

	static final String AT_ODATA_MEDIA_EDIT_LINK = "@odata.mediaEditLink";

	static final String AT_ODATA_MEDIA_ENTITY_TAG = "@odata.mediaETag";

	static final String AT_ODATA_MEDIA_READ_LINK = "@odata.mediaReadLink";

	static final String AT_ODATA_NAVIGATION_LINK = "@odata.navigationLink";

	static final String AT_ODATA_NEXT_LINK = "@odata.nextLink";

	static final String AT_ODATA_READ_LINK = "@odata.readLink";

	static final String AT_ODATA_TYPE = "@odata.type";

	/**
	 * Member names used below version code 400, inside the "__metadata" object of an entity and in
	 * the wrapper object of a list page.
	 */
	static final String V3_CONTENT_TYPE = "content_type";

	static final String V3_COUNT = "__count";

	static final String V3_DEFERRED = "__deferred";

	static final String V3_DELTA = "__delta";

	static final String V3_EDIT_MEDIA = "edit_media";

	static final String V3_ETAG = "etag";

	static final String V3_ID = "id";

	static final String V3_MEDIA_ETAG = "media_etag";

	static final String V3_MEDIA_SRC = "media_src";

	static final String V3_METADATA = "__metadata";

	static final String V3_NEXT = "__next";

	static final String V3_READ = "__read";

	static final String V3_TYPE = "type";

	static final String V3_URI = "uri";

	/**
	 * Epoch origins for the tick form "Date(n)", where n counts milliseconds from this instant;
	 * both the writer in fromValue and the parseTicks readers measure against these same
	 * constants.
	 */
	private static LocalDateTime LDT_1970_ = LocalDateTime.parse("1970-01-01T00:00:00");

	private static GlobalDateTime GDT_1970_ = GlobalDateTime.parse("1970-01-01T00:00:00Z");

	private static GlobalDateTime GDT_1970() {
		return GDT_1970_;
	}

	private static LocalDateTime LDT_1970() {
		return LDT_1970_;
	}

	static private ComplexType actualComplexType(JsonObject complex, ComplexType formalType, DataContext context) {
		ComplexType type;
		String typeName = actualTypeName(complex, context);
		if (context == null && typeName != null) {
			ComplexType actualType = DataContext.findActualComplex(formalType, typeName);
			type = actualType != null ? NullableObject.getValue(actualType) : formalType;
		} else {
			type = typeName != null && context != null ? context.getComplexType(typeName) : formalType;
		}
		return type;
	}

	/**
	 * Same selection as actualComplexType, for entity types: relative lookup through
	 * DataContext.findActualEntity without a context, context.getEntityType with one, and the
	 * formal type when the payload names nothing.
	 */
	static private EntityType actualEntityType(JsonObject entity, EntityType formalType, DataContext context) {
		EntityType type;
		String typeName = actualTypeName(entity, context);
		if (context == null && typeName != null) {
			EntityType actualType = DataContext.findActualEntity(formalType, typeName);
			type = actualType != null ? NullableObject.getValue(actualType) : formalType;
		} else {
			type = typeName != null && context != null ? context.getEntityType(typeName) : formalType;
		}
		return type;
	}

	static private String actualTypeName(JsonObject value, DataContext context) {
		String nullableString;
		JsonObject md;
		if (getVersionCode(context) < 400) {
			md = value.getNullableObject(V3_METADATA);
			if (md != null) {
				nullableString = md.getNullableString(V3_TYPE);
				if (nullableString != null) {
					return nullableString;
				}
			}
		} else {
			String typeName = value.getNullableString(AT_ODATA_TYPE);
			if (typeName != null) {
				int hashPos = StringFunction.indexOf(typeName, "#");
				if (hashPos != -1) {
					return StringFunction.substring(typeName, hashPos + 1);
				}
			}
		}
		return null;
	}

	/**
	 * Writes one navigation property of an entity being created into jo. An item counts as new
	 * when it is new, or pending and created. New items are written in full by fromEntity, and all
	 * other items are referenced only by id, taken from getEntityId or, when that is null, from
	 * UrlConventions.formatCanonical.
	 */
	static private void deepInsert(JsonObject jo, PropertyInfo pi, DataValue dv, DataContext context) {
		int version = getVersionCode(context);
		if (pi.getType().isList()) {
			EntityValueList evList = (EntityValueList) dv;
			if (version >= 400) {
				for (int pass = 1; pass <= 2; pass++) {
					JsonArray jsonArray = new JsonArray();
					EntityValueList_IteratorWithoutNulls ev_iterator = evList.defaultIterator();
					while (ev_iterator.hasNext()) {
						EntityValue ev = ev_iterator.next();
						if (ev.isNew() || (ev.isPending() && ev.isCreated())) {
							if (pass == 1) {
								jsonArray.add(fromEntity(ev, context));
							}
						} else {
							if (pass == 2) {
								jsonArray.add(JsonStringValue.of(ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context)));
							}
						}
					}
					if (jsonArray.length() != 0) {
						if (pass == 1) {
							JsonObject wrapArray = new JsonObject();
							wrapArray.setArray("value", jsonArray);
							jo.set(pi.getName(), wrapArray);
						} else {
							jo.set(CharBuffer.append2(pi.getName(), AT_ODATA_BIND), jsonArray);
						}
					}
				}
			} else {
				// Below 400 both kinds share one "results" array: an existing item becomes
				// {"__metadata":{"uri":id}} beside the full objects of new items, and nothing is
				// written when the iterator yields no items.
				JsonArray jsonArray = new JsonArray();
				EntityValueList_IteratorWithoutNulls evIterator = evList.defaultIterator();
				while (evIterator.hasNext()) {
					EntityValue ev = evIterator.next();
					if (ev.isNew() || (ev.isPending() && ev.isCreated())) {
						jsonArray.add(fromEntity(ev, context));
					} else {
						String s = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
						JsonObject bind = new JsonObject();
						JsonObject md = new JsonObject();
						md.set("uri", JsonStringValue.of(s));
						bind.set(V3_METADATA, md);
						jsonArray.add(bind);
					}
				}
				if (jsonArray.length() != 0) {
					JsonObject wrapArray = new JsonObject();
					wrapArray.setArray("results", jsonArray);
					jo.set(pi.getName(), wrapArray);
				}
			}
		} else {
			EntityValue ev = (EntityValue) dv;
			if (version >= 400) {
				if (ev.isNew() || (ev.isPending() && ev.isCreated())) {
					jo.set(pi.getName(), fromEntity(ev, context));
				} else {
					String s = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
					jo.set(CharBuffer.append2(pi.getName(), AT_ODATA_BIND), JsonStringValue.of(s));
				}
			} else {
				if (ev.isNew() || (ev.isPending() && ev.isCreated())) {
					jo.set(pi.getName(), fromEntity(ev, context));
				} else {
					String s = ev.getEntityId() != null ? NullableString.getValue(ev.getEntityId()) : UrlConventions.formatCanonical(ev, context);
					JsonObject bind = new JsonObject();
					JsonObject md = new JsonObject();
					md.set("uri", JsonStringValue.of(s));
					bind.set(V3_METADATA, md);
					jo.set(pi.getName(), bind);
				}
			}
		}
	}

	/**
	 * Reads an OData error object. "message" may be a plain string or a {lang, value} object.
	 * Non-null details are parsed recursively as error objects, and innererror is kept only
	 * as text.
	 */
	static public ErrorResponse errorResponse(Object document, DataContext context) {
        // The document must be an object whose "error" member is an object with a string "code";
        // getObject and getString throw JsonException when either is missing or has another kind.
        JsonObject error = getObject(document).getObject("error");
        ErrorResponse response = new ErrorResponse();
        String code = error.getString("code");
        Object message = error.get("message");
        String target = error.getNullableString("target");
        JsonArray details = error.getNullableArray("details");
        response.setCode(code);
        // An object message supplies the text from its required "value" and the language from an
        // optional "lang"; any other message must be a string or tick value, or getString throws.
        if (message instanceof JsonObject) {
            JsonObject messageJson = (JsonObject) NullableObject.getValue(message);
            JsonObject messageObject = getObject(messageJson);
            response.setMessage(messageObject.getString("value"));
            response.setLanguage(messageObject.getNullableString("lang"));
        } else {
            response.setMessage(getString(message));
        }
        response.setTarget(target);
        if (details != null) {
            response.setDetails(new ErrorResponseList());
            int detail_count = details.length();
            for (int detail_index = 0; detail_index < detail_count; detail_index++) {
                Object detail = details.get(detail_index);
                if (detail != null) {
                    // Each detail is rewrapped as {"error": detail} so the recursive call can read
                    // it through the same "error" lookup as the top level; null entries are
                    // skipped, and details stay null when the member is absent.
                    JsonObject detailDocument = new JsonObject();
                    detailDocument.set("error", detail);
                    response.getDetails().add(errorResponse(detailDocument, context));
                }
            }
        }
        // innererror may be any JSON value; only its text form from ObjectFunction.toString is
        // kept.
        Object innererror = error.get("innererror");
        if (innererror != null) {
            response.setInnerError(ObjectFunction.toString(innererror));
        }
        return response;
	}

	/**
	 * Builds a flat object with one member per parameter, in parameter order. Each value is
	 * converted by fromValue, so a null parameter value is passed to set as null.
	 */
	static public JsonObject formatCall(DataMethodCall call, DataContext context) {
		JsonObject body = new JsonObject();
		ParameterList param_list = call.getParameters();
		int param_count = param_list.length();
		for (int param_index = 0; param_index < param_count; param_index++) {
			Parameter param = param_list.get(param_index);
			body.set(param.getName(), fromValue(param.getValue(), context));
		}
		return body;
	}

	/**
	 * Converts a value and shapes it into a complete document. The value itself is dereferenced
	 * for its data type, so it must not be null.
	 */
	static public Object formatDocument(DataValue value, DataContext context) {
		Object unwrapped = NullableObject.getValue(fromValue(value, context));

		DataType type = value.getDataType();
		// Scalars, scalar lists and complex lists have no object of their own, so they are placed
		// under the value field. For example, an int 5 becomes {"results":5} at version 300, which
		// wrapDocument turns into {"d":{"results":5}}; at 400 it becomes {"value":5}. Entity lists
		// skip this step because fromEntityList already returns a wrapped object.
		if (type.isBasic() || type.isBasicList() || type.isComplexList()) {
			if (!(unwrapped instanceof JsonObject)) {
				JsonObject jo = new JsonObject();
				int version = getVersionCode(context);
				String valueField = getValueField(version);
				jo.set(valueField, unwrapped);
				unwrapped = jo;
			}
		}

		return wrapDocument(unwrapped, context);
	}

	/**
	 * The id comes from getEntityId, or from the canonical URL when no id is set. This reads
	 * context.getVersionCode directly instead of going through getVersionCode, so a context is
	 * required here.
	 */
	static public JsonObject formatLink(EntityValue entity, DataContext context) {
		String id = entity.getEntityId();
		if (id == null) {
			id = UrlConventions.formatCanonical(entity, context);
		}
		String resolvedId = NullableString.getValue(id);
		JsonObject entityRef = new JsonObject();
		// Version 400 and up produce an entity reference with a fixed context URL and "@odata.id";
		// lower versions produce a bare {"uri": id} object.
		if (context.getVersionCode() >= 400) {
			String contextURL = "http://host/service/$metadata#$ref";
			entityRef.setString(AT_ODATA_CONTEXT, contextURL);
			entityRef.setString(AT_ODATA_ID, resolvedId);
		} else {
			entityRef.setString("uri", resolvedId);
		}
		return entityRef;
	}

	static public Object fromArray(JsonArray value) {
		return value;
	}

	/**
	 * Binary goes out as a Base64 string; getBinary reverses it and also tolerates line breaks in
	 * the text.
	 */
	static public Object fromBinary(byte[] value) {
		return JsonStringValue.of(Base64Binary.formatPadSafe(value, false, true));
	}

	static public Object fromBoolean(boolean value) {
		return JsonBooleanValue.of(value);
	}

	/**
	 * The numeric writers keep the number as text in a JsonNumberValue, formatted by the matching
	 * *Function.toString, and the getters parse that text back through SchemaFormat.
	 */
	static public Object fromByte(byte value) {
		return JsonNumberValue.of(ByteFunction.toString(value));
	}

	static public Object fromChar(char value) {
		return JsonStringValue.of(CharFunction.toString(value));
	}

	/**
	 * A null complex gives null. Only structural properties are written, each through fromValue,
	 * so nested complex values and lists recurse.
	 */
	static public Object fromComplex(ComplexValue complex, DataContext context) {
		JsonObject jo;
		if (complex == null) {
			jo = null;
		}
		else {
			ComplexType resolvedType = complex.getComplexType();
			int version = getVersionCode(context);
			int options = getBindOptions(context);
			boolean fullMetadata;
			// bind option 4: full metadata
			if ((options & 4) != 0) {
				fullMetadata = true;
			}
			else {
				fullMetadata = false;
			}
			jo = new JsonObject();
			PropertyInfoList pi_list = resolvedType.getPropertyList();
			int pi_count = pi_list.length();
			for (int pi_index = 0; pi_index < pi_count; pi_index++) {
				PropertyInfo pi = pi_list.get(pi_index);
				if (pi.isStructural()) {
					DataValue dv = complex.getValue(pi);
					jo.set(pi.getName(), fromValue(dv, context));
				}
			}
			// The type annotation is written with full metadata, or whenever the type has a
			// supertype or subtypes, that is, when the concrete type may differ from the declared
			// one. At 400 and up the value is "#" plus the qualified name, the form that
			// actualTypeName strips back on reading.
			if (version >= 400) {
				if (fullMetadata || resolvedType.hasSupertype() || resolvedType.hasSubtypes()) {
					jo.setString(AT_ODATA_TYPE, CharBuffer.append2("#", resolvedType.getQualifiedName()));
				}
			}
			else {
				// Below 400 the type goes into a "__metadata" object, and that object is attached
				// only when it received a member.
				JsonObject md = new JsonObject();
				if (fullMetadata || resolvedType.hasSupertype() || resolvedType.hasSubtypes()) {
					md.setString(V3_TYPE, resolvedType.getQualifiedName());
				}
				if (md.size() != 0) {
					jo.setObject(V3_METADATA, md);
				}
			}
			// Open types also emit every dynamic property after the declared ones, each value
			// converted through fromValue.
			if (resolvedType.isOpenType()) {
				DataValueMap dynamic = NullableObject.getValue(complex.getDynamicProperties());

				DataValueMap_EntryList name_value_list = dynamic.entries();
				int name_value_count = name_value_list.length();
				for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++) {
					DataValueMap_Entry name_value = name_value_list.get(name_value_index);
					String name = name_value.getKey();
					DataValue value = name_value.getValue();
					jo.set(name, fromValue(value, context));
				}
			}
		}
		return jo;
	}

	/**
	 * A null list gives null; otherwise the array keeps list order, and each item goes through
	 * fromValue, so a null item is passed to add as null.
	 */
	static public Object fromComplexList(ComplexValueList value, DataContext context) {
		JsonArray array;
		if (value == null) {
			array = null;
		}
		else {
			int n = value.length();
			array = new JsonArray(n);
			for (int i = 0; i < n; i++) {
				array.add(fromValue(value.get(i), context));
			}
		}
		return array;
	}

	static public Object fromDecimal(BigDecimal value) {
		return JsonNumberValue.of(DecimalFunction.toString(value));
	}

	static public Object fromDouble(double value) {
		return JsonNumberValue.of(DoubleFunction.toString(value));
	}

	/**
	 * A null entity gives null. Which properties are written depends on the entity's state and on
	 * the bind options, and which metadata is written depends on the version code and the
	 * full-metadata bit.
	 */
	static public Object fromEntity(EntityValue entity, DataContext context) {
		JsonObject jo;

		if (entity == null) {
			jo = null;
		} else {
			EntityType resolvedType = entity.getEntityType();

			int version = getVersionCode(context);
			int options = getBindOptions(context);
			boolean fullMetadata;

			// bind option 4: full metadata
			if ((options & 4) != 0) {
				fullMetadata = true;
			} else {
				fullMetadata = false;
			}

			jo = new JsonObject();
			EntityValue old = entity.getOldValues();
			PropertyInfoList includedProperties = resolvedType.getPropertyList();
			int pi_count = includedProperties.length();
			for (int pi_index = 0; pi_index < pi_count; pi_index++) {
				PropertyInfo pi = includedProperties.get(pi_index);
				DataValue dv = entity.getValue(pi);

				// For a new or created entity, a null value that was never set is left out
				// entirely, while a value set explicitly to null falls through to the rules below.
				// A non-null navigation value is written by deepInsert and then skipped. For other
				// entities, navigation properties never reach the output, because only structural
				// properties are written below.
				if (entity.isNew() || entity.isCreated()) {
					if (dv == null) {
						if (!entity.hasValue(pi)) {
							continue;
						}
					} else if (pi.isNavigation()) {
						deepInsert(jo, pi, dv, context);
						continue;
					}
				}

				if (pi.isStructural()) {
					// Bit 1 is tested before bit 2, so with options 3 only keys are written. With
					// bit 2, a non-key property is written only when DataEquality reports a
					// difference between old and current values. For example, with a key and two
					// properties of which one changed, the key and the changed property are
					// written.
					boolean mustInclude = true;
					// bind option 1: keys only; bind option 2: keys and changed values
					if ((options & 1) != 0) {
						if (!pi.isKey()) {
							mustInclude = false;
						}
					} else if ((options & 2) != 0) {
						// Comparing against old values needs getOldValues, so the call fails with
						// JsonException instead of writing a partial change set.
						if (old == null) {
							throw JsonException
									.withMessage("Option KEY_AND_CHANGES requires entity with old values.");
						}
						if (!pi.isKey()) {
							mustInclude = false;
							DataValue a = old.getValue(pi);
							DataValue b = entity.getValue(pi);
							if (!DataEquality.getSingleton().equal(a, b)) {
								mustInclude = true;
							}
						}
					} else {
						// Without either bit, keys are always written and non-keys only when
						// hasValue reports them set.
						if (!pi.isKey()) {
							if (!entity.hasValue(pi)) {
								mustInclude = false;
							}
						}
					}
					if (mustInclude) {
						jo.set(pi.getName(), fromValue(dv, context));
					}
				}
			}

			// At 400 and up all metadata is written as top-level annotations beside the
			// properties.
			if (version >= 400) {
				if (fullMetadata || resolvedType.hasSupertype()
						|| resolvedType.hasSubtypes()) {
					jo.setString(AT_ODATA_TYPE,
							CharBuffer.append2("#", resolvedType.getQualifiedName()));
				}

				// Id and links are written only with full metadata, and the edit link is omitted
				// when it equals the id.
				if (fullMetadata) {
					String entityId = entity.getEntityId();
					if (entityId != null) {
						jo.setString(AT_ODATA_ID, entityId);
					}
					String readLink = entity.getReadLink();
					if (readLink != null) {
						jo.setString(AT_ODATA_READ_LINK, readLink);
					}
					String editLink = entity.getEditLink();
					if (editLink != null && NullableString.notEqual(editLink, entityId)) {
						jo.setString(AT_ODATA_EDIT_LINK, editLink);
					}
				}

				// The ETag, and for media entities the content type and media ETag, are written
				// whenever present; the media read and edit links need full metadata.
				String entityTag = entity.getEntityTag();
				if (entityTag != null) {
					jo.setString(AT_ODATA_ETAG, entityTag);
				}

				if (resolvedType.isMedia()) {
					String mediaType = entity.getMediaType();
					if (mediaType != null) {
						jo.setString(AT_ODATA_MEDIA_CONTENT_TYPE, mediaType);
					}
					String mediaTag = entity.getMediaEntityTag();
					if (mediaTag != null) {
						jo.setString(AT_ODATA_MEDIA_ENTITY_TAG, mediaTag);
					}
					if (fullMetadata) {
						String readMedia = entity.getMediaReadLink();
						if (readMedia != null) {
							jo.setString(AT_ODATA_MEDIA_READ_LINK, readMedia);
						}
						String editMedia = entity.getMediaEditLink();
						if (editMedia != null) {
							jo.setString(AT_ODATA_MEDIA_EDIT_LINK, editMedia);
						}
					}
				}
			} else {
				// Below 400 all metadata goes into one "__metadata" object, which is attached only
				// when non-empty.
				JsonObject md = new JsonObject();

				if (fullMetadata || resolvedType.hasSupertype()
						|| resolvedType.hasSubtypes()) {
					md.setString(V3_TYPE, resolvedType.getQualifiedName());
				}

				if (fullMetadata) {
					String entityId = entity.getEntityId();
					if (entityId != null) {
						md.setString(V3_ID, entityId);
					}
					String readLink = entity.getReadLink();
					if (readLink != null) {
						md.setString(V3_URI, readLink);
					}

					// Read link and edit link both target the "uri" member, so when both are
					// present the edit link is the one that remains.
					String editLink = entity.getEditLink();
					if (editLink != null) {
						md.setString(V3_URI, editLink);
					}
				}

				String entityTag = entity.getEntityTag();
				if (entityTag != null) {
					md.setString(V3_ETAG, entityTag);
				}

				if (resolvedType.isMedia()) {
					String mediaType = entity.getMediaType();
					if (mediaType != null) {
						md.setString(V3_CONTENT_TYPE, mediaType);
					}
					String mediaTag = entity.getMediaEntityTag();
					if (mediaTag != null) {
						md.setString(V3_MEDIA_ETAG, mediaTag);
					}
					if (fullMetadata) {
						String readMedia = entity.getMediaReadLink();
						if (readMedia != null) {
							md.setString(V3_MEDIA_SRC, readMedia);
						}
						String editMedia = entity.getMediaEditLink();
						if (editMedia != null) {
							md.setString(V3_EDIT_MEDIA, editMedia);
						}
					}
				}

				if (md.size() != 0) {
					jo.setObject(V3_METADATA, md);
				}
			}

			// Open types append each dynamic property by name, converted through fromValue.
			if (resolvedType.isOpenType()) {
				DataValueMap dynamic = NullableObject.getValue(entity.getDynamicProperties());

				DataValueMap_EntryList name_value_list = dynamic.entries();
				int name_value_count = name_value_list.length();
				for (int name_value_index = 0; name_value_index < name_value_count; name_value_index++) {
					DataValueMap_Entry name_value = name_value_list.get(name_value_index);
					String name = name_value.getKey();
					DataValue value = name_value.getValue();
					jo.set(name, fromValue(value, context));
				}
			}
		}

		return jo;
	}

	/**
	 * Unlike complex lists, entity lists come out as an object {"value":[...]} or
	 * {"results":[...]}, which is why formatDocument does not wrap them again; no count or paging
	 * links are written.
	 */
	static public Object fromEntityList(EntityValueList value, DataContext context) {
		JsonObject jo;
		if (value == null) {
			jo = null;
		} else {
			int version = getVersionCode(context);
			int n = value.length();
			JsonArray array = new JsonArray(n);
			for (int i = 0; i < n; i++) {
				array.add(fromEntity(value.get(i), context));
			}
			jo = new JsonObject();

			String valueField = getValueField(version);
			jo.set(valueField, array);
		}
		return jo;
	}

	static public Object fromFloat(float value) {
		return JsonNumberValue.of(FloatFunction.toString(value));
	}

	static public Object fromInt(int value) {
		return JsonNumberValue.of(IntFunction.toString(value));
	}

	static public Object fromInteger(BigInteger value) {
		return JsonNumberValue.of(IntegerFunction.toString(value));
	}

	static public Object fromLong(long value) {
		return JsonNumberValue.of(LongFunction.toString(value));
	}

	static public Object fromNullableBinary(byte[] value) {
		return value == null ? null : JsonStringValue.of(Base64Binary.formatPadSafe(value, false, true));
	}

	static public Object fromNullableBoolean(Boolean value) {
		JsonBooleanValue result;
		if (value == null) {
			result = null;
		}
		else {
			boolean boolValue = NullableBoolean.getValue(value);
			result = JsonBooleanValue.of(boolValue);
		}
		return result;
	}

	static public Object fromNullableByte(Byte value) {
		JsonNumberValue result;
		if (value == null) {
			result = null;
		}
		else {
			byte byteValue = NullableByte.getValue(value);
			result = JsonNumberValue.of(ByteFunction.toString(byteValue));
		}
		return result;
	}

	static public Object fromNullableChar(Character value) {
		JsonStringValue result;
		if (value == null) {
			result = null;
		}
		else {
			char charValue = NullableChar.getValue(value);
			result = JsonStringValue.of(CharFunction.toString(charValue));
		}
		return result;
	}

	static public Object fromNullableDecimal(BigDecimal value) {
		return value == null ? null : JsonNumberValue.of(DecimalFunction.toString(value));
	}

	static public Object fromNullableDouble(Double value) {
		JsonNumberValue result;
		if (value == null) {
			result = null;
		}
		else {
			double doubleValue = NullableDouble.getValue(value);
			result = JsonNumberValue.of(DoubleFunction.toString(doubleValue));
		}
		return result;
	}

	static public Object fromNullableFloat(Float value) {
		JsonNumberValue result;
		if (value == null) {
			result = null;
		}
		else {
			float floatValue = NullableFloat.getValue(value);
			result = JsonNumberValue.of(FloatFunction.toString(floatValue));
		}
		return result;
	}

	static public Object fromNullableInt(Integer value) {
		JsonNumberValue result;
		if (value == null) {
			result = null;
		}
		else {
			int intValue = NullableInt.getValue(value);
			result = JsonNumberValue.of(IntFunction.toString(intValue));
		}
		return result;
	}

	static public Object fromNullableInteger(BigInteger value) {
		return value == null ? null : JsonNumberValue.of(IntegerFunction.toString(value));
	}

	static public Object fromNullableLong(Long value) {
		JsonNumberValue result;
		if (value == null) {
			result = null;
		}
		else {
			long longValue = NullableLong.getValue(value);
			result = JsonNumberValue.of(LongFunction.toString(longValue));
		}
		return result;
	}

	static public Object fromNullableShort(Short value) {
		JsonNumberValue result;
		if (value == null) {
			result = null;
		}
		else {
			short shortValue = NullableShort.getValue(value);
			result = JsonNumberValue.of(ShortFunction.toString(shortValue));
		}
		return result;
	}

	static public Object fromNullableString(String value) {
		return value == null ? null : JsonStringValue.of(value);
	}

	static public Object fromObject(JsonObject value) {
		return value;
	}

	static public Object fromShort(short value) {
		return JsonNumberValue.of(ShortFunction.toString(value));
	}

	static public Object fromString(String value) {
		return JsonStringValue.of(value);
	}

	/**
	 * Dispatches on the numeric type code; a null value gives null, and any code without a case
	 * throws JsonException with that code in the message.
	 */
	static public Object fromValue(DataValue value, DataContext context) {
		Object result;
		if (value == null) {
			result = null;
		} else {
			DataType dt = value.getDataType();
			int tc = dt.getCode();
			switch (tc) {
			case 1:
				result = fromString(StringValue.getString(value));
				break;
			case 2:
				result = fromBinary(BinaryValue.getBinary(value));
				break;
			case 3:
				result = fromBoolean(BooleanValue.getBoolean(value));
				break;
			case 4:
				result = fromChar(CharValue.getChar(value));
				break;
			case 5:
				result = fromByte(ByteValue.getByte(value));
				break;
			case 6:
				result = fromShort(ShortValue.getShort(value));
				break;
			case 7:
				result = fromInt(IntValue.getInt(value));
				break;
			case 8:
				// Long, Integer and Decimal are written as JSON numbers only above version 300; at
				// 300 or below they go out as strings from toString, which getValue reads back
				// through getNumberText.
				result = getVersionCode(context) > 300 ? fromLong(LongValue.getLong(value)) :
						fromString(((LongValue)value).toString());
				break;
			case 9:
				result = getVersionCode(context) > 300 ? fromInteger(IntegerValue.getInteger(value)) :
						fromString(((IntegerValue)value).toString());
				break;
			case 10:
				result = getVersionCode(context) > 300 ? fromDecimal(DecimalValue.getDecimal(value)) :
						fromString(((DecimalValue)value).toString());
				break;
			case 11:
				result = fromFloat(FloatValue.getFloat(value));
				break;
			case 12:
				result = fromDouble(DoubleValue.getDouble(value));
				break;
			case 13:
				result = fromInt(UnsignedByte.getInt(value));
				break;
			case 14:
				result = fromInt(UnsignedShort.getInt(value));
				break;
			case 17:
				result = fromString(((EnumValue)value).toString());
				break;
			case 18:
				result = fromString(((GuidValue)value).toString());
				break;
			case 22:
				result = fromString(((LocalDate) value).toString());
				break;
			case 23:
				result = fromString(((LocalTime) value).toString());
				break;
			case 24:
				// At 300 or below, date-times become tick values. The difference from the epoch is
				// scaled by 86,400,000 ms per day, so it is taken as a count of days, then rounded
				// and cast to long. A difference of 0.5 gives 43200000 and the text
				// "Date(43200000)". The slashes are not stored here; getJsonString adds them on
				// reading.
				if (getVersionCode(context) <= 300) {
					LocalDateTime v = (LocalDateTime)value;
					result = JsonTickValue.of(CharBuffer.append3("Date(",LongFunction.toString((long)DoubleMath.round((v.minus(LDT_1970()))*(24*60*60*1000))),")"));
				}
				else {
					result = fromString(value.toString());
				}
				break;
			case 25:
				if (getVersionCode(context) <= 300) {
					GlobalDateTime v = (GlobalDateTime)value;
					result = JsonTickValue.of(CharBuffer.append3("Date(",LongFunction.toString((long)DoubleMath.round((v.minus(GDT_1970()))*(24*60*60*1000))),")"));
				}
				else {
					result = fromString(value.toString());
				}
				break;
			case 26:
				result = fromString(value.toString());
				break;
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
				// The spatial codes in this group are written as GeoJSON objects by
				// GeoJson.formatObject.
				result = GeoJson.formatObject(value);
				break;
			// Structured codes recurse: complex and entity values, then complex, entity and scalar
			// lists, each carrying the context through.
			case 51:
				result = fromComplex((ComplexValue) value, context);
				break;
			case 52:
				result = fromEntity((EntityValue) value, context);
				break;
			case 74:
				result = fromComplexList((ComplexValueList) value, context);
				break;
			case 75:
				result = fromEntityList((EntityValueList) value, context);
				break;
			case 76:
				result = fromValueList((DataValueList) value, context);
				break;
			// This group of codes is written as its toString text.
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
				result = fromString(value.toString());
				break;
			default:
				throw JsonException.withMessage(CharBuffer.append2("unexpected type code: ", IntFunction.toString(tc)));
			}
		}
		return result;
	}

	/**
	 * Mirrors fromComplexList for scalar lists: null gives null, and items keep their order
	 * through fromValue.
	 */
	static public Object fromValueList(DataValueList value, DataContext context) {
		JsonArray array;
		if (value == null) {
			array = null;
		}
		else {
			int n = value.length();
			array = new JsonArray(n);
			for (int i = 0; i < n; i++) {
				array.add(fromValue(value.get(i), context));
			}
		}
		return array;
	}

	/**
	 * Anything that is not a JsonArray, null included, fails the instanceof test and throws with
	 * the found value in the message.
	 */
	static public JsonArray getArray(Object value) {
		if (!(value instanceof JsonArray)) {
			throw JsonException.withMessage(CharBuffer.append2("expected array, found ", NullableObject.toString(value)));
		}
		JsonArray array = (JsonArray) NullableObject.getValue(value);
		return array;
	}

	/**
	 * Carriage returns and line feeds are removed first, so Base64 text broken into lines still
	 * parses.
	 */
	static public byte[] getBinary(Object value) {
		JsonStringValue sv = getJsonString(value);
		return Base64Binary.parse(StringFunction.replace(StringFunction.replace(sv.getValue(), "\r", ""), "\n", ""));
	}

	/**
	 * With no context the options are 0: no full metadata, and the default rule of keys plus set
	 * values.
	 */
	static int getBindOptions(DataContext context) {
		return context != null ? context.getBindOptions() : 0;
	}

	static public boolean getBoolean(Object value) {
		JsonBooleanValue bv = getJsonBoolean(value);
		return bv.getValue();
	}

	/**
	 * The strict numeric getters require a JsonNumberValue, so a quoted number throws here, while
	 * getValue accepts quoted numbers through getNumberText.
	 */
	static public byte getByte(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseByte(nv.getValue());
	}

	/**
	 * Accepts any JSON string, or a tick value through getJsonString, and converts it with
	 * StringFunction.toChar.
	 */
	static public char getChar(Object value) {
		JsonStringValue sv = getJsonString(value);
		return StringFunction.toChar(sv.getValue());
	}

	/**
	 * A null value gives null, not an empty complex.
	 */
	static public ComplexValue getComplex(Object value, ComplexType type, DataContext context) {
		ComplexValue complex;
		if (value == null) {
			complex = null;
		} else {
			JsonObject jsonObject = getObject(value);
			// The type is resolved before reading, so the properties of a named subtype are read
			// as well as the formal type's.
			ComplexType resolvedType = actualComplexType(jsonObject, type, context);
			complex = ComplexValue.ofType(resolvedType);
			PropertyInfoList pi_list = resolvedType.getPropertyList();
			int pi_count = pi_list.length();
			for (int pi_index = 0; pi_index < pi_count; pi_index++) {
				PropertyInfo pi = pi_list.get(pi_index);
				if (pi.isStructural()) {
					// When get yields null, getValue returns null and the property is set to null,
					// so an absent member and a JSON null read the same here.
					DataValue dv = getValue(jsonObject.get(pi.getName()), pi.getType(), context);
					complex.setValue(pi, dv);
				}
			}

			PropertyInfoList streamPropList = resolvedType.getStreamProperties();
			int streamPropCount = streamPropList.length();

			for (int streamPropIndex = 0; streamPropIndex < streamPropCount; streamPropIndex++) {
				PropertyInfo streamPi = streamPropList.get(streamPropIndex);
				String mediaType = jsonObject.getNullableString(CharBuffer.append2(streamPi.getName(), AT_ODATA_MEDIA_CONTENT_TYPE));
				String mediaETag = jsonObject.getNullableString(CharBuffer.append2(streamPi.getName(), AT_ODATA_MEDIA_ENTITY_TAG));

				StreamLink link = newStreamLink(mediaType, mediaETag);
				complex.setValue(streamPi, link);
			}

			// Open types collect every remaining member as a dynamic property.
			if (resolvedType.isOpenType()) {
				DataValueMap dynamic = complex.getDynamicProperties();

				JsonObject_EntryList nameValueList = jsonObject.entries();
				int nameValueCount = nameValueList.length();
				for (int nameValueIndex = 0; nameValueIndex < nameValueCount; nameValueIndex++) {
					JsonObject_Entry nameValue = nameValueList.get(nameValueIndex);
					String name = nameValue.getKey();
					Object entryValue = nameValue.getValue();
					if (StringFunction.indexOf(name, "@") != -1) {
						continue;
					}

					PropertyInfo pi = resolvedType.getPropertyMap().get(name);
					if (pi != null) {
						continue;
					}

					String typeName = jsonObject.getNullableString(CharBuffer.append2(name, AT_ODATA_TYPE));
					DataType openType = resolveOpenType(typeName, context);
					DataValue openValue = getValue(entryValue, openType, context);
					dynamic.set(name, openValue);
				}
			}
		}
		return complex;
	}

	/**
	 * The type must be a complex list type or JsonException is thrown. A null value gives an empty
	 * typed list rather than null, and each element goes through getComplex, so a null element
	 * becomes a null item.
	 */
	static public ComplexValueList getComplexList(Object value, DataType type, DataContext context) {
        ComplexValueList list;
        if (!type.isComplexList()) {
            throw JsonException.withMessage(CharBuffer.append2("expected complex list type (parameter), found ", ObjectFunction.toString(type)));
        }
        if (value == null) {
            list = new ComplexValueList(0).withType(type);
        } else {
            JsonArray array = getArray(value);
            int n = array.length();
            list = new ComplexValueList(n).withType(type);
            DataType itemType = type.getItemType();
            for (int i = 0; i < n; i++) {
                ComplexValue complex = getComplex(array.get(i), (ComplexType) itemType, context);
                list.add(complex);
            }
        }
        return list;
	}

	static public java.math.BigDecimal getDecimal(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseDecimal(nv.getValue());
	}

	static public double getDouble(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseDouble(nv.getValue());
	}

	/**
	 * A null value gives null. Unlike the scalar readers, this uses the context directly through
	 * topEntity, makeRelative and the push and pop calls, so a context is required.
	 */
	static public EntityValue getEntity(Object value, EntityType formalType, DataContext context) {
		EntityValue entity;
		if (value == null) {
			entity = null;
		} else {
			int version = getVersionCode(context);
			JsonObject jsonObject = getObject(value);
			EntitySet entitySet = context.topEntity();
			EntityType type = actualEntityType(jsonObject, formalType, context);
			entity = EntityValue.ofType(type).inOptionalSet(entitySet);
			// System flags are reset to 0 before any property is set.
			entity.setSystemFlags(0);

			// At 400 and up, ids and links come from top-level annotations, each made relative
			// through context.makeRelative; media fields are read only for media types.
			if (version >= 400) {
				entity.setEntityId(context.makeRelative(jsonObject.getNullableString(AT_ODATA_ID)));
				entity.setReadLink(context.makeRelative(jsonObject.getNullableString(AT_ODATA_READ_LINK)));
				entity.setEditLink(context.makeRelative(jsonObject.getNullableString(AT_ODATA_EDIT_LINK)));
				entity.setEntityTag(jsonObject.getNullableString(AT_ODATA_ETAG));

				if (type.isMedia()) {
					entity.setMediaType(jsonObject.getNullableString(AT_ODATA_MEDIA_CONTENT_TYPE));
					entity.setMediaEntityTag(jsonObject.getNullableString(AT_ODATA_MEDIA_ENTITY_TAG));
					entity.setMediaEditLink(context.makeRelative(jsonObject.getNullableString(AT_ODATA_MEDIA_EDIT_LINK)));
					entity.setMediaReadLink(context.makeRelative(jsonObject.getNullableString(AT_ODATA_MEDIA_READ_LINK)));
				}
			} else {
				// Below 400 everything comes from "__metadata". Read and edit link both take its
				// "uri".
				JsonObject md = jsonObject.getNullableObject(V3_METADATA);
				if (md != null) {
					String id = context.makeRelative(md.getNullableString(V3_ID));
					String uri = context.makeRelative(md.getNullableString(V3_URI));
					// A missing id falls back to the uri only at version 200 or below; between 201
					// and 399 it stays null.
					if (id == null) {
						if (version <= 200) {
							id = uri;
						} else {
							id = null;
						}
					}
					entity.setEntityId(id);
					entity.setReadLink(uri);
					entity.setEditLink(uri);
					entity.setEntityTag(md.getNullableString(V3_ETAG));
					if (type.isMedia()) {
						entity.setMediaType(md.getNullableString(V3_CONTENT_TYPE));
						entity.setMediaEntityTag(md.getNullableString(V3_MEDIA_ETAG));
						entity.setMediaEditLink(context.makeRelative(md.getNullableString(V3_EDIT_MEDIA)));
						entity.setMediaReadLink(context.makeRelative(md.getNullableString(V3_MEDIA_SRC)));
					}
				}
				// When "__metadata" gave no ETag, the top-level "@odata.etag" annotation is tried
				// as well.
				if (entity.getEntityTag() == null) {
					entity.setEntityTag(jsonObject.getNullableString(AT_ODATA_ETAG));
				}
			}

			PropertyInfoList pi_list = type.getPropertyList();
			int pi_count = pi_list.length();
			for (int pi_index = 0; pi_index < pi_count; pi_index++) {
				PropertyInfo pi = pi_list.get(pi_index);
				DataType dt = pi.getType();
				int tc = dt.getCode();
				DataValue dv = null;
				// A member that is present but null is stored as an explicit null (see below); a
				// member that is absent leaves the property untouched.
				Object ov = jsonObject.get(pi.getName());
				if (ov != null) {
					switch (tc) {
					default:
						dv = getValue(ov, dt, context);
						break;
					// Navigation is read only when the current entity set has a path binding for
					// this property name. Without one, dv stays null and the property is set to
					// null even though the payload had a value.
					case 52: {
						EntitySet childES;
						if (entitySet == null) {
							childES = null;
						} else {
							childES = entitySet.getPathBindings().get(pi.getName());
						}
						if (childES != null) {
							// At 400 and up, a navigation-link annotation keyed from the property
							// name turns the child into a deferred entity whose read link is that
							// text. The break leaves the switch, not the loop, so setValue still
							// runs.
							if (version >= 400) {
								String navigationLink = jsonObject.getNullableString(CharBuffer.append3(pi.getName(), "@", AT_ODATA_NAVIGATION_LINK));

								if (navigationLink != null) {
									EntityValue child = EntityValue.ofType(pi.getEntityType());
									child.setDeferred(true);
									child.setReadLink(navigationLink);
									dv = child;

									break;
								}
							} else if (ov instanceof JsonObject) {
								JsonObject jsonOv = (JsonObject)ov;
								JsonObject deferred = jsonOv.getNullableObject(V3_DEFERRED);
								if (deferred != null) {
									String deferredUri = deferred.getString(V3_URI);
									EntityValue deferredChild = EntityValue.ofType(pi.getEntityType());
									deferredChild.setDeferred(true);
									deferredChild.setReadLink(deferredUri);
									dv = deferredChild;

									break;
								}
							}
							// The child's entity set is pushed so the nested getEntity sees it
							// from topEntity and resolves its own bindings against it; the pop
							// restores this level's set.
							context.pushEntity(childES);
							dv = getEntity(ov, (EntityType) dt, context);
							context.popEntity();
						}
						break;
					}
					// Collection navigation follows the same rules as the single case, producing a
					// deferred typed list or a full list read by getEntityList under the child
					// set.
					case 75: {
						EntitySet childES = entitySet == null ? null : entitySet.getPathBindings().get(pi.getName());
						if (childES != null) {
							if (version >= 400) {
								String navigationLink = jsonObject.getNullableString(CharBuffer.append3(pi.getName(), "@", AT_ODATA_NAVIGATION_LINK));

								if (navigationLink != null) {
									EntityValueList childList =
											new EntityValueList().withType(pi.getType());
									childList.setDeferred(true);
									childList.setReadLink(navigationLink);
									dv = childList;

									break;
								}
							} else if (ov instanceof JsonObject) {
								JsonObject jsonOv = (JsonObject)ov;
								JsonObject deferred = jsonOv.getNullableObject(V3_DEFERRED);
								if (deferred != null) {
									String deferredUri = deferred.getString(V3_URI);
									EntityValueList childEntity =
											new EntityValueList().withType(pi.getType());
									childEntity.setDeferred(true);
									childEntity.setReadLink(deferredUri);
									dv = childEntity;

									break;
								}
							}
							context.pushEntity(childES);
							dv = getEntityList(ov, dt, context);
							context.popEntity();
						}
						break;
					}
					}
					entity.setValue(pi, dv);
				} else if (jsonObject.has(pi.getName())) {
					entity.setValue(pi, null);
				}
			}

			// Stream properties get StreamLinks exactly as in getComplex.
			PropertyInfoList streamPropList = type.getStreamProperties();
			int streamPropCount = streamPropList.length();

			for (int streamPropIndex = 0; streamPropIndex < streamPropCount; streamPropIndex++) {
				PropertyInfo streamPi = streamPropList.get(streamPropIndex);
				String mediaType = jsonObject.getNullableString(CharBuffer.append2(streamPi.getName(), AT_ODATA_MEDIA_CONTENT_TYPE));
				String mediaETag = jsonObject.getNullableString(CharBuffer.append2(streamPi.getName(), AT_ODATA_MEDIA_ENTITY_TAG));

				StreamLink link = newStreamLink(mediaType, mediaETag);
				entity.setValue(streamPi, link);
			}

			if (type.isOpenType()) {
				DataValueMap dynamic = NullableObject.getValue(entity.getDynamicProperties());

				JsonObject_EntryList nameValueList = jsonObject.entries();
				int nameValueCount = nameValueList.length();
				for (int nameValueIndex = 0; nameValueIndex < nameValueCount; nameValueIndex++) {
					JsonObject_Entry nameValue = nameValueList.get(nameValueIndex);
					String name = nameValue.getKey();
					Object entryValue = nameValue.getValue();
					if (StringFunction.indexOf(name, "@") != -1) {
						continue;
					}

					PropertyInfo pi = type.getPropertyMap().get(name);
					if (pi != null) {
						continue;
					}

					String typeName = jsonObject.getNullableString(CharBuffer.append2(name, AT_ODATA_TYPE));
					DataType openType = resolveOpenType(typeName, context);
					DataValue openValue = getValue(entryValue, openType, context);
					dynamic.set(name, openValue);
				}
			}

			// Kept last so that what rememberOld records includes every property, link and dynamic
			// value set above.
			entity.rememberOld();
		}
		return entity;
	}

	/**
	 * The type must be an entity list type. A null value gives an empty typed list, not null.
	 */
	static public EntityValueList getEntityList(Object value, DataType type, DataContext context) {
		EntityValueList list;
		if (!type.isEntityList()) {
			throw JsonException.withMessage(CharBuffer.append2("expected entity list type (parameter), found ", ObjectFunction.toString(type)));
		}
		if (value == null) {
			list = new EntityValueList(0).withType(type);
		} else {
			int version = getVersionCode(context);
			// The empty sentinel marks "not yet allocated". The first page's size sets the initial
			// capacity, and the sentinel, if still held at the end, is replaced by a fresh typed list.
			EntityValueList emptyList = EntityValueList.getEmpty();
			list = emptyList;
			Object nextValue = value;
			Integer itemCount = null;
			String readLink = null;
			String deltaLink = null;
			// One iteration per page. A page is either a bare array or an object holding the array
			// in the value field plus optional count and links.
			for (;;) {
				JsonArray jsonArray;
				String nextLink = null;

				if (nextValue instanceof JsonObject) {
					JsonObject nextObject = (JsonObject) nextValue;
					String valueField = getValueField(version);
					JsonArray results = nextObject.getArray(valueField);
					// The count may be a number or a quoted number, so "__count":"42" and
					// "@odata.count":42 both give 42.
					Object countValue = nextObject.get(version >= 400 ? AT_ODATA_COUNT : V3_COUNT);
					itemCount = countValue == null ? null : NullableInt.withValue(SchemaFormat.parseInt(getNumberText(countValue)));
					nextLink = nextObject.getNullableString(version >= 400 ? AT_ODATA_NEXT_LINK : V3_NEXT);
					readLink = nextObject.getNullableString(version >= 400 ? AT_ODATA_READ_LINK : V3_READ);
					deltaLink = nextObject.getNullableString(version >= 400 ? AT_ODATA_DELTA_LINK : V3_DELTA);
					jsonArray = results;
				} else {
					// A bare array carries no count or links, and because these variables persist
					// across iterations the values from an earlier page remain.
					jsonArray = getArray(nextValue);
				}

				int n = jsonArray.length();
				if (list == emptyList) {
					list = new EntityValueList(n).withType(type);
				}

				// Read link, delta link and count are applied only when present, so a page without
				// them keeps the values already on the list, while a later count overwrites an
				// earlier one.
				if (readLink != null) {
					list.setReadLink(context.makeRelative(readLink));
				}
				if (deltaLink != null) {
					list.setDeltaLink(context.makeRelative(deltaLink));
				}
				if (itemCount != null) {
					int itemCountValue = NullableInt.getValue(itemCount);
					list.setTotalCount(itemCountValue);
				}
				// Each item goes through JsonDeltaStream.parseItem. Changed links go into a
				// ChangedLinkList created on first use, entities are appended, and any other
				// result throws UndefinedException.
				for (int i = 0; i < n; i++) {
					JsonObject jsonObject = getObject(jsonArray.get(i));
					Object deltaItem = JsonDeltaStream.parseItem(jsonObject, context);

					if (deltaItem instanceof ChangedLink) {
						ChangedLink changedLink = (ChangedLink) NullableObject.getValue(deltaItem);
						if (list.getChangedLinks() == null) {
							list.setChangedLinks(new ChangedLinkList());
						}
						list.getChangedLinks().add(changedLink);
					} else if (deltaItem instanceof EntityValue) {
						EntityValue entityItem = (EntityValue) NullableObject.getValue(deltaItem);

						list.add(entityItem);
					} else {
						throw new UndefinedException();
					}
				}
				// Without a next link the list is complete.
				if (nextLink == null) {
					break;
				}

				// The relative next link is handed to context.getDocument. A returned document
				// becomes the next page, so a two-page result yields one list holding both pages'
				// items. Null stops the loop and records the link with setNextLink so the rest can
				// be fetched later.
				nextLink = context.makeRelative(nextLink);
				Object followNext = context.getDocument(type, NullableString.getValue(nextLink));
				if (followNext == null) {
					list.setNextLink(nextLink);
					break;
				}

				nextValue = followNext;
			}
			if (list == emptyList) {
				list = new EntityValueList(0).withType(type);
			}
		}
		return list;
	}

	static public float getFloat(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseFloat(nv.getValue());
	}

	static public int getInt(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseInt(nv.getValue());
	}

	static public BigInteger getInteger(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseInteger(nv.getValue());
	}

	private static JsonBooleanValue getJsonBoolean(Object value) {
		if (!(value instanceof JsonBooleanValue)) {
			throw JsonException.withMessage(CharBuffer.append2("expected boolean, found ", NullableObject.toString(value)));
		}
		JsonBooleanValue booleanValue = (JsonBooleanValue) NullableObject.getValue(value);
		return booleanValue;
	}

	private static JsonNumberValue getJsonNumber(Object value) {
		if (!(value instanceof JsonNumberValue)) {
			throw JsonException.withMessage(CharBuffer.append2("expected number, found ", NullableObject.toString(value)));
		}
		JsonNumberValue number = (JsonNumberValue) NullableObject.getValue(value);
		return number;
	}

	/**
	 * Tick values are accepted as strings by restoring the slashes: a tick "Date(0)" becomes
	 * "/Date(0)/", the form the parseTicks readers recognise.
	 */
	private static JsonStringValue getJsonString(Object value) {
		JsonStringValue result;
		if (value instanceof JsonStringValue) {
			result = (JsonStringValue) NullableObject.getValue(value);
		}
		else {
			if (value instanceof JsonTickValue) {
				result = JsonStringValue.of(CharBuffer.append3("/", ((JsonTickValue) NullableObject.getValue(value)).getValue(), "/"));
			}
			else {
				throw JsonException.withMessage(CharBuffer.append2("expected string, found ", NullableObject.toString(value)));
			}
		}
		return result;
	}

	static public long getLong(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseLong(nv.getValue());
	}

	static public JsonArray getNullableArray(Object value) {
        JsonArray array;
        if (value == null) {
            array = null;
        }
        else {
            if (!(value instanceof JsonArray)) {
                throw JsonException.withMessage(CharBuffer.append2("expected array, found ",ObjectFunction.toString(value)));
            }
            array = (JsonArray)value;
        }
        return array;
	}

	/**
	 * The nullable readers map a null value to null and otherwise apply the strict reader, so a
	 * wrong JSON kind still throws.
	 */
	static public byte[] getNullableBinary(Object value) {
		return value == null ? null : getBinary(value);
	}

	static public Boolean getNullableBoolean(Object value) {
		return value == null ? null : NullableBoolean.withValue(getBoolean(value));
	}

	static public Byte getNullableByte(Object value) {
		return value == null ? null : NullableByte.withValue(getByte(value));
	}

	static public Character getNullableChar(Object value) {
		return value == null ? null : NullableChar.withValue(getChar(value));
	}

	static public java.math.BigDecimal getNullableDecimal(Object value) {
		return value == null ? null : NullableDecimal.withValue(getDecimal(value));
	}

	static public Double getNullableDouble(Object value) {
		return value == null ? null : NullableDouble.withValue(getDouble(value));
	}

	static public Float getNullableFloat(Object value) {
		return value == null ? null : NullableFloat.withValue(getFloat(value));
	}

	static public Integer getNullableInt(Object value) {
		return value == null ? null : NullableInt.withValue(getInt(value));
	}

	static public BigInteger getNullableInteger(Object value) {
		return value == null ? null : NullableInteger.withValue(getInteger(value));
	}

	static public Long getNullableLong(Object value) {
		return value == null ? null : NullableLong.withValue(getLong(value));
	}

	static public JsonObject getNullableObject(Object value) {
        JsonObject object;
        if (value == null) {
            object = null;
        }
        else {
            if (!(value instanceof JsonObject)) {
                throw JsonException.withMessage(CharBuffer.append2("expected object, found ",ObjectFunction.toString(value)));
            }
            object = (JsonObject)value;
        }
        return object;
	}

	static public Short getNullableShort(Object value) {
		return value == null ? null : NullableShort.withValue(getShort(value));
	}

	static public String getNullableString(Object value) {
		return value == null ? null : getString(value);
	}

	/**
	 * Accepts a JSON number or a string holding the number text. This lets getValue read back the
	 * quoted Long, Integer and Decimal values that fromValue writes at version 300 or below, and
	 * quoted counts.
	 */
	private static String getNumberText(Object value) {
		String text;
		if (value instanceof JsonNumberValue) {
			JsonNumberValue numberValue = (JsonNumberValue) NullableObject.getValue(value);
			text = numberValue.getValue();
		}
		else {
			if (value instanceof JsonStringValue) {
				JsonStringValue stringValue = (JsonStringValue) NullableObject.getValue(value);
				text = stringValue.getValue();
			}
			else {
				throw JsonException.withMessage(CharBuffer.append2("expected number, found ", NullableObject.toString(value)));
			}
		}
		return text;
	}

	static public JsonObject getObject(Object value) {
		if (!(value instanceof JsonObject)) {
			throw JsonException.withMessage(CharBuffer.append2("expected object, found ", NullableObject.toString(value)));
		}
		JsonObject object = (JsonObject) NullableObject.getValue(value);
		return object;
	}

	static public short getShort(Object value) {
		JsonNumberValue nv = getJsonNumber(value);
		return SchemaFormat.parseShort(nv.getValue());
	}

	static public String getString(Object value) {
		JsonStringValue sv = getJsonString(value);
		return sv.getValue();
	}

	/**
	 * A null value gives null. Otherwise the type code selects the parser, and the version code
	 * matters only for the date-time codes.
	 */
	static public DataValue getValue(Object value, DataType type, DataContext context) {
		DataValue result;
		if (value == null) {
			result = null;
		} else {
			int version = getVersionCode(context);
			int tc = type.getCode();
			switch (tc) {
			case 1:
				result = StringValue.of(getString(value));
				break;
			case 2:
				result = BinaryValue.of(getBinary(value));
				break;
			case 3:
				result = BooleanValue.of(getBoolean(value));
				break;
			case 4:
				result = CharValue.of(getChar(value));
				break;
			case 5:
				// Numeric codes read through getNumberText and SchemaFormat, so quoted and
				// unquoted numbers both work and range checks are left to SchemaFormat.
				result = ByteValue.of(SchemaFormat.parseByte(getNumberText(value)));
				break;
			case 6:
				result = ShortValue.of(SchemaFormat.parseShort(getNumberText(value)));
				break;
			case 7:
				result = IntValue.of(SchemaFormat.parseInt(getNumberText(value)));
				break;
			case 8:
				result = LongValue.of(SchemaFormat.parseLong(getNumberText(value)));
				break;
			case 9:
				result = IntegerValue.of(SchemaFormat.parseInteger(getNumberText(value)));
				break;
			case 10:
				result = DecimalValue.of(SchemaFormat.parseDecimal(getNumberText(value)));
				break;
			case 11:
				result = FloatValue.of(SchemaFormat.parseFloat(getNumberText(value)));
				break;
			case 12:
				result = DoubleValue.of(SchemaFormat.parseDouble(getNumberText(value)));
				break;
			case 13:
				result = UnsignedByte.of(SchemaFormat.parseUnsignedByte(getNumberText(value)));
				break;
			case 14:
				result = UnsignedShort.of(SchemaFormat.parseUnsignedShort(getNumberText(value)));
				break;
			case 17:
				// Enum values are looked up by member name in the enum type.
				result = ((EnumType) type).getMember(getString(value));
				break;
			case 18:
				result = GuidValue.of(GUID.fromString(getString(value)));
				break;
			case 22:
				result = LocalDate.parse(getString(value));
				break;
			case 23:
				result = LocalTime.parse(getString(value));
				break;
			// At 400 and up date-times must be ISO text. Below that, tick text or plain text is
			// accepted by parseTicksLDT and parseTicksGDT.
			case 24:
				result = version >= 400 ? LocalDateTime.parse(getString(value)) :
						parseTicksLDT(getString(value));
				break;
			case 25:
				result = version >= 400 ? GlobalDateTime.parse(getString(value)) :
						parseTicksGDT(getString(value));
				break;
			case 26:
				result = DayTimeDuration.parse(getString(value));
				break;
			case 27:
				result = YearMonthDuration.parse(getString(value));
				break;
			// The spatial codes require a JSON object, which GeoJson.parseObject reads for the
			// given type.
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
				result = GeoJson.parseObject(getObject(value), type);
				break;
			case 51:
				result = getComplex(value, (ComplexType) type, context);
				break;
			case 52:
				result = getEntity(value, (EntityType) type, context);
				break;
			case 74:
				result = getComplexList(value, type, context);
				break;
			case 75:
				result = getEntityList(value, type, context);
				break;
			case 76:
				result = getValueList(value, type, context);
				break;
			default:
				throw JsonException.withMessage(CharBuffer.append4("unexpected type: code = ", IntFunction.toString(type.getCode()), ", name = ", type.getName()));
			}
		}
		return result;
	}

	/**
	 * "results" below version 400, "value" otherwise; the writers and readers of list payloads
	 * both use this field.
	 */
	static String getValueField(int version) {
		return version < 400 ? "results" : "value";
	}

	/**
	 * A null value gives an empty typed list; items are converted with the list's item type
	 * through getValue.
	 */
	static public DataValueList getValueList(Object value, DataType type, DataContext context) {
		DataValueList list;
		if (value == null) {
			list = new DataValueList(0).withType(type);
		} else {
			JsonArray array = getArray(value);
			int n = array.length();
			list = new DataValueList(n).withType(type);
			DataType itemType = type.getItemType();
			for (int i = 0; i < n; i++) {
				DataValue dv = getValue(array.get(i), itemType, context);
				list.add(dv);
			}
		}
		return list;
	}

	/**
	 * Calls without a context use 400, so they get the annotation layout and no "d" wrapper.
	 */
	static int getVersionCode(DataContext context) {
		return context != null ? context.getVersionCode() : 400;
	}

	/**
	 * A null document gives null. The document is unwrapped first, so at version 300
	 * {"d":{"results":[1,2]}} becomes {"results":[1,2]}.
	 */
	static public DataValue parseDocument(Object document, DataType type, DataContext context) {
		DataValue value;
		if (document == null) {
			value = null;
		} else {
			Object jsonValue = unwrapDocument(document, context);

			// Scalar and list types take their payload from the value field when an object is
			// found, so the example above continues as [1,2] and is read as a DataValueList.
			if (type.isBasic() || type.isBasicList() || type.isComplexList()) {
				if (jsonValue instanceof JsonObject) {
					int version = getVersionCode(context);
					String valueField = getValueField(version);
					JsonObject jsonObject = getObject(jsonValue);
					jsonValue = jsonObject.get(valueField);
				}
			}

			value = NullableObject.getValue(getValue(jsonValue, type, context));
		}
		return value;
	}

	static public EntityValue parseLink(Object document, EntityType type, DataContext context) {
		int version = getVersionCode(context);
		JsonObject jsonObject = getObject(unwrapDocument(document, context));
		EntitySet entitySet = context.topEntity();
		String uri = jsonObject.getString(version < 400 ? "uri" : "@odata.id");
		EntityValue entity = EntityValue.ofType(type).inOptionalSet(entitySet);
		entity.setDeferred(true);
		entity.setReadLink(uri);
		return entity;
	}

	static public EntityValueList parseLinks(Object document, EntityType type, DataContext context) {
        int version = getVersionCode(context);
        String valueField = getValueField(version);
        JsonArray jsonArray;
        Object jsonValue = unwrapDocument(document, context);
        // Accepts an object holding the array under the value field, or a bare array.
        if ((jsonValue instanceof JsonObject)) {
            jsonArray = getArray(getObject(jsonValue).getArray(valueField));
        } else {
            jsonArray = getArray(jsonValue);
        }
        EntityValueList list = new EntityValueList().withItemType(type);
        int child_count = jsonArray.length();
        for (int child_index = 0; child_index < child_count; child_index++) {
            Object child = jsonArray.get(child_index);
            // Null entries are skipped. Each child goes through parseLink, whose unwrapDocument
            // falls back to the child itself when it has no "d", so plain {"uri":...} children
            // work below 400.
            if (child != null) {
                list.add(parseLink(child, type, context));
            }
        }
        return list;
	}

	/**
	 * Text with a zone, meaning a trailing Z or a + or - at position 10 or later, is read as a
	 * global time, normalized and converted to local time. The search starts at 10 so the hyphens
	 * of the date part, which sit before that position, are not taken as offsets.
	 */
	private static LocalDateTime parseLocalDT(String s) {
		if (StringFunction.endsWith(s, "Z") || StringFunction.indexOf(s, "+", 10) != -1 || StringFunction.indexOf(s, "-", 10) != -1) {
			return GlobalDateTime.parse(s).normalize().toLocal();
		}
		return LocalDateTime.parse(s);
	}

	/**
	 * Reads "/Date(n)/", "/Date(n+m)/" or "/Date(n-m)/", where n is milliseconds from the epoch
	 * and m an offset in minutes; any other text is parsed as ISO.
	 */
	private static GlobalDateTime parseTicksGDT(String s) {
		GlobalDateTime time;
		if (StringFunction.startsWith(s, "/Date(") && StringFunction.endsWith(s, ")/")) {
			int numStart;
			// numStart only moves the offset search past a leading minus on n, while the
			// substrings below still start at 6, so that minus stays part of n; "/Date(-5)/" finds
			// no offset and gives n = -5.
			if (StringFunction.startsWith(s,"/Date(-"))
				numStart = 7;
			else
				numStart = 6;
			int zonePlus = StringFunction.indexOf(s, "+", numStart);
			int zoneMinus;
			if (zonePlus == -1) {
				zoneMinus = StringFunction.indexOf(s, "-", numStart);
			}
			else {
				zoneMinus = -1;
			}
			long t;
			if (zonePlus != -1) {
				// The offset is removed from n. For "/Date(1000+60)/", n = 1000 and m = 60, so t =
				// 1000 - 60 * 60000 = -3599000 ms; a "-" offset adds instead.
				t = SchemaFormat.parseLong(StringFunction.substring(s, 6, zonePlus));
				int m = SchemaFormat.parseInt(StringFunction.substring(s, zonePlus + 1, s.length() - 2));
				t -= 60000 * m;
			} else {
				if (zoneMinus != -1) {
					t = SchemaFormat.parseLong(StringFunction.substring(s, 6, zoneMinus));
					int m = SchemaFormat.parseInt(StringFunction.substring(s, zoneMinus + 1, s.length() - 2));
					t += 60000 * m;
				} else {
					t = SchemaFormat.parseLong(StringFunction.substring(s,6,s.length() - 2));
				}
			}
			// Milliseconds are scaled to nanoseconds and added to the epoch, so -3599000 ms
			// becomes -3599000000000 ns.
			long ns = 1_000_000L * t;
			time = GDT_1970().plusNanos(ns);
		} else {
			time = GlobalDateTime.parse(s);
		}
		return time;
	}

	/**
	 * Same tick arithmetic as parseTicksGDT, measured from the local epoch.
	 */
	private static LocalDateTime parseTicksLDT(String s) {
		LocalDateTime time;
		if (StringFunction.startsWith(s, "/Date(") && StringFunction.endsWith(s, ")/")) {
			int numStart;
			if (StringFunction.startsWith(s,"/Date(-"))
				numStart = 7;
			else
				numStart = 6;
			int zonePlus = StringFunction.indexOf(s, "+", numStart);
			int zoneMinus;
			if (zonePlus == -1) {
				zoneMinus = StringFunction.indexOf(s, "-", numStart);
			}
			else {
				zoneMinus = -1;
			}
			long t;
			if (zonePlus != -1) {
				t = SchemaFormat.parseLong(StringFunction.substring(s, 6, zonePlus));
				int m = SchemaFormat.parseInt(StringFunction.substring(s, zonePlus + 1, s.length() - 2));
				t -= 60000 * m;
			} else {
				if (zoneMinus != -1) {
					t = SchemaFormat.parseLong(StringFunction.substring(s, 6, zoneMinus));
					int m = SchemaFormat.parseInt(StringFunction.substring(s, zoneMinus + 1, s.length() - 2));
					t += 60000 * m;
				} else {
					t = SchemaFormat.parseLong(StringFunction.substring(s,6,s.length() - 2));
				}
			}
			long ns = 1_000_000L * t;
			time = LDT_1970().plusNanos(ns);
		} else {
			// Non-tick text goes to parseLocalDT, so text carrying a zone is still accepted for a
			// local date-time.
			time = parseLocalDT(s);
		}
		return time;
	}

	/**
	 * Maps a dynamic property's type annotation to a DataType; no annotation gives code 1, which
	 * getValue reads as a string.
	 */
	private static DataType resolveOpenType(String type, DataContext context) {
		DataType dt;
		if (type == null) {
			dt = DataType.forCode(1);
		} else {
			// "#NS.T" resolves as "NS.T"; a name already starting with "Edm." is used as is; any
			// other name gets the prefix, so "Int32" is looked up as "Edm.Int32". These branches
			// dereference the context, and an unresolved name throws JsonException.
			if (StringFunction.startsWith(type,"#")) {
				String suffix = StringFunction.substring(type, 1);
				dt = context.resolveAnyType(suffix);
			} else {
				if (StringFunction.startsWith(type,"Edm.")) {
					dt = context.resolveAnyType(type);
				} else {
					dt = context.resolveAnyType(CharBuffer.append2("Edm.", type));
				}
			}
			if (dt == null) {
				throw JsonException.withMessage(CharBuffer.append2("Unknown data type: ", type));
			}
		}
		return dt;
	}

	/**
	 * The document must be a JSON object. Below 400 the body is its "d" member, or the object
	 * itself when there is no "d"; at 400 and up the object is the body.
	 */
	private static Object unwrapDocument(Object document, DataContext context) {
		boolean isWrapped = getVersionCode(context) < 400;
		JsonObject jsonDocument = getObject(document);

		Object body = isWrapped ? jsonDocument.get("d")
				: (Object) jsonDocument;
		return NullableObject.getValue(isWrapped && body == null ? jsonDocument
				: body);
	}

	/**
	 * The reverse of unwrapDocument: below 400 the body is placed under "d", otherwise it is
	 * returned unchanged.
	 */
	private static Object wrapDocument(Object document, DataContext context) {
		boolean isWrapped = getVersionCode(context) < 400;

		Object wrapped;
		if (isWrapped) {
			JsonObject wrapper = new JsonObject();
			wrapped = wrapper;
			wrapper.set("d", document);
		} else {
			wrapped = document;
		}

		return wrapped;
	}

	/**
	 * Both arguments may be null, which is the case when a payload has no media annotations for
	 * the stream property.
	 */
	private static StreamLink newStreamLink(String mediaType, String entityTag) {
		StreamLink link = new StreamLink();
		link.setMediaType(mediaType);
		link.setEntityTag(entityTag);
		return link;
	}

}
