/*
 * Converts between the data layer's values (entities, complex values, lists and primitives) and
 * Atom XML elements, in both directions. Writing enters through formatDocument, entryDocument,
 * feedDocument, formatCall or formatLink; these build a root element and descend through
 * fromValue, which picks fromEntity, fromComplex or a list writer by the value's type code.
 * Reading enters through parseDocument or getValue, which picks getEntity, getComplex or a list
 * reader by the formal type's code. Both directions read the version code from the DataContext:
 * 400 or above selects the newer namespaces and link prefixes, and "#"-prefixed type names. While
 * reading, getEntity pushes and pops entity sets on the context around each navigation link.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.Base64Binary;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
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
import com.sap.xscript.data.CustomPath;
import com.sap.xscript.data.CustomPathList;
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
import com.sap.xscript.data.ObjectMap;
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
import com.sap.xscript.xml.XmlAttributeList;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlNode;
import com.sap.xscript.xml.XmlNodeList;

/**
 * Every member is static, so callers use the class directly and never need an instance; the
 * constants name the Atom elements, attributes, link relations and content types that the writers
 * emit and the readers look for.
 */
public abstract class AtomValue {
	/**
	 * Constants starting with M_ carry the m: prefix, which rootElement, formatCall and formatLink
	 * bind to a metadata namespace.
	 */
	static final String M_NULL = "m:null";
	static final String M_TYPE = "m:type";
	static final String M_COUNT = "m:count";
	static final String M_CONTEXT = "m:context";
	static final String M_ETAG = "m:etag";
	static final String M_ELEMENT = "m:element";
	static final String M_INLINE = "m:inline";
	/**
	 * Each V3_/V4_ pair is chosen by comparing the version code with 400. The related prefixes are
	 * followed by a navigation property name, and the edit-media prefixes by a stream property
	 * name.
	 */
	static final String V3_RELATED = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/";
	static final String V4_RELATED = "http://docs.oasis-open.org/odata/ns/related/";
	static final String V3_SCHEME = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
	static final String V4_SCHEME = "http://docs.oasis-open.org/odata/ns/scheme";
	static final String V3_EDIT_MEDIA = "http://schemas.microsoft.com/ado/2007/08/dataservices/edit-media/";
	static final String V4_EDIT_MEDIA = "http://docs.oasis-open.org/odata/ns/edit-media/";
	static final String NS_DELTA = "http://docs.oasis-open.org/odata/ns/delta";
	static final String DELTA = "delta";
	static final String ENTRY = "entry";
	static final String FEED = "feed";
	static final String ETAG = "etag";
	static final String PROPERTIES = "properties";
	static final String AUTHOR = "author";
	static final String CONTENT = "content";
	static final String COUNT = "count";
	static final String EDIT_MEDIA = "edit-media";
	/**
	 * deepInsert uses the feed type for a link that carries collection-valued inline entries and
	 * the entry type for a link to a single entity.
	 */
	static final String ATOM_ENTRY = "application/atom+xml;type=entry";
	static final String ATOM_FEED = "application/atom+xml;type=feed";
	static final String EDIT = "edit";
	static final String LINK = "link";
	static final String ID = "id";
	static final String UPDATED = "updated";
	static final String SUMMARY = "summary";
	static final String REF = "ref";
	static final String SRC = "src";
	static final String INLINE = "inline";
	static final String CONTEXT = "context";
	static final String TYPE = "type";
	static final String HREF = "href";
	static final String SCHEME = "scheme";
	static final String TERM = "term";
	static final String RELATIONSHIP = "relationship";
	static final String SOURCE = "source";
	static final String TARGET = "target";
	static final String TITLE = "title";
	static final String NEXT = "next";
	static final String REL = "rel";
	static final String NAME = "name";
	static final String SELF = "self";

	static final String DELETED_ENTRY = "deleted-entry";
	static final String REASON = "reason";
	static final String DELETED_LINK = "deleted-link";

	/**
	 * Finds the complex type to build from the element's type attribute. With a name but no
	 * context, DataContext.findActualComplex searches from formalType and falls back to formalType
	 * if nothing matches. With no name, or no context, formalType is used. With both, the context
	 * resolves the name. For example, type="#NS.Address" becomes "NS.Address" through
	 * actualTypeName before the lookup.
	 */
	private static ComplexType actualComplexType(XmlElement element,
			ComplexType formalType, DataContext context) {
		String actualTypeName = actualTypeName(element, TYPE);
		ComplexType actualType;
		if (context == null && actualTypeName != null) {
			ComplexType t = DataContext.findActualComplex(formalType,
					actualTypeName);
			actualType = (t != null) ? NullableObject.getValue(t) : formalType;
		} else if (actualTypeName == null || context == null) {
			actualType = formalType;
		} else {
			actualType = context.getComplexType(actualTypeName);
		}
		return actualType;
	}

	/**
	 * Mirrors actualComplexType for entities, but reads the name from the term attribute of an
	 * Atom category element instead of a type attribute.
	 */
	private static EntityType actualEntityType(XmlElement category,
			EntityType formalType, DataContext context) {
		String actualTypeName = actualTypeName(category, TERM);
		EntityType actualType;
		if (context == null && actualTypeName != null) {
			EntityType t = DataContext.findActualEntity(formalType,
					actualTypeName);
			actualType = (t != null) ? NullableObject.getValue(t) : formalType;
		} else if (actualTypeName == null || context == null) {
			actualType = formalType;
		} else {
			actualType = context.getEntityType(actualTypeName);
		}
		return actualType;
	}

	/**
	 * Returns the attribute value with everything up to and including the first "#" removed, or
	 * null when the attribute is absent. For example, "#NS.Customer" gives "NS.Customer", and
	 * "NS.Customer" comes back unchanged.
	 */
	private static String actualTypeName(XmlElement element, String attName) {
		String actualTypeName = element.getAttribute(attName);
		if (actualTypeName != null) {
			int posHash = StringFunction.indexOf(
					NullableString.getValue(actualTypeName), "#");
			if (posHash != -1) {
				actualTypeName = StringFunction
						.substring(
								NullableString.getValue(actualTypeName),
								(posHash + 1));
			}
		} else {
			actualTypeName = null;
		}
		return actualTypeName;
	}

	/**
	 * Appends the optional count, self link and next link in that order. Every caller runs this
	 * before adding items, so these children come first. A count of zero or less is left out
	 * entirely, so an empty total is never written.
	 */
	private static void addCountAndLinks(XmlElement element, int count,
			String atomSelf, String atomNext) {
		if (count > 0) {
			XmlElement xCount = XmlElement.withName(M_COUNT).addText(
					IntFunction.toString(count));
			element.addElement(xCount);
		}
		if (atomSelf != null) {
			XmlElement xLink = XmlElement.withName(LINK)
					.addAttribute(REL, SELF).addAttribute(HREF, atomSelf);
			element.addElement(xLink);
		}
		if (atomNext != null) {
			XmlElement xLink = XmlElement.withName(LINK)
					.addAttribute(REL, NEXT).addAttribute(HREF, atomNext);
			element.addElement(xLink);
		}
	}

