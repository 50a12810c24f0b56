/*
 * parse resets the shared state fields and then runs a fixed order of passes over the XML:
 * aliases, the XML element of each structured type, v2/v3 associations, and the started and
 * finished sets of the type walk. Every type name is declared first, so later passes can resolve
 * names that point forward. Structured types are then built base first, v2/v3 partners are linked,
 * methods are read, containers are read, and only then are navigation bindings resolved, since
 * they may name sets in any container. One instance must not run two parses at once, because all
 * this state is held in fields.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableBoolean;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeList;
import com.sap.xscript.data.CustomPath;
import com.sap.xscript.data.CustomPathList;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataVersion;
import com.sap.xscript.data.EntityContainer;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumValue;
import com.sap.xscript.data.EnumValueList;
import com.sap.xscript.data.EnumValueMap;
import com.sap.xscript.data.ObjectMap;
import com.sap.xscript.data.Parameter;
import com.sap.xscript.data.ParameterList;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.PropertyInfoMap;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.StringMap;
import com.sap.xscript.data.StringSet;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.data.TypeFacets;
import com.sap.xscript.xml.XmlAttribute;
import com.sap.xscript.xml.XmlAttributeList;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;

/**
 * Reads an EDMX metadata document (OData v2/v3 with associations, or v4) into a CsdlDocument.
 * Types are keyed by qualified name ("Namespace.Name", aliases replaced by their namespace),
 * entity sets of the default container by their simple name and those of other containers by
 * "Container.Set"; every set is also a lookup set under "Container.Set". Each PropertyInfo id is its
 * index in the owning type's property list, inherited properties first. Referenced documents
 * (edmx:Reference) are not fetched, only their aliases kept; other annotations are skipped.
 */
public class CsdlParser {
	public CsdlParser() {
	}

	/**
	 * Parses xml into a new document; url only names the source in error messages. Malformed XML
	 * and bad metadata both raise CsdlException.
	 */
	public CsdlDocument parse(String xml, String url) {
		// Fresh state on every call, so one parser can read several documents in turn; each call
		// returns its own new document.
		document_ = new CsdlDocument();
		aliases_ = new StringMap();
		associations_ = new CsdlAssociationMap();
		typeElements_ = new ObjectMap();
		started_ = new StringSet();
		finished_ = new StringSet();
		try {
			XmlElement root = XmlDocument.parse(xml).getRootElement();
			// Only the local name is checked, so the element passes under any prefix as long as it
			// is named Edmx.
			if (root == null || !StringOperator.equal(root.getLocalName(), "Edmx")) {
				throw CsdlException.withMessage("Metadata root element is not edmx:Edmx.");
			}
			// Namespace declarations are only copied into the document; nothing later depends on
			// them.
			readNamespaces(root);
			XmlElement services = root.getElement("DataServices");
			if (services == null) {
				throw CsdlException.withMessage("Metadata has no edmx:DataServices element.");
			}
			// The version must be known before containers are read, because in v4 every container
			// counts as default.
			readVersion(root, services);
			// Builtin types go in before any schema, so enums and type definitions can resolve
			// their underlying types while declareSchema runs.
			readBuiltinTypes();
			// Aliases of referenced (not fetched) documents still qualify names, e.g. annotation terms.
			XmlElementList references = root.elementsNamed("Reference");
			for (int i = 0; i < references.length(); i++) {
				XmlElementList includes = references.get(i).elementsNamed("Include");
				for (int j = 0; j < includes.length(); j++) {
					String alias = includes.get(j).getAttribute("Alias");
					if (alias != null) {
						aliases_.set(alias, includes.get(j).getRequiredAttribute("Namespace"));
					}
				}
			}
			// Schema aliases get a pass of their own before any schema is declared, so a schema
			// may use an alias that a later schema defines.
			XmlElementList schemas = services.elementsNamed("Schema");
			int n = schemas.length();
			for (int i = 0; i < n; i++) {
				XmlElement schema = schemas.get(i);
				String alias = schema.getAttribute("Alias");
				if (alias != null) {
					aliases_.set(alias, schema.getRequiredAttribute("Namespace"));
				}
			}
			// Every type name of every schema is declared before any type is built, so properties
			// and base types may name types of later schemas.
			for (int i = 0; i < n; i++) {
				declareSchema(schemas.get(i));
			}
			// finishType returns at once for a type already built, for example a base reached
			// first through its subtype, so each structured type is built only once.
			for (int i = 0; i < n; i++) {
				XmlElementList types = schemas.get(i).getElements();
				for (int j = 0; j < types.length(); j++) {
					XmlElement type = types.get(j);
					String kind = type.getLocalName();
					if (StringOperator.equal(kind, "EntityType") || StringOperator.equal(kind, "ComplexType")) {
						finishType(structureType(qualifiedName(schemas.get(i), type)));
					}
				}
			}
			// Partners need the navigation properties of all types, so this runs only after every
			// type is built.
			findPartners();
			// Counted over all schemas: when there is exactly one container, it is the default
			// even in v2/v3 without IsDefaultEntityContainer.
			int containerCount = 0;
			for (int i = 0; i < n; i++) {
				containerCount += schemas.get(i).elementsNamed("EntityContainer").length();
				// Methods are read before any container because v4 imports look up the function or
				// action they name.
				readMethods(schemas.get(i));
			}
			for (int i = 0; i < n; i++) {
				XmlElementList list = schemas.get(i).elementsNamed("EntityContainer");
				for (int j = 0; j < list.length(); j++) {
					readContainer(schemas.get(i), list.get(j), containerCount == 1);
				}
			}
			// Bindings may name sets of containers read later.
			for (int i = 0; i < n; i++) {
				XmlElementList list = schemas.get(i).elementsNamed("EntityContainer");
				for (int j = 0; j < list.length(); j++) {
					// The container is found under the same qualified name readContainer stored it
					// by.
					readBindings(document_.getEntityContainers().get(qualifiedName(schemas.get(i), list.get(j))), list.get(j));
				}
			}
		} catch (CsdlException x) {
			// CsdlException passes through as it is, so its message is not wrapped twice.
			throw x;
		} catch (RuntimeException x) {
			// Any other runtime exception is wrapped with the source named: with url "x.xml" the
			// message reads "Cannot parse metadata from x.xml: " followed by the cause's message;
			// a null or empty url leaves out the " from" part.
			String from = (url == null || url.length() == 0) ? "" : CharBuffer.append2(" from ", url);
			throw CsdlException.withCauseAndMessage(x, CharBuffer.append4("Cannot parse metadata", from, ": ", x.getMessage()));
		}
		return document_;
	}

