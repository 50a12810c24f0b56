package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;

import java.io.Serializable;

/**
 * Metadata of one application setting property. Setters are package-private, so only classes in
 * this package (such as the parser) fill in name, type and flags.
 */
public class AppSettingsMetaProperty implements Serializable {

	private static final long serialVersionUID = -2166794445053357946L;

	/**
	 * Type of property, primitive or complex that is a collection of complex
	 */
	public enum PropertyType {
		Binary, String, Boolean, Byte, Int8, Int16, Int32, Int64, Complex
	}

	/**
	 * Property collection kind
	 */
	public enum CollectionKind {
		None, Collection
	}

	private String name = null;

	private String typeName = null;

	/**
	 * Left null until setCollectionKind is called; the parser never sets it.
	 */
	private CollectionKind collectionKind;

	private boolean nullable = false;

	private boolean readOnly = false;

	/**
	 * @return the collectionKind. If the collection kind is set to Collection, then this property represents a collection of the type specified by getType()
	 */
	public CollectionKind getCollectionKind() {
		return collectionKind;
	}

	/**
	 * @return the nullable
	 */
	public boolean isNullable() {
		return nullable;
	}

	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return the name of the property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type of this metadata property
	 */
	public PropertyType getType() {
		// Matches the EDM type name without regard to case. Any name not listed here
		// maps to Complex. A null typeName throws NullPointerException.
		return typeName.equalsIgnoreCase("Edm.String") ? PropertyType.String
				: typeName.equalsIgnoreCase("Edm.Binary") ? PropertyType.Binary
				: typeName.equalsIgnoreCase("Edm.Int64") ? PropertyType.Int64
				: typeName.equalsIgnoreCase("Edm.Boolean") ? PropertyType.Boolean
						: typeName.equalsIgnoreCase("Edm.Int8") ? PropertyType.Int8
								: typeName.equalsIgnoreCase("Edm.Int16") ? PropertyType.Int16
										: typeName.equalsIgnoreCase("Edm.Int32") ? PropertyType.Int32
												: typeName.equalsIgnoreCase("Edm.Byte") ? PropertyType.Byte
														: PropertyType.Complex;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * @param collectionKind the collectionKind to set
	 */
	void setCollectionKind(CollectionKind collectionKind) {
		this.collectionKind = collectionKind;
	}

	/**
	 * @param nullable the nullable to set
	 */
	void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * @param readOnly the readOnly to set
	 */
	void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * @param name the name of the metadata property
	 */
	void setName(String name) {
		this.name = name;
	}

	/**
	 * @param typeName the type of the metadata property
	 */
	void setTypeName(String typeName) {
		// getType() needs this to be set first, because it dereferences typeName.
		this.typeName = typeName;
	}

	/**
	 * Validates the property value. Currently accepts every value.
	 * 
	 * @param value The property value to be validated
	 * @throws LogonCoreException
	 */
	public boolean validate(Object value) throws LogonCoreException {
		return true;
	}

}