	/**
	 * Writes navigation links while an entity being created is serialized. For a collection, the
	 * items that are new, or pending and created, go into a single link holding an inline feed,
	 * written recursively by fromEntity. Every other item gets its own link that points at it by
	 * href. A single-valued property becomes one link that is either inline or carries an href.
	 */
	private static void deepInsert(XmlElement entry, PropertyInfo pi,
			DataValue dv, DataContext context, EntityValue parent) {
		Ignore.valueOf_object(parent);
		int versionCode = getVersionCode(context);
		if (pi.getType().isList()) {
			EntityValueList evList = (EntityValueList) dv;
			// This first pass only decides whether the inline feed link is needed at all. Because
			// && binds tighter than ||, the test reads as new OR (pending AND created).
			boolean anyInline = false;
			EntityValueList_IteratorWithoutNulls ev_iterator = evList
					.defaultIterator();
			while (ev_iterator.hasNext()) {
				EntityValue ev = ev_iterator.next();
				if (ev.isNew() || ev.isPending() && ev.isCreated()) {
					anyInline = true;
					break;
				}
			}
			if (anyInline) {
				XmlElement feedLink = XmlElement
						.withName(LINK)
						.addAttribute(
								REL,
								CharBuffer
										.append2(
												(versionCode >= 400) ? V4_RELATED
														: V3_RELATED,
												pi.getName()))
						.addAttribute(TYPE, ATOM_FEED)
						.addAttribute(TITLE,
								pi.getType().getItemType().getName());
				XmlElement inlineElement = XmlElement.withName(M_INLINE);
				XmlElement feedElement = XmlElement.withName(FEED);
				EntityValueList_IteratorWithoutNulls inlineIterator = evList
						.defaultIterator();
				while (inlineIterator.hasNext()) {
					EntityValue inlineEv = inlineIterator.next();
					// Uses the same test as the first pass, so the inline feed contains exactly
					// the items that made anyInline true.
					if (inlineEv.isNew()
							|| (inlineEv.isPending() && inlineEv.isCreated())) {
						XmlElement entryElement = XmlElement.withName(ENTRY);
						AtomValue.fromEntity(entryElement, inlineEv, context);
						feedElement.addElement(entryElement);
					}
				}
				inlineElement.addElement(feedElement);
				feedLink.addElement(inlineElement);
				entry.addElement(feedLink);
			}
			EntityValueList_IteratorWithoutNulls iterator = evList
					.defaultIterator();
			while (iterator.hasNext()) {
				EntityValue ev = iterator.next();
				// This is the exact negation of the inline test, so every non-null item ends up
				// either in the inline feed or in its own href link, never in both.
				if ((ev.isNew() == false) && (!ev.isPending() || !ev.isCreated())) {
					XmlElement link = XmlElement
							.withName(LINK)
							.addAttribute(
									REL,
									CharBuffer
											.append2(
													versionCode >= 400 ? V4_RELATED
															: V3_RELATED,
													pi.getName()))
							.addAttribute(
									HREF,
									(ev.getEntityId() != null) ? NullableString
											.getValue(ev.getEntityId())
											: UrlConventions.formatCanonical(ev,
													context))
							.addAttribute(TYPE, ATOM_ENTRY)
							.addAttribute(TITLE, pi.getType().getItemType().getName());
					entry.addElement(link);
				}
			}
		} else {
			EntityValue entityValue = (EntityValue) dv;
			XmlElement link = XmlElement.withName(LINK).addAttribute(REL,
					CharBuffer.append2(versionCode >= 400 ? V4_RELATED
							: V3_RELATED, pi.getName()));
			// Unlike the collection branch, only isNew selects inlining here. A pending-created
			// single entity is therefore linked by href.
			if (entityValue.isNew()) {
				XmlElement inlineElement = XmlElement.withName(M_INLINE);
				XmlElement entryElement = XmlElement.withName(ENTRY);
				AtomValue.fromEntity(entryElement, entityValue, context);
				inlineElement.addElement(entryElement);
				link.addElement(inlineElement);
			} else {
				link.addAttribute(
						HREF,
						(entityValue.getEntityId() != null) ? NullableString
								.getValue(entityValue.getEntityId())
								: UrlConventions.formatCanonical(entityValue,
										context));
			}
			// A single link's title is the property's type name, while collection links use the
			// item type's name.
			link.addAttribute(TYPE, ATOM_ENTRY).addAttribute(TITLE,
					pi.getType().getName());
			entry.addElement(link);
		}
	}

	/**
	 * rootElement adds the namespace declarations first; fromEntity then fills that same root
	 * element with the entry content.
	 */
	public static XmlDocument entryDocument(EntityValue entity,
			DataContext context) {
		XmlDocument doc = newDocument(AtomValue.rootElement(ENTRY, context));
		AtomValue.fromEntity(doc.getRootElement(), entity, context);
		return doc;
	}

	/**
	 * Builds an ErrorResponse from an error element's children. A missing code or message becomes
	 * an empty string, while a missing target or language stays null. Each detail child is read
	 * recursively with the same rules, and any innererror element is kept as its string form
	 * instead of being parsed.
	 */
	public static ErrorResponse errorResponse(XmlElement element,
			DataContext context) {
		ErrorResponse x = new ErrorResponse();
		XmlElement xCode = element.getElement("code");
		XmlElement xMessage = element.getElement("message");
		XmlElement xTarget = element.getElement("target");
		XmlElement xDetails = element.getElement("details");
		x.setCode((xCode == null) ? "" : xCode.getText());
		x.setMessage((xMessage == null) ? "" : xMessage.getText());
		x.setLanguage((xMessage == null) ? null : xMessage.getAttribute("lang"));
		x.setTarget((xTarget != null) ? xTarget.getText() : null);
		if (xDetails != null) {
			x.setDetails(new ErrorResponseList());
			XmlElementList xds = xDetails.elementsNamed("detail");
			int n = xds.length();
			for (int i = 0; i < n; i = (i + 1)) {
				XmlElement xd = xds.get(i);
				ErrorResponse ed = AtomValue.errorResponse(xd, context);
				x.getDetails().add(ed);
			}
		}
		XmlElement xe = element.getElement("innererror");
		if (xe != null) {
			x.setInnerError(ObjectFunction.toString(xe));
		}
		return x;
	}

	/**
	 * rootElement reads context.topEntity() for the feed id and title, so this needs a context
	 * whose entity-set stack is not empty.
	 */
	public static XmlDocument feedDocument(EntityValueList list,
			DataContext context) {
		XmlDocument doc = newDocument(AtomValue.rootElement(FEED, context));
		AtomValue.fromEntityList(doc.getRootElement(), list, context);
		return doc;
	}

	/**
	 * Writes the parameters of a call as children of a parameters element, each named after its
	 * parameter and filled by fromValue. The namespaces declared here are the newer ones, whatever
	 * the context's version code.
	 */
	public static XmlDocument formatCall(DataMethodCall call, DataContext context) {
		XmlElement root = XmlElement.withName("parameters")
				.addAttribute("xmlns:d",
						"http://docs.oasis-open.org/odata/ns/data")
				.addAttribute("xmlns:m",
						"http://docs.oasis-open.org/odata/ns/metadata");
		ParameterList parameters = call.getParameters();
		int n = parameters.length();
		for (int i = 0; i < n; i = (i + 1)) {
			Parameter p = parameters.get(i);
			XmlElement x = XmlElement.withName(p.getName());
			AtomValue.fromValue(x, p.getValue(), context);
			root.addElement(x);
		}
		XmlDocument body = newDocument(root);
		return body;
	}

	/**
	 * Only entity collections and single entities are supported. Any other value throws an
	 * AtomException naming its data type.
	 */
	public static XmlDocument formatDocument(DataValue value,
			DataContext context) {
		XmlDocument doc;
		if (value instanceof EntityValueList) {
			EntityValueList list = (EntityValueList) (value);
			doc = AtomValue.feedDocument(list, context);
		} else if (value instanceof EntityValue) {
			EntityValue entityValue = (EntityValue) (value);
			doc = AtomValue.entryDocument(entityValue, context);
		} else {
			throw AtomException.withMessage(CharBuffer.append3(
					"Not Implemented: cannot format value of type '",
					ObjectFunction.toString(value.getDataType()),
					"' as ATOM."));
		}
		return doc;
	}

