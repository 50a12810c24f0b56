/*
 * Holds a parsed schema model as a set of name-keyed maps: schemas, data methods, builtin, simple,
 * enum, complex and entity types, entity sets, annotation terms, entity containers, XML namespaces
 * and lookup sets. It also holds a version number and its text. The plain getters return the live
 * maps, so callers fill and read them in place. The single-name lookups read the matching map and
 * throw a CsdlException naming the missing key instead of returning null.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.AnnotationTermMap;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexTypeMap;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataMethodMap;
import com.sap.xscript.data.DataSchema;
import com.sap.xscript.data.DataSchemaMap;
import com.sap.xscript.data.DataTypeMap;
import com.sap.xscript.data.EntityContainerMap;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntitySetMap;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityTypeMap;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.EnumTypeMap;
import com.sap.xscript.data.SimpleType;
import com.sap.xscript.data.SimpleTypeMap;
import com.sap.xscript.data.StringMap;

public class CsdlDocument {
	public AnnotationTermMap getAnnotationTerms() {
		return annotationTerms_;
	}
	public DataTypeMap getBuiltinTypes() {
		return builtinTypes_;
	}
	/**
	 * The error message is the prefix followed by the name, so a missing name "A" gives "complex
	 * type not found: A".
	 */
	public ComplexType getComplexType(String name) {
		ComplexType ct = this.getComplexTypes().get(name);
		if (ct == null) {
			throw CsdlException.withMessage(CharBuffer.append2("complex type not found: ", name));
		}
		return ct;
	}
	public ComplexTypeMap getComplexTypes() {
		return complexTypes_;
	}
	public DataMethod getDataMethod(String name) {
		DataMethod dm = this.getDataMethods().get(name);
		if (dm == null) {
			throw CsdlException.withMessage(CharBuffer.append2("data method not found: ", name));
		}
		return dm;
	}
	public DataMethodMap getDataMethods() {
		return dataMethods_;
	}
	public DataSchema getDataSchema(String name) {
		DataSchema ds = this.getDataSchemas().get(name);
		if (ds == null) {
			throw CsdlException.withMessage(CharBuffer.append2("data schema not found: ", name));
		}
		return ds;
	}
	public DataSchemaMap getDataSchemas() {
		return dataSchemas_;
	}
	public EntityContainerMap getEntityContainers() {
		return entityContainers_;
	}
	/**
	 * Searches entitySets_ first and falls back to lookupSets_ only when no entry is found there.
	 * A name present in both maps therefore resolves to the entitySets_ entry.
	 */
	public EntitySet getEntitySet(String name) {
		EntitySet es = this.getEntitySets().get(name);
		if (es == null) {
			es = this.getLookupSets().get(name);
		}
		if (es == null) {
			throw CsdlException.withMessage(CharBuffer.append2("entity set not found: ", name));
		}
		return es;
	}
	public EntitySetMap getEntitySets() {
		return entitySets_;
	}
	public EntityType getEntityType(String name) {
		EntityType et = this.getEntityTypes().get(name);
		if (et == null) {
			throw CsdlException.withMessage(CharBuffer.append2("entity type not found: ", name));
		}
		return et;
	}
	public EntityTypeMap getEntityTypes() {
		return entityTypes_;
	}
	public EnumType getEnumType(String name) {
		EnumType nt = this.getEnumTypes().get(name);
		if (nt == null) {
			throw CsdlException.withMessage(CharBuffer.append2("enum type not found: ", name));
		}
		return nt;
	}
	public EnumTypeMap getEnumTypes() {
		return enumTypes_;
	}
	public EntitySetMap getLookupSets() {
		return lookupSets_;
	}
	public SimpleType getSimpleType(String name) {
		SimpleType st = this.getSimpleTypes().get(name);
		if (st == null) {
			throw CsdlException.withMessage(CharBuffer.append2("simple type not found: ", name));
		}
		return st;
	}
	public SimpleTypeMap getSimpleTypes() {
		return simpleTypes_;
	}
	/**
	 * Unset, the version code is 0 and the version text is null.
	 */
	public int getVersionCode() {
		return versionCode_;
	}
	public String getVersionText() {
		return versionText_;
	}
	/**
	 * Returns the live map, so additions through it change this document.
	 */
	public StringMap getXmlNamespaces() {
		return xmlNamespaces_;
	}
	public void setVersionCode(int value) {
		versionCode_ = value;
	}
	public void setVersionText(String value) {
		versionText_ = value;
	}
	 protected int versionCode_;
	 protected String versionText_;
	 /**
	  * Each map is created when the document is constructed, so a fresh document has empty,
	  * non-null maps.
	  */
	 protected DataSchemaMap dataSchemas_ = new DataSchemaMap();
	 protected DataMethodMap dataMethods_ = new DataMethodMap();
	 protected DataTypeMap builtinTypes_ = new DataTypeMap();
	 protected SimpleTypeMap simpleTypes_ = new SimpleTypeMap();
	 protected EnumTypeMap enumTypes_ = new EnumTypeMap();
	 protected ComplexTypeMap complexTypes_ = new ComplexTypeMap();
	 protected EntityTypeMap entityTypes_ = new EntityTypeMap();
	 protected EntitySetMap entitySets_ = new EntitySetMap();
	 protected AnnotationTermMap annotationTerms_ = new AnnotationTermMap();
	 protected EntityContainerMap entityContainers_ = new EntityContainerMap();
	 protected StringMap xmlNamespaces_ = new StringMap();
	 protected EntitySetMap lookupSets_ = new EntitySetMap();
}