	private void readNamespaces(XmlElement root) {
		XmlAttributeList attributes = root.getAttributes();
		for (int i = 0; i < attributes.length(); i++) {
			XmlAttribute a = attributes.get(i);
			// The default xmlns declaration is stored under the empty prefix; xmlns:edmx is stored
			// under "edmx".
			if (StringOperator.equal(a.getName(), "xmlns")) {
				document_.getXmlNamespaces().set("", a.getValue());
			} else if (StringOperator.equal(a.getPrefix(), "xmlns")) {
				document_.getXmlNamespaces().set(a.getLocalName(), a.getValue());
			}
		}
	}

	/**
	 * v4 documents carry the version on edmx:Edmx, v2/v3 ones as DataServiceVersion on
	 * edmx:DataServices (1.0 when absent).
	 */
	private void readVersion(XmlElement root, XmlElement services) {
		String text = root.getAttribute("Version");
		// A Version of v4 or later wins; a missing or older one falls back to DataServiceVersion,
		// so a v2 document keeps its own DataServiceVersion text.
		if (text == null || DataVersion.parse(text) < DataVersion.ODATA_V4) {
			text = services.getAttribute("DataServiceVersion");
			if (text == null) {
				text = "1.0";
			}
		}
		document_.setVersionText(text);
		// The text and its parsed code are stored side by side; the later version tests compare
		// the code.
		document_.setVersionCode(DataVersion.parse(text));
	}

	private void readBuiltinTypes() {
		// EDM_NAMES and EDM_CODES are parallel arrays and must keep the same length and order:
		// entry i maps "Edm." plus EDM_NAMES[i] to DataType.forCode(EDM_CODES[i]), so Edm.Int32
		// maps to the INT type.
		for (int i = 0; i < EDM_NAMES.length; i++) {
			document_.getBuiltinTypes().set(CharBuffer.append2("Edm.", EDM_NAMES[i]), DataType.forCode(EDM_CODES[i]));
		}
		// The abstract Edm.EntityType and Edm.ComplexType names resolve to these base types, so
		// properties and parameters may be declared with them.
		document_.getBuiltinTypes().set("Edm.EntityType", EntityType.ABSTRACT_BASE());
		document_.getBuiltinTypes().set("Edm.ComplexType", ComplexType.ABSTRACT_BASE());
	}