	/**
	 * Writes a reference to one entity. The id text is the entity id, or the canonical URL when
	 * the entity has none. Version 400 and above produce an m:ref element with a fixed context
	 * attribute; older versions produce a d:uri element. The context is dereferenced directly, so
	 * it must not be null.
	 */
	public static XmlDocument formatLink(EntityValue entity, DataContext context) {
		String entityId = entity.getEntityId();
		if (entityId == null) {
			entityId = UrlConventions.formatCanonical(entity, context);
		}
		String id = NullableString.getValue(entityId);
		XmlElement root;
		if (context.getVersionCode() >= 400) {
			String context_url1 = "http://host/service/$metadata#$ref";
			root = XmlElement
					.withName("m:ref")
					.addAttribute("xmlns:m",
							"http://docs.oasis-open.org/odata/ns/metadata")
					.addAttribute(M_CONTEXT, context_url1).addText(id);
		} else {
			root = XmlElement
					.withName("d:uri")
					.addAttribute("xmlns:d",
							"http://schemas.microsoft.com/ado/2007/08/dataservices")
					.addText(id);
		}
		return newDocument(NullableObject.getValue(root));
	}

	/**
	 * A null complex value becomes the null marker. Otherwise the element gets the concrete type's
	 * qualified name, with "#" in front for version 400 and above. It then gets one d:-prefixed
	 * child per structural property. Dynamic properties of open types follow, written without an
	 * explicit type from here.
	 */
	public static void fromComplex(XmlElement element, ComplexValue complex,
			DataContext context) {
		if (complex == null) {
			setNull(element);
		} else {
			ComplexType concreteComplexType = complex.getComplexType();
			int versionCode = getVersionCode(context);
			element.addAttribute(M_TYPE, CharBuffer.append2(
					(versionCode >= 400) ? "#" : "",
					concreteComplexType.getQualifiedName()));
			PropertyInfoList properties = concreteComplexType
					.getStructuralProperties();
			int n = properties.length();
			for (int i = 0; i < n; i = (i + 1)) {
				PropertyInfo pi = properties.get(i);
				DataValue dv = complex.getValue(pi);
				XmlElement propElement = XmlElement.withName(CharBuffer
						.append2("d:", pi.getName()));
				AtomValue.fromValue(propElement, dv, context);
				// A null property has no value from which fromValue could add a type, so the
				// declared type is written explicitly. Code 1 is skipped because fromValue writes
				// that code as bare text without a type attribute.
				if (dv == null && pi.getType().getCode() != 1) {
					propElement.addAttribute(M_TYPE,
							AtomValue.odataName(pi.getType(), context));
				}
				element.addElement(propElement);
			}
			if (concreteComplexType.isOpenType()) {
				DataValueMap map = complex.getDynamicProperties();
				if (map != null) {
					DataValueMap_EntryList entries = map.entries();
					int nd = entries.length();
					for (int id = 0; id < nd; id = (id + 1)) {
						DataValueMap_Entry entry = entries.get(id);
						String key = entry.getKey();
						DataValue dv = entry.getValue();
						XmlElement propElement = XmlElement
								.withName(CharBuffer.append2("d:", key));
						AtomValue.fromValue(propElement, dv, context);
						element.addElement(propElement);
					}
				}
			}
		}
	}

	/**
	 * Writes the type as Collection(qualified name), for example "#Collection(NS.Address)" at
	 * version 400 and above. Each item then becomes an m:element child filled by fromComplex, so a
	 * null item becomes a null-marked element.
	 */
	public static void fromComplexList(XmlElement element,
			ComplexValueList list, DataContext context) {
		AtomValue.addCountAndLinks(element, list.getTotalCount(),
				list.getReadLink(), list.getNextLink());
		DataType itemType = list.getDataType().getItemType();
		int versionCode = getVersionCode(context);
		element.addAttribute(M_TYPE, CharBuffer.append4(
				(versionCode >= 400) ? "#" : "", "Collection(",
				((ComplexType) (itemType)).getQualifiedName(), ")"));
		int n = list.length();
		for (int i = 0; i < n; i = (i + 1)) {
			ComplexValue value = list.get(i);
			XmlElement itemElement = XmlElement.withName(M_ELEMENT);
			AtomValue.fromComplex(itemElement, value, context);
			element.addElement(itemElement);
		}
	}

	/**
	 * Fills an entry element in a fixed order: the context annotation and id, then structural
	 * properties into m:properties, with custom paths mapped onto Atom elements. Next come dynamic
	 * properties, placeholder title, author and updated elements, inline links for new entities,
	 * the category, the edit and self links, and finally content placement. Media entities keep
	 * m:properties directly under the entry, while other entities nest it inside content;
	 * getEntity expects the same layout.
	 */
	public static void fromEntity(XmlElement entry, EntityValue entityOrNull,
			DataContext context) {
		Assert.isTrue(entityOrNull != null, "AtomValue.xs:242:9");
		EntityValue entity = NullableObject.getValue(entityOrNull);
		int versionCode = getVersionCode(context);
		int bindOptions = getBindOptions(context);
		EntityType entityType = entity.getEntityType();
		CustomPathList ec = entityType.getCustomPaths();
		// For example, an entity in set "Customers" gets the context
		// "$metadata#Customers/$entity".
		if (versionCode >= 400) {
			entry.addAttribute(M_CONTEXT,
					CharBuffer.append3("$metadata#", entity.getEntitySet()
							.getName(), "/$entity"));
		}
		// An entity id that contains "://" is used as it is. A relative id is appended to the
		// service root, which needs a non-null context. An entity with a key but no id gets its
		// absolute URL. An entity with neither gets the placeholder "odata:new".
		XmlElement atomId = XmlElement.withName(ID).addText(
				(entity.getEntityId() != null) ? ((StringFunction.indexOf(
						NullableString.getValue(entity.getEntityId()), "://") != -1) ? NullableString
						.getValue(entity.getEntityId()) : CharBuffer.append2(
						context.getServiceRoot(), entity.getEntityId()))
						: ((entity.hasKey()) ? UrlConventions.formatAbsolute(
								entity, context) : "odata:new"));
		entry.addElement(atomId);
		// A media entity with a known media type declares that type on content. Everything else is
		// declared as application/xml.
		XmlElement content = XmlElement
				.withName(CONTENT)
				.addAttribute(
						TYPE,
						(((entityType.isMedia()) && (entity.getMediaType() != null)) ? NullableString
								.getValue(entity.getMediaType())
								: "application/xml"));
		XmlElement props = XmlElement.withName("m:properties");
		EntityValue old = entity.getOldValues();
		PropertyInfoList includedProperties = entityType
				.getStructuralProperties();
		int n = includedProperties.length();
		for (int i = 0; i < n; i = (i + 1)) {
			PropertyInfo pi = includedProperties.get(i);
			DataValue dv = entity.getValue(pi);
			// A property of a new or created entity is skipped only when it is null and was never
			// set. Other unset properties and all properties of existing entities go on to the
			// inclusion rules below.
			boolean define = ((entity.isNew() || entity.isCreated())
					&& dv == null && !entity.hasValue(pi)) ? false : true;
			if (define == true) {
				boolean mustInclude = true;
				// Bind option bit 1 keeps only key properties. Bit 2 keeps keys plus every
				// property whose value differs from the entity's old values under DataEquality,
				// and it throws when no old values exist. With neither bit, keys are always
				// written and other properties only if the entity has a value for them.
				if ((bindOptions & 1) != 0) {
					mustInclude = (pi.isKey()) ? true : false;
				} else if ((bindOptions & 2) != 0) {
					if (old == null) {
						throw AtomException
								.withMessage("Option KEY_AND_CHANGES requires entity with old values.");
					}
					mustInclude = true;
					if (pi.isKey() == false) {
						mustInclude = false;
						DataValue oldValue = old.getValue(pi);
						DataValue newValue = entity.getValue(pi);
						if (!DataEquality.getSingleton().equal(oldValue,
								newValue)) {
							mustInclude = true;
						}
					}
				} else if (pi.isKey() == false && !entity.hasValue(pi)) {
					mustInclude = false;
				}
				if (mustInclude == true) {
					CustomPath customPath = pi.getCustomPath();
					if (customPath != null) {
						// Before a value with type code 24 is written into an Atom element, it is
						// cast to LocalDateTime and converted by toGlobal(0).
						if (dv != null && dv.getDataType().getCode() == 24) {
							LocalDateTime localDT = (LocalDateTime) NullableObject
									.getValue(dv);
							dv = localDT.toGlobal(0);
						}
						XmlElement cpValue;
						// With a child name, an existing head element of that name is looked up
						// first. Several custom paths can then share one parent, each adding its
						// own child.
						if (customPath.getAtomChild() != null) {
							XmlElement headElement = entry
									.getElement(customPath.getAtomElement());
							if (headElement == null) {
								headElement = XmlElement.withName(customPath
										.getAtomElement());
							}
							XmlElement childElement = XmlElement
									.withName(NullableString.getValue(customPath
											.getAtomChild()));
							AtomValue.fromValue(childElement, dv, context);
							headElement.addElement(childElement);
							entry.addElement(NullableObject
									.getValue(headElement));
							cpValue = childElement;
						} else {
							XmlElement headElement = XmlElement
									.withName(customPath.getAtomElement());
							AtomValue.fromValue(headElement, dv, context);
							entry.addElement(headElement);
							cpValue = headElement;
						}
						XmlElement vElement = NullableObject.getValue(cpValue);
						// Clears any type or null attributes that fromValue added, so that the
						// Atom element carries only the value text.
						if (vElement.getAttributes().length() != 0) {
							vElement.setAttributes(new XmlAttributeList()); 
						}
						// When the value is not also kept in content, the loop moves on here and
						// no d: property element is written for it.
						if (customPath.getKeepInContent() == false) {
							continue;
						}
					}
					XmlElement propElement = XmlElement.withName(CharBuffer
							.append2("d:", pi.getName()));
					AtomValue.fromValue(propElement, dv, context);
					if (dv == null && pi.getType().getCode() != 1) {
						propElement.addAttribute(M_TYPE,
								AtomValue.odataName(pi.getType(), context));
					}
					props.addElement(propElement);
				}
			}
		}
		if (entityType.isOpenType()) {
			DataValueMap map = entity.getDynamicProperties();
			if (map != null) {
				DataValueMap_EntryList entries = map.entries();
				int nd = entries.length();
				for (int id = 0; id < nd; id = (id + 1)) {
					DataValueMap_Entry de = entries.get(id);
					String key = de.getKey();
					DataValue dv = de.getValue();
					XmlElement propElement = XmlElement.withName(CharBuffer
							.append2("d:", key));
					AtomValue.fromValue(propElement, dv, context);
					props.addElement(propElement);
				}
			}
		}
		// These placeholders come after the property loop because custom paths may already have
		// produced title, author or updated. Without custom paths they are always added.
		if (ec == null || entry.getElement(TITLE) == null) {
			entry.addElement(XmlElement.withName(TITLE));
		}
		if (ec == null || entry.getElement(AUTHOR) == null) {
			entry.addElement(XmlElement.withName(AUTHOR).addElement(
					XmlElement.withName(NAME)));
		}
		if (ec == null || entry.getElement(UPDATED) == null) {
			entry.addElement(XmlElement.withName(UPDATED).addText(
					GlobalDateTime.now().toString()));
		}

		PropertyInfoList navProperties = entityType.getNavigationProperties();
		int n1 = navProperties.length();
		for (int i = 0; i < n1; i = (i + 1)) {
			PropertyInfo pi = navProperties.get(i);
			// Navigation properties are written only for new or created entities; an existing
			// entity gets no navigation links from this method.
			if (entity.isNew() || entity.isCreated()) {
				DataValue dv = entity.getValue(pi);
				if (dv != null) {
					deepInsert(entry, pi, dv, context, entity);
				}
			}
		}
		
		// The category term names the entity's own type, with "#" in front at version 400 and
		// above. getEntity reads this term back to pick the actual type.
		if (versionCode >= 400) {
			XmlElement category = XmlElement
					.withName("category")
					.addAttribute(SCHEME,
							"http://docs.oasis-open.org/odata/ns/scheme")
					.addAttribute("term",
							CharBuffer.append2("#", entityType.getQualifiedName()));
			entry.addElement(category);
		} else {
			XmlElement category = XmlElement
					.withName("category")
					.addAttribute(
							SCHEME,
							"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme")
					.addAttribute("term", entityType.getQualifiedName());
			entry.addElement(category);
		}

		String editLink = entity.getEditLink();
		if (editLink != null) {
			XmlElement link = XmlElement.withName(LINK)
					.addAttribute(REL, EDIT).addAttribute(HREF, editLink);
			entry.addElement(link);
		}
		String readLink = entity.getReadLink();
		if (readLink != null) {
			XmlElement link = XmlElement.withName(LINK).addAttribute(REL, SELF)
					.addAttribute(HREF, readLink);
			entry.addElement(link);
		}

		// For a media entity, content points at the media through src and carries no properties.
		// The read link falls back from the media read link to the media edit link, and then to
		// the canonical URL plus "/$value".
		if (entityType.isMedia()) {
			String mediaEditLink = entity.getMediaEditLink();
			if (mediaEditLink != null) {
				XmlElement link = XmlElement.withName(LINK)
						.addAttribute(REL, EDIT_MEDIA)
						.addAttribute(HREF, mediaEditLink);
				String editTag = entity.getMediaEntityTag();
				if (editTag != null) {
					link.addAttribute(M_ETAG, editTag);
				}
				entry.addElement(link);
			}
			String mediaReadLink = entity.getMediaReadLink();
			if (mediaReadLink == null) {
				mediaReadLink = mediaEditLink;
			}
			if (mediaReadLink == null) {
				mediaReadLink = CharBuffer.append2(
						UrlConventions.formatCanonical(entity, context),
						"/$value");
			}
			content.addAttribute(SRC, NullableString.getValue(mediaReadLink));
			entry.addElement(content);
			entry.addElement(props);
		} else {
			entry.addElement(content);
			content.addElement(props);
		}
	}

	/**
	 * Writes count and links first, then one entry element per entity yielded by the list's
	 * default iterator, each filled by fromEntity.
	 */
	public static void fromEntityList(XmlElement feed, EntityValueList list,
			DataContext context) {
		AtomValue.addCountAndLinks(feed, list.getTotalCount(),
				list.getReadLink(), list.getNextLink());
		EntityValueList_IteratorWithoutNulls defaultIterator = list
				.defaultIterator();
		while (defaultIterator.hasNext()) {
			EntityValue entity = defaultIterator.next();
			XmlElement entry = XmlElement.withName(ENTRY);
			AtomValue.fromEntity(entry, entity, context);
			feed.addElement(entry);
		}
	}