	/**
	 * Registers every named type of the schema (structured types still empty), reads enum and
	 * type definitions fully, and keeps v2/v3 associations for the navigation properties.
	 */
	private void declareSchema(XmlElement element) {
		// The namespace keys the schema in the document, and every name the schema declares is
		// qualified with it.
		String ns = element.getRequiredAttribute("Namespace");
		DataSchema schema = new DataSchema();
		schema.setName(ns);
		schema.setAlias(element.getAttribute("Alias"));
		document_.getDataSchemas().set(ns, schema);
		XmlElementList children = element.getElements();
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			String kind = child.getLocalName();
			String name = child.getAttribute("Name");
			if (name == null) {
				// e.g. out-of-line Annotations
				continue;
			}
			// Names are always qualified with the namespace, never the alias, so every lookup by a
			// name from the XML goes through qualify first.
			String qname = CharBuffer.append3(ns, ".", name);
			if (StringOperator.equal(kind, "EntityType")) {
				EntityType type = new EntityType();
				// The subtype list starts empty; finishType fills it when it links a derived type
				// to this one.
				type.setSubtypes(new EntityTypeList());
				declareStructure(type, child, name, qname);
				type.setAbstract(isTrue(child, "Abstract"));
				type.setMedia(isTrue(child, "HasStream"));
				// Each type is stored twice: by qualified name in the document and by simple name
				// in its schema.
				document_.getEntityTypes().set(qname, type);
				schema.getEntityTypes().set(name, type);
			} else if (StringOperator.equal(kind, "ComplexType")) {
				ComplexType type = new ComplexType();
				type.setSubtypes(new ComplexTypeList());
				declareStructure(type, child, name, qname);
				type.setAbstract(isTrue(child, "Abstract"));
				document_.getComplexTypes().set(qname, type);
				schema.getComplexTypes().set(name, type);
			} else if (StringOperator.equal(kind, "EnumType")) {
				// Enums are finished at once, since they depend only on builtin types.
				EnumType type = readEnum(child, name, qname);
				document_.getEnumTypes().set(qname, type);
				schema.getEnumTypes().set(name, type);
			} else if (StringOperator.equal(kind, "TypeDefinition")) {
				SimpleType type = new SimpleType();
				type.setLocalName(name);
				type.setQualifiedName(qname);
				// The underlying type must be a basic builtin type; builtinType rejects anything
				// else with CsdlException.
				type.setDerivedFrom(builtinType(child.getRequiredAttribute("UnderlyingType")));
				type.setTypeFacets(readFacets(child));
				document_.getSimpleTypes().set(qname, type);
				schema.getSimpleTypes().set(name, type);
			} else if (StringOperator.equal(kind, "Association")) {
				// Associations stay in the parser, where navigation properties and association
				// sets look them up by qualified name.
				associations_.set(qname, readAssociation(child, name, qname));
			}
		}
	}

	private void declareStructure(StructureType type, XmlElement element, String name, String qname) {
		type.setLocalName(name);
		type.setQualifiedName(qname);
		type.setOpenType(isTrue(element, "OpenType"));
		// The XML element is kept so finishType can read the properties later, once every type
		// name exists.
		typeElements_.set(qname, element);
	}

	private EnumType readEnum(XmlElement element, String name, String qname) {
		EnumType type = new EnumType();
		type.setLocalName(name);
		type.setQualifiedName(qname);
		String underlying = element.getAttribute("UnderlyingType");
		// An enum without UnderlyingType is based on Edm.Int32.
		type.setDerivedFrom(builtinType(underlying == null ? "Edm.Int32" : underlying));
		type.setFlags(isTrue(element, "IsFlags"));
		EnumValueList list = new EnumValueList();
		EnumValueMap map = new EnumValueMap();
		// Members without a Value count on from the previous one, starting at 0.
		long next = 0;
		XmlElementList members = element.elementsNamed("Member");
		for (int i = 0; i < members.length(); i++) {
			XmlElement member = members.get(i);
			String text = member.getAttribute("Value");
			// Members A, B with Value 5, and C get 0, 5 and 6: an explicit value restarts the
			// count from there.
			long value = (text == null) ? next : SchemaFormat.parseLong(text);
			next = value + 1;
			EnumValue ev = new EnumValue(value, member.getRequiredAttribute("Name"), type);
			list.add(ev);
			map.set(ev.getName(), ev);
		}
		type.setMemberList(list);
		type.setMemberMap(map);
		return type;
	}

	/**
	 * End 1 and end 2 follow document order. refConstN holds the constraints that apply when
	 * navigating from end N, i.e. when end N is the dependent one: dependent property to principal
	 * property.
	 */
	private CsdlAssociation readAssociation(XmlElement element, String name, String qname) {
		CsdlAssociation a = new CsdlAssociation();
		a.setLocalName(name);
		a.setQualifiedName(qname);
		XmlElementList ends = element.elementsNamed("End");
		if (ends.length() != 2) {
			throw CsdlException.withMessage(CharBuffer.append2("Association must have two ends: ", qname));
		}
		for (int i = 0; i < 2; i++) {
			XmlElement end = ends.get(i);
			String multiplicity = end.getRequiredAttribute("Multiplicity");
			XmlElement onDelete = end.getElement("OnDelete");
			// An end without OnDelete gets 0.
			int action = (onDelete == null) ? 0 : onDeleteAction(onDelete);
			if (i == 0) {
				a.setEndRole1(end.getRequiredAttribute("Role"));
				a.setEndType1(end.getRequiredAttribute("Type"));
				// Multiplicity "*" marks a many end and "0..1" an optional one; "1" matches
				// neither and is a required single end.
				a.setEndMany1(StringOperator.equal(multiplicity, "*"));
				a.setEndZero1(StringOperator.equal(multiplicity, "0..1"));
				a.setOnDelete1(action);
			} else {
				a.setEndRole2(end.getRequiredAttribute("Role"));
				a.setEndType2(end.getRequiredAttribute("Type"));
				a.setEndMany2(StringOperator.equal(multiplicity, "*"));
				a.setEndZero2(StringOperator.equal(multiplicity, "0..1"));
				a.setOnDelete2(action);
			}
		}
		XmlElement constraint = element.getElement("ReferentialConstraint");
		if (constraint != null) {
			XmlElement principal = constraint.getRequiredElement("Principal");
			XmlElement dependent = constraint.getRequiredElement("Dependent");
			XmlElementList from = dependent.elementsNamed("PropertyRef");
			XmlElementList to = principal.elementsNamed("PropertyRef");
			StringMap map = new StringMap();
			// PropertyRefs pair up by position: the i-th dependent ref maps to the i-th principal
			// ref, and the loop stops at the shorter list.
			for (int i = 0; i < from.length() && i < to.length(); i++) {
				map.set(from.get(i).getRequiredAttribute("Name"), to.get(i).getRequiredAttribute("Name"));
			}
			String role = dependent.getRequiredAttribute("Role");
			// The dependent role decides which end the constraint belongs to; any role other than
			// end 1's is filed under end 2.
			if (StringOperator.equal(role, a.getEndRole1())) {
				a.setRefConst1(map);
			} else {
				a.setRefConst2(map);
			}
		}
		return a;
	}

	/**
	 * Builds the property lists of a structured type, its base type first: the subtype starts
	 * with the base's properties (the same PropertyInfo objects, so ids agree) and keys.
	 */
	private void finishType(StructureType type) {
		String qname = type.getQualifiedName();
		// A type already built returns at once, so each is built once even when it is reached both
		// directly and as a base.
		if (finished_.has(qname)) {
			return;
		}
		// Started but not finished means the base chain has come back to this type, as with A
		// based on B and B based on A.
		if (started_.has(qname)) {
			throw CsdlException.withMessage(CharBuffer.append2("Cyclic base type: ", qname));
		}
		started_.add(qname);
		// The element kept during declaration supplies the Property, NavigationProperty and Key
		// children.
		XmlElement element = (XmlElement) typeElements_.get(qname);
		PropertyInfoList keys = new PropertyInfoList();
		CustomPathList customPaths = new CustomPathList();
		type.setPropertyList(new PropertyInfoList());
		type.setPropertyMap(new PropertyInfoMap());
		type.setStructuralProperties(new PropertyInfoList());
		type.setNavigationProperties(new PropertyInfoList());
		type.setStreamProperties(new PropertyInfoList());
		type.setComplexProperties(new PropertyInfoList());
		String baseName = element.getAttribute("BaseType");
		if (baseName != null) {
			// The base name may use an alias; qualify maps it to the namespace before the lookup.
			StructureType base = structureType(qualify(baseName));
			// An entity type's base must be an entity type, and a complex type's base a complex
			// type.
			if (base.isEntity() != type.isEntity()) {
				throw CsdlException.withMessage(CharBuffer.append4("Base type ", baseName, " does not fit type ", qname));
			}
			// The base is built first, recursively, so its property list and keys are complete
			// before they are copied.
			finishType(base);
			PropertyInfoList inherited = base.getPropertyList();
			for (int i = 0; i < inherited.length(); i++) {
				// addProperty sets each inherited PropertyInfo's id to its index here, which
				// equals its index in the base because inherited properties come first and in the
				// same order: a base with Id and Name keeps ids 0 and 1, and the subtype's own
				// Extra gets 2.
				addProperty(type, inherited.get(i));
			}
			if (type.isEntity()) {
				EntityType et = (EntityType) type;
				EntityType bt = (EntityType) base;
				// Inherited keys come first, then any keys the subtype's own Key element adds.
				keys.addAll(bt.getKeyProperties());
				customPaths.addAll(bt.getCustomPaths());
				et.setSupertype(bt);
				// The subtype adds itself to its base, so the base's subtype list follows the
				// order types are built in.
				bt.getSubtypes().add(et);
			} else {
				((ComplexType) type).setSupertype((ComplexType) base);
				((ComplexType) base).getSubtypes().add((ComplexType) type);
			}
		}
		XmlElementList children = element.getElements();
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			String kind = child.getLocalName();
			if (StringOperator.equal(kind, "Property")) {
				PropertyInfo pi = readProperty(child);
				addProperty(type, pi);
				if (pi.getCustomPath() != null) {
					customPaths.add(pi.getCustomPath());
				}
			} else if (StringOperator.equal(kind, "NavigationProperty")) {
				// A Relationship attribute marks a v2/v3 navigation property bound to an
				// association; without it the v4 form is read.
				addProperty(type, child.getAttribute("Relationship") != null ? readAssociationNavigation(child) : readNavigation(child));
			}
		}
		if (type.isEntity()) {
			// Key names are looked up in the full property map, inherited properties included.
			XmlElement key = element.getElement("Key");
			if (key != null) {
				XmlElementList refs = key.elementsNamed("PropertyRef");
				for (int i = 0; i < refs.length(); i++) {
					String name = refs.get(i).getRequiredAttribute("Name");
					PropertyInfo pi = type.getPropertyMap().get(name);
					if (pi == null) {
						throw CsdlException.withMessage(CharBuffer.append4("Key property ", name, " not found in ", qname));
					}
					// This marks the shared PropertyInfo object, so the mark is seen through the
					// base and every subtype that holds it.
					pi.setKey(true);
					keys.add(pi);
				}
			}
			((EntityType) type).setKeyProperties(keys);
			((EntityType) type).setCustomPaths(customPaths);
		}
		finished_.add(qname);
	}

	private void addProperty(StructureType type, PropertyInfo pi) {
		PropertyInfoList list = type.getPropertyList();
		// The id is the position in the property list, so the first property gets 0.
		pi.setId(list.length());
		list.add(pi);
		type.getPropertyMap().set(pi.getName(), pi);
		// Stream is tested before navigation; everything else is structural, and a structural
		// property of complex or complex-collection type is also listed as complex.
		if (pi.isStream()) {
			type.getStreamProperties().add(pi);
		} else if (pi.isNavigation()) {
			type.getNavigationProperties().add(pi);
		} else {
			type.getStructuralProperties().add(pi);
			if (pi.getType().isComplex() || pi.getType().isComplexList()) {
				type.getComplexProperties().add(pi);
			}
		}
	}

	/**
	 * A property typed by a type definition gets the underlying type (values carry basic types),
	 * with the definition's facets where the property has none of its own.
	 */
	private PropertyInfo readProperty(XmlElement element) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(element.getRequiredAttribute("Name"));
		DataType type = resolveType(element.getRequiredAttribute("Type"));
		TypeFacets facets = readFacets(element);
		// Enum types are excluded by the isEnum test and keep their own type; a type definition is
		// replaced by the builtin type it derives from.
		if (type instanceof SimpleType && !type.isEnum()) {
			if (facets == null) {
				// Facets on the property itself win, and only a property with none at all takes
				// the definition's facets, so the two sets are never merged.
				facets = ((SimpleType) type).getTypeFacets();
			}
			type = ((SimpleType) type).getDerivedFrom();
		}
		// Both a single entity type and a collection of one are refused here; they belong in
		// navigation properties.
		if (type.isEntity() || type.isEntityList()) {
			throw CsdlException.withMessage(CharBuffer.append2("Structural property has entity type: ", pi.getName()));
		}
		pi.setType(type);
		pi.setTypeFacets(facets);
		pi.setOptimistic(StringOperator.equal(element.getAttribute("ConcurrencyMode"), "Fixed"));
		// Read-only: v2 updatable="false" (annotation attribute), v4 Core.Computed.
		if (StringOperator.equal(element.getAttribute("updatable"), "false") || isComputed(element)) {
			pi.setReadOnly(true);
		}
		// CustomPath.fromTarget may give null, in which case the property gets no custom path;
		// FC_KeepInContent counts as true unless it is exactly "false".
		String target = element.getAttribute("FC_TargetPath");
		CustomPath path = (target == null) ? null : CustomPath.fromTarget(target);
		if (path != null) {
			path.setKeepInContent(!StringOperator.equal(element.getAttribute("FC_KeepInContent"), "false"));
			path.setMyProperty(pi);
			pi.setCustomPath(path);
		}
		return pi;
	}

	private boolean isComputed(XmlElement element) {
		XmlElementList annotations = element.elementsNamed("Annotation");
		for (int i = 0; i < annotations.length(); i++) {
			XmlElement a = annotations.get(i);
			// A missing Term becomes empty text so qualify has a string; an alias in a term such
			// as Core.Computed is replaced by its namespace, including aliases registered from
			// edmx:Reference.
			String term = qualify(a.getAttribute("Term") == null ? "" : a.getAttribute("Term"));
			// The annotation counts unless its Bool attribute is exactly "false", so an annotation
			// without Bool means true.
			if (StringOperator.equal(term, "Org.OData.Core.V1.Computed") && !StringOperator.equal(a.getAttribute("Bool"), "false")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * v4 navigation property: Type names the entity type or a collection of it.
	 */
	private PropertyInfo readNavigation(XmlElement element) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(element.getRequiredAttribute("Name"));
		DataType type = resolveType(element.getRequiredAttribute("Type"));
		if (!type.isEntity() && !type.isEntityList()) {
			throw CsdlException.withMessage(CharBuffer.append2("Navigation property has no entity type: ", pi.getName()));
		}
		pi.setType(type);
		// Only an explicit Nullable="false" changes nullability; otherwise the PropertyInfo keeps
		// its default.
		if (StringOperator.equal(element.getAttribute("Nullable"), "false")) {
			pi.setNullable(false);
		}
		// v4 names the partner here directly; v2/v3 partners are filled in later by findPartners.
		pi.setPartnerPath(element.getAttribute("Partner"));
		pi.setContainsTarget(isTrue(element, "ContainsTarget"));
		XmlElementList constraints = element.elementsNamed("ReferentialConstraint");
		if (constraints.length() != 0) {
			StringMap map = new StringMap();
			// Each constraint maps a property of this type to the property it references on the
			// target.
			for (int i = 0; i < constraints.length(); i++) {
				map.set(constraints.get(i).getRequiredAttribute("Property"), constraints.get(i).getRequiredAttribute("ReferencedProperty"));
			}
			pi.setReferentialConstraints(map);
		}
		XmlElement onDelete = element.getElement("OnDelete");
		if (onDelete != null) {
			pi.setOnDeleteAction(onDeleteAction(onDelete));
		}
		return pi;
	}

	/**
	 * v2/v3 navigation property: the association end named by ToRole gives the target type and
	 * multiplicity, the FromRole end its delete action and constraints.
	 */
	private PropertyInfo readAssociationNavigation(XmlElement element) {
		CsdlNavigation nav = new CsdlNavigation();
		nav.setName(element.getRequiredAttribute("Name"));
		nav.setRelName(qualify(element.getRequiredAttribute("Relationship")));
		nav.setFromRole(element.getRequiredAttribute("FromRole"));
		nav.setToRole(element.getRequiredAttribute("ToRole"));
		// Associations of all schemas were declared before any type was built, so this lookup also
		// sees those of later schemas.
		CsdlAssociation a = associations_.get(nav.getRelName());
		if (a == null) {
			throw CsdlException.withMessage(CharBuffer.append2("Unknown association: ", nav.getRelName()));
		}
		// ToRole picks the target end and must name one of the association's two ends.
		boolean to1 = StringOperator.equal(nav.getToRole(), a.getEndRole1());
		if (!to1 && !StringOperator.equal(nav.getToRole(), a.getEndRole2())) {
			throw CsdlException.withMessage(CharBuffer.append4("Unknown role ", nav.getToRole(), " in association ", a.getQualifiedName()));
		}
		EntityType target = entityType(to1 ? a.getEndType1() : a.getEndType2());
		boolean many = to1 ? a.getEndMany1() : a.getEndMany2();
		// A "*" end gives a list of the target entity type; any other end gives the entity type
		// itself.
		nav.setType(many ? DataType.listOf(target) : target);
		// Only a single end with multiplicity 1 makes the property non-nullable; "0..1" and "*"
		// leave the default.
		if (!many && !(to1 ? a.getEndZero1() : a.getEndZero2())) {
			nav.setNullable(false);
		}
		// Delete action and constraints come from the other end, the FromRole end: navigating to
		// end 1 takes end 2's values, and the reverse.
		nav.setOnDeleteAction(to1 ? a.getOnDelete2() : a.getOnDelete1());
		nav.setReferentialConstraints(to1 ? a.getRefConst2() : a.getRefConst1());
		return nav;
	}

	/**
	 * v2/v3 navigation properties name their partner only through the association: the partner
	 * is the target type's navigation property over the same association with the roles swapped.
	 */
	private void findPartners() {
		// Runs only once every type is built, so each target's navigation properties already
		// exist.
		EntityTypeList types = document_.getEntityTypes().values();
		for (int i = 0; i < types.length(); i++) {
			PropertyInfoList navs = types.get(i).getNavigationProperties();
			for (int j = 0; j < navs.length(); j++) {
				if (!(navs.get(j) instanceof CsdlNavigation)) {
					continue;
				}
				CsdlNavigation nav = (CsdlNavigation) navs.get(j);
				// A collection navigation is unwrapped to its item type to reach the target entity
				// type.
				DataType target = nav.getType().isList() ? nav.getType().getItemType() : nav.getType();
				PropertyInfoList others = ((EntityType) target).getNavigationProperties();
				for (int k = 0; k < others.length(); k++) {
					if (others.get(k) instanceof CsdlNavigation) {
						CsdlNavigation other = (CsdlNavigation) others.get(k);
						// other != nav keeps a property from becoming its own partner when its
						// FromRole equals its ToRole; when several match, the last one found is
						// kept.
						if (other != nav && StringOperator.equal(other.getRelName(), nav.getRelName())
								&& StringOperator.equal(other.getFromRole(), nav.getToRole())
								&& StringOperator.equal(other.getToRole(), nav.getFromRole())) {
							nav.setPartnerPath(other.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * v4 functions and actions declared in a schema, keyed by qualified name in the document.
	 */
	private void readMethods(XmlElement schemaElement) {
		// declareSchema registered the schema under this same namespace.
		DataSchema schema = document_.getDataSchema(schemaElement.getRequiredAttribute("Namespace"));
		XmlElementList children = schemaElement.getElements();
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			// Anything that is neither Function nor Action is skipped; imports are read later with
			// their containers.
			boolean function = StringOperator.equal(child.getLocalName(), "Function");
			if (!function && !StringOperator.equal(child.getLocalName(), "Action")) {
				continue;
			}
			DataMethod method = new DataMethod();
			method.setLocalName(child.getRequiredAttribute("Name"));
			method.setQualifiedName(qualifiedName(schemaElement, child));
			method.setFunction(function);
			method.setAction(!function);
			method.setBound(isTrue(child, "IsBound"));
			method.setComposable(isTrue(child, "IsComposable"));
			method.setParameters(readParameters(child));
			XmlElement returnType = child.getElement("ReturnType");
			if (returnType != null) {
				method.setReturnType(resolveType(returnType.getRequiredAttribute("Type")));
				method.setTypeFacets(readFacets(returnType));
			}
			// Stored by qualified name in the document, where readImport finds it, and by simple
			// name in the schema.
			document_.getDataMethods().set(method.getQualifiedName(), method);
			schema.getDataMethods().set(method.getLocalName(), method);
		}
	}

	private void readContainer(XmlElement schemaElement, XmlElement element, boolean only) {
		String ns = schemaElement.getRequiredAttribute("Namespace");
		DataSchema schema = document_.getDataSchema(ns);
		EntityContainer container = new EntityContainer();
		String name = element.getRequiredAttribute("Name");
		container.setLocalName(name);
		container.setQualifiedName(qualifiedName(schemaElement, element));
		container.setParentSchema(schema);
		// A default container's sets are keyed in the document by their simple name, and other
		// containers' sets by "Container.Set".
		container.setDefault(only || document_.getVersionCode() >= DataVersion.ODATA_V4
				|| isTrue(element, "IsDefaultEntityContainer"));
		document_.getEntityContainers().set(container.getQualifiedName(), container);
		schema.getEntityContainers().set(name, container);
		XmlElementList children = element.getElements();
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			String kind = child.getLocalName();
			boolean singleton = StringOperator.equal(kind, "Singleton");
			if (singleton || StringOperator.equal(kind, "EntitySet")) {
				EntitySet set = new EntitySet();
				set.setLocalName(child.getRequiredAttribute("Name"));
				// A qualified set name uses the container's simple name, not the namespace: set
				// People in container C becomes "C.People".
				set.setQualifiedName(CharBuffer.append3(name, ".", set.getLocalName()));
				set.setSingleton(singleton);
				// A singleton names its type in Type, an entity set in EntityType.
				set.setEntityType(entityType(child.getRequiredAttribute(singleton ? "Type" : "EntityType")));
				container.getEntitySets().set(set.getLocalName(), set);
				schema.getEntitySets().set(set.getLocalName(), set);
				document_.getEntitySets().set(container.isDefault() ? set.getLocalName() : set.getQualifiedName(), set);
				document_.getLookupSets().set(set.getQualifiedName(), set);
			}
		}
		// Imports get a second pass over the children, after every set of this container exists,
		// so an import's EntitySet may name a set declared after it.
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			String kind = child.getLocalName();
			if (StringOperator.equal(kind, "FunctionImport") || StringOperator.equal(kind, "ActionImport")) {
				DataMethod method = readImport(container, ns, child);
				container.getDataMethods().set(method.getLocalName(), method);
				schema.getDataMethods().set(method.getLocalName(), method);
				// In the document the import is keyed by getName(), while container and schema key
				// it by its local name.
				document_.getDataMethods().set(method.getName(), method);
			}
		}
	}

	/**
	 * v2/v3 function imports carry their own signature; v4 imports take it from the function or
	 * action they name.
	 */
	private DataMethod readImport(EntityContainer container, String ns, XmlElement element) {
		DataMethod method = new DataMethod();
		String name = element.getRequiredAttribute("Name");
		method.setLocalName(name);
		method.setImported(true);
		method.setImportedName(name);
		// Function is used over Action when both attributes are present.
		String target = element.getAttribute("Function");
		if (target == null) {
			target = element.getAttribute("Action");
		}
		if (target != null) {
			// The named function or action is found by qualified name among the methods
			// readMethods already stored, which is why methods are read before containers.
			DataMethod declared = document_.getDataMethods().get(qualify(target));
			if (declared == null) {
				throw CsdlException.withMessage(CharBuffer.append2("Unknown function or action: ", target));
			}
			method.setQualifiedName(declared.getQualifiedName());
			method.setFunction(declared.isFunction());
			method.setAction(declared.isAction());
			method.setComposable(declared.isComposable());
			// The import holds the declared method's parameter list and type objects themselves,
			// not copies.
			method.setParameters(declared.getParameters());
			method.setReturnType(declared.getReturnType());
			method.setTypeFacets(declared.getTypeFacets());
		} else {
			method.setQualifiedName(CharBuffer.append3(ns, ".", name));
			String httpMethod = element.getAttribute("HttpMethod");
			String sideEffecting = element.getAttribute("IsSideEffecting");
			// With no Function or Action target this is a v2/v3 import: HttpMethod GET makes a
			// function and any other HttpMethod an action; with no HttpMethod, only
			// IsSideEffecting="false" makes a function.
			boolean function = (httpMethod != null) ? StringOperator.equal(httpMethod, "GET")
					: StringOperator.equal(sideEffecting, "false");
			method.setHttpMethod(httpMethod);
			method.setFunction(function);
			method.setAction(!function);
			method.setComposable(isTrue(element, "IsComposable"));
			method.setParameters(readParameters(element));
			String returnType = element.getAttribute("ReturnType");
			if (returnType != null) {
				method.setReturnType(resolveType(returnType));
			}
		}
		String setName = element.getAttribute("EntitySet");
		if (setName != null) {
			// The EntitySet name is looked up only in the import's own container.
			EntitySet set = container.getEntitySets().get(setName);
			if (set == null) {
				throw CsdlException.withMessage(CharBuffer.append2("Unknown entity set: ", setName));
			}
			method.setEntitySet(set);
		}
		return method;
	}

	private ParameterList readParameters(XmlElement element) {
		ParameterList list = new ParameterList();
		XmlElementList children = element.elementsNamed("Parameter");
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			Parameter p = new Parameter();
			p.setName(child.getRequiredAttribute("Name"));
			p.setType(resolveType(child.getRequiredAttribute("Type")));
			p.setTypeFacets(readFacets(child));
			String mode = child.getAttribute("Mode");
			// Out and InOut are recognised; any other Mode, or none, means input.
			p.setMode(StringOperator.equal(mode, "Out") ? Parameter.MODE_OUT
					: StringOperator.equal(mode, "InOut") ? Parameter.MODE_IN_OUT : Parameter.MODE_IN);
			list.add(p);
		}
		return list;
	}

	/**
	 * Fills each entity set's path bindings: from AssociationSet ends (v2/v3) or
	 * NavigationPropertyBinding (v4), keyed by navigation property name.
	 */
	private void readBindings(EntityContainer container, XmlElement element) {
		XmlElementList children = element.getElements();
		for (int i = 0; i < children.length(); i++) {
			XmlElement child = children.get(i);
			String kind = child.getLocalName();
			if (StringOperator.equal(kind, "AssociationSet")) {
				// The association is found by qualified name with any alias replaced.
				String assocName = qualify(child.getRequiredAttribute("Association"));
				CsdlAssociation a = associations_.get(assocName);
				if (a == null) {
					throw CsdlException.withMessage(CharBuffer.append2("Unknown association: ", assocName));
				}
				XmlElementList ends = child.elementsNamed("End");
				if (ends.length() != 2) {
					throw CsdlException.withMessage(CharBuffer.append2("Association set must have two ends: ", child.getAttribute("Name")));
				}
				EntitySet set1 = containerSet(container, ends.get(0).getRequiredAttribute("EntitySet"));
				EntitySet set2 = containerSet(container, ends.get(1).getRequiredAttribute("EntitySet"));
				// An End without Role takes the role of the association end in the same position.
				String role1 = ends.get(0).getAttribute("Role");
				String role2 = ends.get(1).getAttribute("Role");
				// Binds in both directions: navigations from set1's type over role1 lead to set2,
				// and those from set2's type over role2 lead to set1.
				bindAssociation(set1.getEntityType(), set1, assocName, role1 == null ? a.getEndRole1() : role1, set2);
				bindAssociation(set2.getEntityType(), set2, assocName, role2 == null ? a.getEndRole2() : role2, set1);
			} else if (StringOperator.equal(kind, "EntitySet") || StringOperator.equal(kind, "Singleton")) {
				EntitySet set = containerSet(container, child.getRequiredAttribute("Name"));
				XmlElementList bindings = child.elementsNamed("NavigationPropertyBinding");
				for (int j = 0; j < bindings.length(); j++) {
					String path = bindings.get(j).getRequiredAttribute("Path");
					int slash = StringFunction.lastIndexOf(path, "/");
					// Only the last path segment keys the binding: "Details/Customer" binds under
					// Customer.
					String navName = (slash == -1) ? path : StringFunction.substring(path, slash + 1);
					set.getPathBindings().set(navName, bindingTarget(container, bindings.get(j).getRequiredAttribute("Target")));
				}
			}
		}
	}

	private void bindAssociation(EntityType type, EntitySet set, String assocName, String fromRole, EntitySet target) {
		PropertyInfoList navs = type.getNavigationProperties();
		for (int i = 0; i < navs.length(); i++) {
			if (navs.get(i) instanceof CsdlNavigation) {
				CsdlNavigation nav = (CsdlNavigation) navs.get(i);
				// Every navigation property of this type over the given association and FromRole
				// is bound to the target set under its own name.
				if (StringOperator.equal(nav.getRelName(), assocName) && StringOperator.equal(nav.getFromRole(), fromRole)) {
					set.getPathBindings().set(nav.getName(), target);
				}
			}
		}
		// Navigation properties of derived types are reached through the base type's set.
		EntityTypeList subtypes = type.getSubtypes();
		for (int i = 0; i < subtypes.length(); i++) {
			// Recursion covers the whole subtype tree below the set's entity type.
			bindAssociation(subtypes.get(i), set, assocName, fromRole, target);
		}
	}

	/**
	 * Target is a set of the same container, or "Container/Set" with a (qualified) container name.
	 */
	private EntitySet bindingTarget(EntityContainer container, String target) {
		// "People" is a set of the same container, "NS.C/People" switches to container NS.C, and
		// anything after the set name, as in "People/Nav", is dropped.
		int slash = StringFunction.indexOf(target, "/");
		if (slash != -1) {
			String head = qualify(StringFunction.substring(target, 0, slash));
			EntityContainer other = document_.getEntityContainers().get(head);
			if (other != null) {
				container = other;
				target = StringFunction.substring(target, slash + 1);
				slash = StringFunction.indexOf(target, "/");
			}
			// When the part before the slash names no container, that part is taken as the set
			// name in the current container.
			if (slash != -1) {
				target = StringFunction.substring(target, 0, slash);
			}
		}
		return containerSet(container, target);
	}

	private EntitySet containerSet(EntityContainer container, String name) {
		EntitySet set = container.getEntitySets().get(name);
		if (set == null) {
			throw CsdlException.withMessage(CharBuffer.append4("Unknown entity set ", name, " in container ", container.getQualifiedName()));
		}
		return set;
	}

	/**
	 * Nullable, MaxLength ("max"), Precision, Scale ("variable", "floating"), FixedLength, Unicode,
	 * SRID ("variable"); null when the element has none of them.
	 */
	private TypeFacets readFacets(XmlElement element) {
		TypeFacets facets = new TypeFacets();
		boolean any = false;
		String text;
		// Each facet is set only when its attribute is present, so an absent attribute leaves that
		// facet unset rather than filled with a default.
		if ((text = element.getAttribute("Nullable")) != null) {
			facets.setNullable(NullableBoolean.withValue(SchemaFormat.parseBoolean(text)));
			any = true;
		}
		if ((text = element.getAttribute("MaxLength")) != null) {
			// "max" matches in any case and maps to TypeFacets.MAXIMUM_LENGTH; any other text must
			// parse as an int.
			facets.setMaxLength(NullableInt.withValue(StringOperator.equal(StringFunction.toLowerCase(text), "max")
					? TypeFacets.MAXIMUM_LENGTH : SchemaFormat.parseInt(text)));
			any = true;
		}
		if ((text = element.getAttribute("Precision")) != null) {
			facets.setPrecision(NullableInt.withValue(SchemaFormat.parseInt(text)));
			any = true;
		}
		if ((text = element.getAttribute("Scale")) != null) {
			String lower = StringFunction.toLowerCase(text);
			// Besides a number, Scale accepts "variable" and "floating" in any case.
			facets.setScale(NullableInt.withValue(StringOperator.equal(lower, "variable") ? TypeFacets.VARIABLE_SCALE
					: StringOperator.equal(lower, "floating") ? TypeFacets.FLOATING_SCALE : SchemaFormat.parseInt(text)));
			any = true;
		}
		if ((text = element.getAttribute("FixedLength")) != null) {
			facets.setFixedLength(NullableBoolean.withValue(SchemaFormat.parseBoolean(text)));
			any = true;
		}
		if ((text = element.getAttribute("Unicode")) != null) {
			facets.setUnicode(NullableBoolean.withValue(SchemaFormat.parseBoolean(text)));
			any = true;
		}
		if ((text = element.getAttribute("SRID")) != null) {
			facets.setSrid(NullableInt.withValue(StringOperator.equal(StringFunction.toLowerCase(text), "variable")
					? TypeFacets.VARIABLE_SRID : SchemaFormat.parseInt(text)));
			any = true;
		}
		// Returning null lets readProperty tell a property without facets from one with facets,
		// and fall back to a type definition's facets only in the first case.
		return any ? facets : null;
	}

	private int onDeleteAction(XmlElement element) {
		// Action names are matched with case; any value other than the four known ones raises
		// CsdlException.
		String action = element.getRequiredAttribute("Action");
		if (StringOperator.equal(action, "Cascade")) {
			return PropertyInfo.ON_DELETE_CASCADE;
		} else if (StringOperator.equal(action, "None")) {
			return PropertyInfo.ON_DELETE_NONE;
		} else if (StringOperator.equal(action, "SetDefault")) {
			return PropertyInfo.ON_DELETE_SET_DEFAULT;
		} else if (StringOperator.equal(action, "SetNull")) {
			return PropertyInfo.ON_DELETE_SET_NULL;
		}
		throw CsdlException.withMessage(CharBuffer.append2("Unknown OnDelete action: ", action));
	}

	/**
	 * "Collection(T)" gives a list of T; other names are looked up among the Edm types, then the
	 * schema types (aliases replaced). An unknown name raises CsdlException.
	 */
	private DataType resolveType(String name) {
		// Collection(...) is unwrapped recursively: Collection(NS.Item) resolves NS.Item and wraps
		// it in a list; "Collection(" is 11 characters, hence the start offset.
		if (StringFunction.startsWith(name, "Collection(") && StringFunction.endsWith(name, ")")) {
			return DataType.listOf(resolveType(StringFunction.substring(name, 11, name.length() - 1)));
		}
		// Builtin names are matched as written, without qualify; schema types are then searched as
		// entity, complex, enum and simple type, and the first match wins.
		DataType type = document_.getBuiltinTypes().get(name);
		if (type == null) {
			String qname = qualify(name);
			type = document_.getEntityTypes().get(qname);
			if (type == null) {
				type = document_.getComplexTypes().get(qname);
			}
			if (type == null) {
				type = document_.getEnumTypes().get(qname);
			}
			if (type == null) {
				type = document_.getSimpleTypes().get(qname);
			}
			if (type == null) {
				throw CsdlException.withMessage(CharBuffer.append2("Unknown type: ", name));
			}
		}
		return type;
	}

	private DataType builtinType(String name) {
		DataType type = document_.getBuiltinTypes().get(name);
		// Only basic types pass, so Edm.EntityType and Edm.ComplexType, though in the builtin map,
		// are rejected.
		if (type == null || !type.isBasic()) {
			throw CsdlException.withMessage(CharBuffer.append2("Unknown primitive type: ", name));
		}
		return type;
	}

	private EntityType entityType(String name) {
		EntityType type = document_.getEntityTypes().get(qualify(name));
		if (type == null) {
			throw CsdlException.withMessage(CharBuffer.append2("Unknown entity type: ", name));
		}
		return type;
	}

	private StructureType structureType(String qname) {
		// Expects a name that is already qualified; callers run qualify first wherever an alias
		// can occur.
		StructureType type = document_.getEntityTypes().get(qname);
		if (type == null) {
			type = document_.getComplexTypes().get(qname);
		}
		if (type == null) {
			throw CsdlException.withMessage(CharBuffer.append2("Unknown structured type: ", qname));
		}
		return type;
	}

	/**
	 * Replaces a schema alias in a qualified name by the schema's namespace.
	 */
	private String qualify(String name) {
		// The split is at the last dot, since namespaces contain dots: with alias self for
		// My.Service, "self.Order" becomes "My.Service.Order"; a name with no dot, a leading dot
		// or an unknown prefix comes back unchanged.
		int dot = StringFunction.lastIndexOf(name, ".");
		if (dot > 0) {
			String ns = aliases_.get(StringFunction.substring(name, 0, dot));
			if (ns != null) {
				return CharBuffer.append3(ns, ".", StringFunction.substring(name, dot + 1));
			}
		}
		return name;
	}

	private static String qualifiedName(XmlElement schema, XmlElement element) {
		// Always uses the namespace, never the alias, to match the keys declareSchema stores.
		return CharBuffer.append3(schema.getRequiredAttribute("Namespace"), ".", element.getRequiredAttribute("Name"));
	}

	private static boolean isTrue(XmlElement element, String name) {
		// Only the exact text "true" counts; "True", "1" or a missing attribute give false.
		return StringOperator.equal(element.getAttribute(name), "true");
	}

	/**
	 * Edm primitive names (without "Edm.") and their type codes; "Time" is the v2/v3 duration.
	 */
	private static final String[] EDM_NAMES = { "String", "Binary", "Boolean", "Byte", "SByte", "Int16", "Int32",
			"Int64", "Decimal", "Single", "Double", "Guid", "DateTime", "DateTimeOffset", "Date", "TimeOfDay", "Time",
			"Duration", "Stream", "PrimitiveType", "Geography", "GeographyPoint", "GeographyLineString",
			"GeographyPolygon", "GeographyMultiPoint", "GeographyMultiLineString", "GeographyMultiPolygon",
			"GeographyCollection", "Geometry", "GeometryPoint", "GeometryLineString", "GeometryPolygon",
			"GeometryMultiPoint", "GeometryMultiLineString", "GeometryMultiPolygon", "GeometryCollection" };
	/**
	 * Same order as EDM_NAMES; Time and Duration share one code, and Byte maps to the unsigned
	 * byte while SByte maps to BYTE.
	 */
	private static final int[] EDM_CODES = { DataType.STRING, DataType.BINARY, DataType.BOOLEAN,
			DataType.UNSIGNED_BYTE, DataType.BYTE, DataType.SHORT, DataType.INT, DataType.LONG, DataType.DECIMAL,
			DataType.FLOAT, DataType.DOUBLE, DataType.GUID_VALUE, DataType.LOCAL_DATE_TIME, DataType.GLOBAL_DATE_TIME,
			DataType.LOCAL_DATE, DataType.LOCAL_TIME, DataType.DAY_TIME_DURATION, DataType.DAY_TIME_DURATION,
			DataType.BYTE_STREAM, DataType.EDM_PRIMITIVE, DataType.GEOGRAPHY_VALUE, DataType.GEOGRAPHY_POINT,
			DataType.GEOGRAPHY_LINE_STRING, DataType.GEOGRAPHY_POLYGON, DataType.GEOGRAPHY_MULTI_POINT,
			DataType.GEOGRAPHY_MULTI_LINE_STRING, DataType.GEOGRAPHY_MULTI_POLYGON, DataType.GEOGRAPHY_COLLECTION,
			DataType.GEOMETRY_VALUE, DataType.GEOMETRY_POINT, DataType.GEOMETRY_LINE_STRING, DataType.GEOMETRY_POLYGON,
			DataType.GEOMETRY_MULTI_POINT, DataType.GEOMETRY_MULTI_LINE_STRING, DataType.GEOMETRY_MULTI_POLYGON,
			DataType.GEOMETRY_COLLECTION };

	/**
	 * The document being built; every pass stores into it, and parse returns it.
	 */
	private CsdlDocument document_;
	/**
	 * Alias to namespace, from schema Alias attributes and from the Include elements of
	 * references.
	 */
	private StringMap aliases_;
	/**
	 * v2/v3 associations by qualified name; they serve only while parsing and are not part of the
	 * result.
	 */
	private CsdlAssociationMap associations_;
	/**
	 * Qualified name of each entity and complex type to its XML element, for finishType.
	 */
	private ObjectMap typeElements_;
	/**
	 * Types finishType has begun; together with finished_ it detects base-type cycles.
	 */
	private StringSet started_;
	/**
	 * Types whose property lists are complete; finishType skips them.
	 */
	private StringSet finished_;
}