	/**
	 * Dispatches on the value's type code. Null becomes the null marker. Code 1 and codes 80 to 85
	 * are written as bare text. Most scalar codes add a type attribute from odataName and then
	 * their text. Binary is written as base64, and the codes routed to GeoAtom are formatted by
	 * it. Lists, entities and complex values go to their own writers, and any other code throws.
	 */
	public static void fromValue(XmlElement element, DataValue value,
			DataContext context) {
		if (value == null) {
			setNull(element);
		} else {
			DataType dt = value.getDataType();
			int tc = dt.getCode();
			switch (tc) {
				case 1: {
					element.addText(value.toString());
					break;
				}
				case 2: {
					element.addAttribute(M_TYPE, AtomValue.odataName(dt,
							context));
					// The third argument to Base64Binary.formatPadSafe is true only at version 400
					// and above. This branch reads the version from the context directly, so it
					// needs a non-null context.
					element.addText(Base64Binary.formatPadSafe(BinaryValue
							.getBinary(value), false,
							(context.getVersionCode() >= 400) ? true : false));
					break;
				}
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
				case 48: {
					element.addAttribute(M_TYPE, AtomValue.odataName(dt,
							context));
					GeoAtom.format(element, value);
					break;
				}
				case 17:
				case 3:
				case 22:
				case 23:
				case 24:
				case 4:
				case 18:
				case 9:
				case 10:
				case 11:
				case 12:
				case 5:
				case 8:
				case 7:
				case 6:
				case 27:
				case 26:
				case 25:
				case 13:
				case 14: {
					element.addAttribute(M_TYPE, AtomValue.odataName(dt,
							context));
					element.addText(value.toString());
					break;
				}
				case 80:
				case 81:
				case 82:
				case 83:
				case 84:
				case 85: {
					element.addText(value.toString());
					break;
				}
				case 76: {
					AtomValue
							.fromValueList(element, (DataValueList) (value), context);
					break;
				}
				case 75: {
					AtomValue.fromEntityList(element, (EntityValueList) (value),
							context);
					break;
				}
				case 52: {
					AtomValue.fromEntity(element, (EntityValue) (value), context);
					break;
				}
				case 74: {
					AtomValue.fromComplexList(element, (ComplexValueList) (value),
							context);
					break;
				}
				case 51: {
					AtomValue.fromComplex(element, (ComplexValue) (value), context);
					break;
				}
				default: {
					throw AtomException.withMessage(CharBuffer.append2("unexpected type code: ", IntFunction.toString(tc)));
				}
			}
		}
	}

	/**
	 * Unlike fromComplexList, the collection type gets no "#" prefix. Its item name comes from
	 * odataName, so an Int32 list is "Collection(Edm.Int32)" below version 400 and
	 * "Collection(Int32)" at 400 and above.
	 */
	public static void fromValueList(XmlElement element, DataValueList list,
			DataContext context) {
		AtomValue.addCountAndLinks(element, list.getTotalCount(),
				list.getReadLink(), list.getNextLink());
		element.addAttribute(M_TYPE, CharBuffer.append3("Collection(",
				AtomValue.odataName(list.getDataType().getItemType(), context),
				")"));
		int n = list.length();
		for (int i = 0; i < n; i = (i + 1)) {
			DataValue value = list.get(i);
			XmlElement itemElement = XmlElement.withName(M_ELEMENT);
			AtomValue.fromValue(itemElement, value, context);
			element.addElement(itemElement);
		}
	}

	/**
	 * A missing context gives 0, which means neither bit is set and fromEntity applies its default
	 * inclusion rules.
	 */
	static int getBindOptions(DataContext context) {
		return (context != null) ? context.getBindOptions() : 0;
	}

	/**
	 * Returns null for a missing or null-marked element. Otherwise it builds a value of the actual
	 * type and matches each child by local name against the property map. Declared properties are
	 * parsed with their declared type. Unknown names on an open type are parsed with the type from
	 * their own type attribute and stored as dynamic properties. Unknown names on a closed type
	 * are dropped.
	 */
	public static ComplexValue getComplex(XmlElement element,
			ComplexType formalType, DataContext context) {
		ComplexValue complex;
		if (element == null || AtomValue.isNull(element)) {
			complex = null;
		} else {
			ComplexType type = actualComplexType(element, formalType, context);
			complex = ComplexValue.ofType(type);
			XmlElementList elements = element.getElements();
			int n = elements.length();
			for (int i = 0; i < n; i = (i + 1)) {
				XmlElement el = elements.get(i);
				String name = el.getLocalName();
				PropertyInfo pm = type.getPropertyMap().get(
						name);
				if (pm != null) {
					DataValue dv = AtomValue.getValue(el, pm.getType(), context);
					complex.setValue(pm, dv);
				} else if (type.isOpenType()) {
					String typeAnn = el.getAttribute(TYPE);
					DataType ot = AtomValue.resolveOpenType(typeAnn, context);
					DataValue value = AtomValue.getValue(el, ot, context);
					DataValueMap bag = complex.getDynamicProperties();
					bag.set(name, value);
				}
			}
		}
		return complex;
	}

	/**
	 * Rejects a formal type that is not a complex collection before looking at the element. A
	 * missing or null-marked element gives an empty typed list. The child node count is only the
	 * initial capacity; just the children named "element" become items.
	 */
	public static ComplexValueList getComplexList(XmlElement element,
			DataType formalType, DataContext context) {
		if (formalType.isComplexList() == false) {
			throw AtomException.withMessage(CharBuffer.append2(
					"expected complex list type (parameter), found ",
					ObjectFunction.toString(formalType)));
		}
		ComplexValueList list;
		if (element == null || AtomValue.isNull(element)) {
			list = new ComplexValueList(0).withType(formalType);
		} else {
			list = new ComplexValueList(element.getChildNodes().length())
					.withType(formalType);
			DataType itemType = formalType.getItemType();
			XmlElementList elements = element.elementsNamed("element");
			int n = elements.length();
			for (int i = 0; i < n; i = (i + 1)) {
				XmlElement el = elements.get(i);
				ComplexValue complex = AtomValue.getComplex(el,
						((ComplexType) (itemType)), context);
				list.add(complex);
			}
		}
		return list;
	}

	/**
	 * Reads one entry. It finds the category with the expected scheme and the content element, and
	 * requires id, content and properties elements, throwing AtomException when any is missing. It
	 * creates the entity in the context's top entity set, then reads properties, custom-path
	 * values and links. Stream properties are filled last, and rememberOld is called at the end. A
	 * null entry gives null. The context is dereferenced directly, so it must not be null.
	 */
	public static EntityValue getEntity(XmlElement entry, EntityType type,
			DataContext context) {
		EntityValue entity;
		if (entry == null) {
			entity = null;
		} else {
			int versionCode = getVersionCode(context);
			String relPrefix = (versionCode >= 400) ? V4_RELATED : V3_RELATED;
			String schemeName = (versionCode >= 400) ? V4_SCHEME : V3_SCHEME;
			String editMedia = (versionCode >= 400) ? V4_EDIT_MEDIA
					: V3_EDIT_MEDIA;
			ObjectMap streamLinks = null;
			XmlElement categoryElement = null;
			XmlElement contentElement = null;
			XmlNodeList entryNodes = entry.getChildNodes();
			int nn = entryNodes.length();
			for (int ni = 0; ni < nn; ni = (ni + 1)) {
				XmlNode xn = entryNodes.get(ni);
				if (xn instanceof XmlElement) {
					XmlElement xe = (XmlElement) xn;
					// A category element counts only if its scheme matches the version's scheme.
					// If several match, the last one is used; for content, too, the last element
					// found wins.
					if ((StringOperator.equal(xe.getLocalName(), "category")) == true
							&& (NullableString.hasValue(
									xe.getAttribute(SCHEME), schemeName) == true)) {
						categoryElement = xe;
					} else if ((StringOperator.equal(xe.getLocalName(),
							CONTENT)) == true) {
						contentElement = xe;
					}
				}
			}
			XmlElement idElement = entry.getElement(ID);
			if (idElement == null) {
				throw AtomException.withMessage("atom entry missing id element");
			}
			EntityType actualType = (categoryElement != null) ? AtomValue
					.actualEntityType(NullableObject
							.getValue(categoryElement), type, context) : type;
			if (contentElement == null) {
				throw AtomException
						.withMessage("atom entry missing content element");
			}
			// The properties are looked for under the entry for media types and under content
			// otherwise, mirroring where fromEntity puts them.
			XmlElement propertiesParent = (actualType.isMedia()) ? entry
					: contentElement;
			XmlElement properties = propertiesParent.getElement(PROPERTIES);
			if (properties == null) {
				throw AtomException.withMessage(CharBuffer.append2(
						propertiesParent.getLocalName(),
						" element missing properties element"));
			}
			EntitySet contextEntity = context.topEntity();
			entity = EntityValue.ofType(actualType).inOptionalSet(contextEntity);
			// makeRelative is applied to the id, edit, media edit and self links, so URLs are
			// stored as the context produces them.
			entity.setEntityId(context.makeRelative(idElement.getText()));
			entity.setEntityTag(entry.getAttribute(ETAG));
			if (actualType.isMedia()) {
				entity.setMediaType(contentElement.getAttribute(TYPE));
				entity.setMediaReadLink(contentElement.getAttribute(SRC));
			}
			entity.setSystemFlags(0);
			XmlElementList elements = properties.getElements();
			int n = elements.length();
			for (int i = 0; i < n; i = (i + 1)) {
				XmlElement el = elements.get(i);
				String name = el.getLocalName();
				PropertyInfo pm = actualType.getPropertyMap().get(name);
				if (pm != null) {
					DataValue dv = AtomValue.getValue(el, pm.getType(),
							context);
					entity.setValue(pm, dv);
				} else if (actualType.isOpenType()) {
					String typeAnn = el.getAttribute(TYPE);
					DataType ot = AtomValue.resolveOpenType(typeAnn, context);
					DataValue value = AtomValue.getValue(el, ot, context);
					DataValueMap bag = entity.getDynamicProperties();
					bag.set(name, value);
				}
			}
			// Values for custom paths that are not kept in content are read back from their Atom
			// element, or from its named child. Since this runs after the properties loop, such a
			// value overwrites any same-named property read from m:properties.
			CustomPathList ec = actualType.getCustomPaths();
			if(ec != null) {	
				int ecn = ec.length();
				for(int i = 0; i < ecn; i=i+1) {
					CustomPath cp = ec.get(i);
					if(cp.getKeepInContent() == false) {
						XmlElement cei = entry.getElement(cp.getAtomElement());
						if(cei != null && cp.getAtomChild() != null) {
							cei = cei.getElement(NullableString.getValue(cp.getAtomChild()));
						}
						if(cei != null) {
							PropertyInfo pm = cp.getMyProperty();
							DataType type2 = pm.getType();
							DataValue value = AtomValue.getValue(cei, type2, context);
							entity.setValue(pm, value);
						}
					}
				}
			}
			
			XmlElementList links = entry.elementsNamed(LINK);
			int ni = links.length();
			for (int l = 0; l < ni; l = (l + 1)) {
				XmlElement link = links.get(l);
				String rel = link.getAttribute(REL);
				if (rel != null) {
					// Exact matches for edit, edit-media and self are tested before the prefix
					// tests. A plain edit-media link therefore sets the entity's own media link,
					// and only a rel with the prefix plus a name such as "Photo" creates a stream
					// link keyed "Photo".
					if (NullableString.hasValue(rel, EDIT) == true) {
						entity.setEditLink(context.makeRelative(link
								.getAttribute(HREF)));
					} else if (NullableString.hasValue(rel, EDIT_MEDIA) == true) {
						entity.setMediaEntityTag(link.getAttribute(ETAG));
						entity.setMediaEditLink(context.makeRelative(link
								.getAttribute(HREF)));
					} else if (NullableString.hasValue(rel, SELF) == true) {
						entity.setReadLink(context.makeRelative(link
								.getAttribute(HREF)));
					} else if (StringFunction.startsWith(NullableString
							.getValue(rel), editMedia) == true) {
						String spName = StringFunction.substring(NullableString
								.getValue(rel), editMedia.length());
						String mediaETag = link.getAttribute(ETAG);
						StreamLink sl = AtomValue.newStreamLink(mediaETag);
						if (streamLinks == null) {
							streamLinks = new ObjectMap();
						}
						streamLinks.set(spName, sl);
					} else if (StringFunction.startsWith(NullableString
							.getValue(rel), relPrefix) == true) {
						// For example, the related prefix followed by "Orders" yields the
						// navigation property name "Orders".
						String npName = StringFunction.substring(
								NullableString.getValue(rel), relPrefix
										.length());
						PropertyInfo pi = actualType.getProperty(npName);
						EntitySet contextSet = contextEntity;
						EntitySet targetSet = (contextSet == null) ? null
								: contextSet.getPathBindings().get(
										pi.getName());
						// Links are processed only when the top entity set binds this property to
						// a target set. The target set is pushed so that nested getEntity calls
						// create children in it, and it is popped afterwards so the next link sees
						// the original stack.
						if (targetSet != null) {
							context.pushEntity(targetSet);
							XmlElement inline = link.getElement(INLINE);
							if (inline != null) { // expanded, ...atom:feed,
													// etc
								String uri = link.getAttribute(HREF);
								if (pi.getType().isList()) { // collection ->
																// ...atom:feed
									DataType itemType = pi.getType()
											.getItemType();
									EntityValueList childList = new EntityValueList()
											.withType(pi.getType());
									childList.setReadLink(uri);
									XmlElement childFeed = inline.getElement(FEED);
									if (childFeed != null) {
										XmlElementList childEntries = childFeed
												.elementsNamed(ENTRY);
										int nh = childEntries.length();
										for (int h = 0; h < nh; h = (h + 1)) {
											XmlElement childEntry = childEntries
													.get(h);
											EntityValue child = AtomValue
													.getEntity(childEntry,
															((EntityType) (itemType)),
															context);
											childList.add(child);
										}
									}
									entity.setEntityList(pi, childList);
								} else { // reference -> ...atom:entry
									EntityValue childEntity = null;
									XmlElement childEntry = inline
											.getElement(ENTRY);
									if (childEntry != null) {
										childEntity = AtomValue.getEntity(
												childEntry, pi.getEntityType(),
												context);
										// An inline single entity keeps the link's href as its
										// read link; a missing href sets null.
										childEntity.setReadLink(uri);
									}
									entity.setEntity(pi, childEntity);
								}
							} else { // deferred, taken from HREF attribute
								// A deferred link must carry an href; getRequiredAttribute throws
								// otherwise. The result is an empty collection or a keyless entity
								// that is marked deferred and holds only that URL.
								String uri = AtomValue.getRequiredAttribute(
										link, HREF);
								if (pi.getType().isList()) {
									EntityValueList deferred = new EntityValueList()
											.withType(pi.getType());
									deferred.setDeferred(true);
									deferred.setReadLink(uri);
									entity.setEntityList(pi, deferred);
								} else {
									EntityValue deferred = EntityValue
											.ofType(pi.getEntityType()).inSet(
													targetSet);
									deferred.setDeferred(true);
									deferred.setReadLink(uri);
									entity.setEntity(pi, deferred);
								}
							}
							context.popEntity();
						}
					}
				}
			}
			// Ensure that all stream properties properties are defined at least
			// by a link
			// (regardless of missing edit link, identifier, etc.)
			PropertyInfoList streamProperties = actualType.getStreamProperties();
			// Every declared stream property gets a StreamLink, taken from the links collected
			// above or new and empty, so none is left unset after reading.
			int ns = streamProperties.length();
			for (int i = 0; i < ns; i = (i + 1)) {
				PropertyInfo sp = streamProperties.get(i);
				StreamLink ol;
				if (streamLinks == null) {
					ol = null;
				} else {
					ol = (StreamLink) NullableObject.getValue(streamLinks
							.get(sp.getName()));
				}
				StreamLink sl = (ol != null) ? ol
						: new StreamLink();
				entity.setValue(sp, sl);
			}
			// Called only after every property, custom path, link and stream value is set, so it
			// captures the fully parsed entity.
			entity.rememberOld();
		}
		return entity;
	}

	/**
	 * Rejects a formal type that is not an entity collection, and gives an empty list for a null
	 * feed. Each feed child is handed to AtomDeltaStream.parseItem. Link items set the self, next
	 * or delta link, changed links are collected, entities are appended, null items are skipped,
	 * and any other result throws.
	 */
	public static EntityValueList getEntityList(XmlElement feed,
			DataType formalType, DataContext context) {
		if (formalType.isEntityList() == false) {
			throw AtomException.withMessage(CharBuffer.append2(
					"expected entity list type (parameter), found ",
					ObjectFunction.toString(formalType)));
		}
		EntityValueList list;
		if (feed == null) {
			list = new EntityValueList(0).withType(formalType);
		} else {
			list = new EntityValueList().withType(formalType);
			XmlElement nextFeed = feed;
			while (nextFeed != null) {
				XmlElement thisFeed = NullableObject.getValue(nextFeed);
				// Cleared at the start of each pass, so the loop ends unless this page's next link
				// is resolved to another feed element.
				nextFeed = null;
				XmlElementList feedElements = thisFeed.getElements();
				int n = feedElements.length();
				for (int i = 0; i < n; i = (i + 1)) {
					XmlElement feedElement = feedElements.get(i);
					Object parsedItem = AtomDeltaStream.parseItem(feedElement, context);
					if (parsedItem != null) {
						if (parsedItem instanceof AtomLink) {
							AtomLink atomLink = (AtomLink) (parsedItem);
							
							switch (atomLink.getType()) {
							case 3: {
								list.setReadLink(atomLink.getUrl());
								break;
							}
							case 2: {
								list.setNextLink(atomLink.getUrl());
								// If the context can supply the next page as a document, that page
								// is read in the same loop and the next link is cleared. The
								// returned list then holds all pages, with no pending next link.
								// Otherwise the next link is kept for the caller.
								Object value = context.getDocument(formalType, NullableString.getValue(list.getNextLink()));
								if (value != null) {
									nextFeed = (XmlElement) (value);
									list.setNextLink(null);
								}
								break;
							}
							case 1: {
								list.setDeltaLink(atomLink.getUrl());
								break;
							}
							default: {
								throw new UndefinedException();
							}
							}
						} else if (parsedItem instanceof ChangedLink) {
							ChangedLink changedLink = (ChangedLink) (parsedItem);
							// The changed-link list is created only when the first changed link
							// arrives, so it stays null for feeds without any.
							if (list.getChangedLinks() == null) {
								list.setChangedLinks(new ChangedLinkList());
							}
							list.getChangedLinks().add(changedLink);
						} else if (parsedItem instanceof EntityValue) {
							EntityValue entityValue = (EntityValue) (parsedItem);
							list.add(entityValue);
						} else {
							throw new UndefinedException();
						}
					}
				}
				// The count is read on every page, so a later page that carries a count overwrites
				// the earlier value.
				XmlElement countElement = thisFeed.getElement(COUNT);
				if (countElement != null) {
					list.setTotalCount(SchemaFormat.parseInt(countElement
							.getText()));
				}
			}
		}
		return list;
	}

	/**
	 * Returns the attribute even when it is empty; only a missing attribute throws, with a message
	 * naming the attribute and the element.
	 */
	static String getRequiredAttribute(XmlElement element, String name) {
		String s = element.getAttribute(name);
		if (s == null) {
			throw AtomException.withMessage(CharBuffer.append5(
					"Missing required attribute '", name,
					"' in element '", element.getName(), "'"));
		}
		return s;
	}

	/**
	 * Dispatches on the formal type's code, not on any type attribute in the XML. A missing or
	 * null-marked element gives null before any parsing, so the readers called from here never
	 * receive a null-marked element. Unknown codes throw with the code and the type name.
	 */
	public static DataValue getValue(XmlElement element, DataType type,
			DataContext context) {
		DataValue value;
		if (element == null || AtomValue.isNull(element)) {
			value = null;
		} else {
			int tc = type.getCode();
			switch (tc) {
				case 17: {
					EnumType et = (EnumType) (type);
					// The text is handed to the enum type's getMember for lookup by member name.
					value = et.getMember(element.getText());
					break;
				}
				case 3: {
					value = BooleanValue.of(SchemaFormat.parseBoolean(element.getText()));
					break;
				}
				case 22: {
					value = LocalDate.parse(element.getText());
					break;
				}
				case 23: {
					value = LocalTime.parse(element.getText());
					break;
				}
				case 24: {
					// parseLocalDT accepts both plain local values and values with a zone, so a
					// date-time written with an offset still yields a local date-time.
					value = AtomValue.parseLocalDT(element.getText());
					break;
				}
				case 25: {
					value = GlobalDateTime.parse(element.getText());
					break;
				}
				case 4: {
					value = CharValue.of(StringFunction.toChar(element.getText()));
					break;
				}
				case 18: {
					value = GuidValue.parse(element.getText());
					break;
				}
				case 10: {	//decimal
					value = DecimalValue.of(SchemaFormat.parseDecimal(element.getText()));
					break;
				}
				case 11: {	//float
					value = FloatValue.of(SchemaFormat.parseFloat(element.getText()));
					break;
				}
				case 12: { //double
					value = DoubleValue.of(SchemaFormat.parseDouble(element.getText()));
					break;
				}
				case 5: {  //sbyte
					value = ByteValue.of(SchemaFormat.parseByte(element.getText()));
					break;
				}
				case 8: { //Int64
					value = LongValue.of(SchemaFormat.parseLong(element.getText()));
					break;
				}
				case 7: {	//int32
					value = IntValue.of(SchemaFormat.parseInt(element.getText()));
					break;
				}
				case 9: {  //Integer
					value = IntegerValue.of(SchemaFormat.parseInteger(element.getText()));
					break;
				}
				case 6: {  //Int16
					value = ShortValue.of(SchemaFormat.parseShort(element.getText()));
					break;
				}
				case 27: { //duration
					value = YearMonthDuration.parse(element.getText());
					break;
				}
				case 26: {
					value = DayTimeDuration.parse(element.getText());
					break;
				}
				case 13: {
					value = UnsignedByte.of(SchemaFormat.parseUnsignedByte(element.getText()));
					break;
				}
				case 14: {
					value = UnsignedShort.of(SchemaFormat.parseUnsignedShort(element.getText()));
					break;
				}

				case 2: {
					// The text is trimmed before base64 decoding, so whitespace around the content
					// does not reach the decoder.
					value = BinaryValue.of(Base64Binary.parse(StringFunction
							.trim(element.getText())));
					break;
				}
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
				case 48: {
					value = GeoAtom.parse(element, type);
					break;
				}
				case 1: {
					value = StringValue.of(element.getText());
					break;
				}
				case 74: {
					value = AtomValue.getComplexList(element, type, context);
					break;
				}
				case 75: {
					value = AtomValue.getEntityList(element, type, context);
					break;
				}
				case 76: {
					value = AtomValue.getValueList(element, type, context);
					break;
				}
				case 51: {
					value = AtomValue.getComplex(element, ((ComplexType) (type)),
							context);
					break;
				}
				case 52: {
					value = AtomValue.getEntity(element, ((EntityType) (type)),
							context);
					break;
				}
				default: {
					throw AtomException.withMessage(CharBuffer.append4("unexpected type: code = ", IntFunction.toString(type.getCode()), ", name = ", type.getName()));
				}
			}
		}
		return value;
	}

	/**
	 * Unlike getComplexList, the formal type is not checked. Each child named "element" is parsed
	 * with the item type, and a null-marked item adds a null entry to the list.
	 */
	public static DataValueList getValueList(XmlElement element,
			DataType formalType, DataContext context) {
		DataValueList list;
		if (element == null || AtomValue.isNull(element)) {
			list = new DataValueList(0).withType(formalType);
		} else {
			list = new DataValueList(element.getChildNodes().length())
					.withType(formalType);
			DataType itemType = formalType.getItemType();
			XmlElementList elements = element.elementsNamed("element");
			int n = elements.length();
			for (int i = 0; i < n; i = (i + 1)) {
				XmlElement el = elements.get(i);
				DataValue value = AtomValue.getValue(el, itemType, context);
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * A missing context is treated as version 400, so writers called without a context use the
	 * newer conventions.
	 */
	static int getVersionCode(DataContext context) {
		return (context != null) ? context.getVersionCode() : 400;
	}

	/**
	 * Only an attribute named null whose value matches "true" marks the element as null. An absent
	 * attribute or any other value means the element holds a value.
	 */
	private static boolean isNull(XmlElement element) {
		return (element == null) ? true : (NullableString.hasValue(element
				.getAttribute("null"), "true"));
	}

	/**
	 * Maps type codes to the primitive names written in type attributes; codes not listed keep the
	 * data type's own name. Codes 9 and 10 both give "Decimal", and code 26 gives "Duration" at
	 * 400 and above but "Time" below. Below 400 the name is prefixed, so code 7 becomes
	 * "Edm.Int32" there and "Int32" otherwise.
	 */
	private static String odataName(DataType dataType, DataContext context) {
		int versionCode = getVersionCode(context);
		String name = dataType.getName();
		switch (dataType.getCode()) {
			case 13: {
				name = "Byte";
				break;
			}
			case 5: {
				name = "SByte";
				break;
			}
			case 7: {
				name = "Int32";
				break;
			}
			case 6: {
				name = "Int16";
				break;
			}
			case 8: {
				name = "Int64";
				break;
			}
			case 9:
			case 10: {
				name = "Decimal";
				break;
			}
			case 11: {
				name = "Single";
				break;
			}
			case 12: {
				name = "Double";
				break;
			}
			case 18: {
				name = "Guid";
				break;
			}
			case 3: {
				name = "Boolean";
				break;
			}
			case 4: {
				name = "String";
				break;
			}
			case 24: {
				name = "DateTime";
				break;
			}
			case 22: {
				name = "Date";
				break;
			}
			case 2: {
				name = "Binary";
				break;
			}
			case 25: {
				name = "DateTimeOffset";
				break;
			}
			case 23: {
				name = "TimeOfDay";
				break;
			}
			case 26: {
				if (versionCode >= 400) {
					name = "Duration";
				} else {
					name = "Time";
				}
				break;
			}
		}
		if (versionCode < 400) {
			name = CharBuffer.append2("Edm.", name);
		}
		return name;
	}

	/**
	 * Only a missing element is handled here; a null-marked element is turned into null inside
	 * getValue.
	 */
	public static DataValue parseDocument(XmlElement element, DataType type,
			DataContext context) {
		return (element == null) ? null : AtomValue.getValue(element, type,
				context);
	}

	public static EntityValue parseLink(XmlElement element, EntityType type,
			DataContext context) {
		int versionCode = getVersionCode(context);
		EntitySet contextEntity = context.topEntity();
		// Below version 400 the target comes from the element's trimmed text. From 400 on it comes
		// from a required id attribute, and its absence throws.
		String atomId = (versionCode < 400) ? StringFunction.trim(element
				.getText()) : AtomValue.getRequiredAttribute(element,
				ID);
		// Only the read link is set; the entity is marked deferred and is placed in the context's
		// top entity set when one exists.
		EntityValue entity = EntityValue.ofType(type).inOptionalSet(
				contextEntity);
		entity.setDeferred(true);
		entity.setReadLink(atomId);
		return entity;
	}

	/**
	 * Every child element is read as a link, whatever its name, and each yields a deferred entity
	 * of the given type.
	 */
	public static EntityValueList parseLinks(XmlElement element,
			EntityType type, DataContext context) {
		EntityValueList list = new EntityValueList().withItemType(type);
		XmlElementList elements = element.getElements();
		int n = elements.length();
		for (int i = 0; i < n; i = (i + 1)) {
			XmlElement el = elements.get(i);
			EntityValue value = AtomValue.parseLink(el, type, context);
			list.add(value);
		}
		return list;
	}

	/**
	 * Treats the text as local unless it ends with "Z" or has a "+" or "-" at index 10 or later.
	 * Starting the search at 10 skips the hyphens of the date part at indexes 4 and 7, so only an
	 * offset after the time counts. Zoned values are normalized and then converted to local.
	 */
	private static LocalDateTime parseLocalDT(String value) {
		return (!StringFunction.endsWith(value, "Z")
				&& StringFunction.indexOf(value, "+", 10) == -1 && StringFunction
				.indexOf(value, "-", 10) == -1) ? LocalDateTime.parse(value)
				: GlobalDateTime.parse(value).normalize().toLocal();
	}

	/**
	 * With an annotation and a context, "#NS.T" resolves "NS.T", "Edm.Int32" resolves as written,
	 * and "Int32" resolves as "Edm.Int32"; an unresolved name throws. Without an annotation or a
	 * context, type code 1 is used, which getValue reads as a StringValue of the text.
	 */
	private static DataType resolveOpenType(String typeAnn, DataContext context) {
		DataType ot;
		if (typeAnn != null && context != null) {
			if (StringFunction.startsWith(typeAnn, "#")) {
				String fqn = StringFunction.substring(typeAnn, 1);
				ot = context.resolveAnyType(fqn);
			} else if (StringFunction.startsWith(typeAnn, "Edm.")) {
				ot = context.resolveAnyType(typeAnn);
			} else {
				ot = context.resolveAnyType(CharBuffer.append2("Edm.", typeAnn));
			}
			if (ot == null) {
				throw AtomException.withMessage(CharBuffer.append2("Unknown data type: ", typeAnn));
			}
		} else {
			ot = DataType.forCode(1); // untyped value in dynamic propery,
							// when schema is missing
		}
		return ot;
	}

	/**
	 * Declares the Atom default namespace, the d: and m: namespaces for the version, and a g:
	 * namespace. A feed root also gets id, title, updated and author children. For example,
	 * qualified name "NS.Customer" in set "Customers" gives the id "odata:feed:NS/Customers", and
	 * a local name "Customer" gives the title "Customer Feed". The feed case needs a context with
	 * a top entity set.
	 */
	private static XmlElement rootElement(String name, DataContext context) {
		int versionCode = getVersionCode(context);
		XmlElement root = XmlElement.withName(name).addAttribute("xmlns",
				"http://www.w3.org/2005/Atom");
		if (versionCode < 400) {
			root
					.addAttribute(
							"xmlns:d",
							"http://schemas.microsoft.com/ado/2007/08/dataservices");
			root
					.addAttribute(
							"xmlns:m",
							"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");
		} else {
			root.addAttribute("xmlns:d",
					"http://docs.oasis-open.org/odata/ns/data");
			root.addAttribute("xmlns:m",
					"http://docs.oasis-open.org/odata/ns/metadata");
		}
		root.addAttribute("xmlns:g", "http://www.opengis.net/gml");
		if ((StringOperator.equal(name, FEED)) == true) {
			EntitySet entitySet = context.topEntity();
			EntityType feedType = entitySet.getEntityType();
			String feedId = CharBuffer.append4("odata:feed:", StringFunction
					.beforeLast(feedType.getQualifiedName(), "."), "/",
					entitySet.getName());
			root.addElement(XmlElement.withName(ID).addText(feedId));
			root.addElement(XmlElement.withName(TITLE).addAttribute(TYPE,
					"text").addText(
							CharBuffer.append2(feedType.getLocalName(), " Feed")));
			root.addElement(XmlElement.withName(UPDATED).addText(
					GlobalDateTime.now().toString()));
			root.addElement(XmlElement.withName(AUTHOR).addElement(
					XmlElement.withName(NAME)));
		}
		return root;
	}

	/**
	 * An existing null attribute is left in place, so calling this twice, or after a null
	 * attribute was set, adds no second marker.
	 */
	private static void setNull(XmlElement element) {
		if (element.getAttribute("null") == null) {
			element.addAttribute(M_NULL, "true");
		}
	}

	private static XmlDocument newDocument(XmlElement rootElement) {
		XmlDocument x = new XmlDocument();
		x.setRootElement(rootElement);
		return x;
	}
	
	/**
	 * The entity tag is copied from the link's etag attribute and is null when that attribute is
	 * missing.
	 */
	private static StreamLink newStreamLink(String entityTag) {
		StreamLink x = new StreamLink();
		x.setEntityTag(entityTag);
		return x;
	}
}
