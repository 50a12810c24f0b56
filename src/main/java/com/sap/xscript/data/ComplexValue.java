package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.json.JsonValue;

/**
 * This class represents an instance of a complex type
 *
 */
public class ComplexValue extends StructureBase {
	/**
	 * Set only when a non-null type is passed to the constructor; otherwise it stays null.
	 */
	protected ComplexType my_type_;

	/**
	 * Constructor for internal use only
	 */
	protected ComplexValue() {
		// A no-type constructor for reflective factories; it leaves data, flags and type unset.
		this(null);
	}

	/**
	 * protected constructor - create a value of a complex type
	 */
	protected ComplexValue(final ComplexType type) {
		if (type != null) {
			setMy_type(type);
			setMy_data(ComplexValue.dataFor(type));
			setMy_has(ComplexValue.hasInit(type));

			// Only open types get a map for dynamic properties; for other types it is null.
			setDynamicProperties(type.isOpenType() ? new DataValueMap(): null);
		}
	}

	public static ComplexValue cloneComplex(ComplexValue complex) {
		// Deep clone through cloneMutable; a null input gives null.
		return complex == null ? null : (ComplexValue) NullableObject.getValue(DataValue.cloneMutable(complex));
	}

	/**
	 * Creates a data list (conceptual internal values) for a given complex type
	 */
	/* package */
	static DataValueList dataFor(final ComplexType type) {
		int n = type.getPropertyList().length();
		final DataValueList data = new DataValueList(n);

		// Fills every slot with null so that set(pi.getId()) can address any index later.
		for (int i = n - 1; i >= 0; i--) {
			data.set(i, null);
		}

		// For stream properties, StreamLinks are pre-initialized
		n = type.getStreamProperties().length();
		for (int i = 0; i < n; i++) {
			PropertyInfo pi = type.getStreamProperties().get(i);
			// Stream properties start with a StreamLink rather than null, so getStreamLink finds
			// one.
			data.set(pi.getId(), new StreamLink());
		}

		return data;
	}

	/**
	 * Determines if two complex values are equal
	 *
	 * @param first
	 * @param second
	 */
	public static boolean equal(final ComplexValue first, final ComplexValue second) {
		boolean result = false;

		// functional equality
		if (first == null || second == null) {
			// Two nulls are equal; a null and a non-null value are not.
			result = (first == null) == (second == null);
		} else {
			final ComplexType firstType = first.getComplexType();
			final ComplexType secondType = second.getComplexType();

			// Types are compared by identity; equal names on distinct type objects still differ.
			result = firstType == secondType;
			if (result) {
				// compare all structural values
				final PropertyInfoList pi_list = firstType.getStructuralProperties();
				final int pi_count = pi_list.length();
				int pi_index = 0;

				while (pi_index < pi_count) {
					final PropertyInfo pi = pi_list.get(pi_index);
					final DataValue x = first.getValue(pi);
					final DataValue y = second.getValue(pi);

					if (!DataEquality.getSingleton().equal(x, y)) {
						result = false;
						break;
					}

					pi_index++;
				}
			}
		}
		return result;
	}

	/**
	 * Return my complex type
	 */
	public ComplexType getComplexType() {
		return getMy_type();
	}

	@Override
	public DataType getDataType() {
		return getMy_type();
	}

	protected ComplexType getMy_type() {
		return my_type_;
	}

	/**
	 * Returns this entity's stream link.
	 * <p>
	 * This method is only applicable to a media entity type
	 *
	 * @return the stream link of this entity
	 */
	public StreamLink getStreamLink() {
		return getStreamLink(null);
	}

	/**
	 * Returns a stream link of a stream-typed property.
	 *
	 * @param propertyInfo
	 *            the property info of a stream-typed property
	 * @return the stream link of a stream property
	 */
	public StreamLink getStreamLink(final PropertyInfo propertyInfo) {
		// GetStreamLink(null) should work only on media entities
		if (propertyInfo == null) {
			// Always throws for null here; media entity types would need to override this method.
			throw DataTypeException.withMessage("getStreamLink(null) can only be applied to a media entity type");
		}

		final PropertyInfo pi = NullableObject.getValue(propertyInfo);

		// Property should only be able to be stream-typed
		if (!pi.getType().isStream()) {
			throw DataTypeException.withMessage("The getStreamLink function can only be applied to a stream-typed property.");
		}

		// StreamLink must have been initialized
		final DataValue dv = getValue(pi);
		// Null only happens if the slot was cleared after dataFor set it up.
		if (dv == null) {
			throw DataTypeException.withMessage(CharBuffer.append5("Stream link not found for property ", pi.getName(), " in complex type ", getComplexType().getName(), "."));
		}

		return (StreamLink) NullableObject.getValue(dv);
	}

	/**
	 * Creates a has-values list for a given complex type
	 */
	/* package */
	static BooleanList hasInit(final ComplexType type) {
		final int n = type.getPropertyList().length();
		final BooleanList h = new BooleanList(n);
		for (int i = 0; i < n; i++) {
			// Every property starts as not having a value.
			h.set(i, false);
		}
		return h;
	}

	/**
	 * Creates a complex value of a given complex type
	 */
	public static ComplexValue ofType(final ComplexType type) {
		ObjectFactory factory = type.getObjectFactory();
		// The factory result is not given the type here, so the factory must set it itself.
		return factory != null ? (ComplexValue) factory.create() : new ComplexValue(type);
	}

	/**
	 * Does nothing, so setting a value needs no preparation for complex values.
	 */
	@Override
	protected void prepareToSet() {
	}

	protected void setMy_type(final ComplexType value) {
		my_type_ = value;
	}

	/**
	 * Provides JSON value of this complex value.
	 */
	@Override
	public String toString() {
		return JsonValue.fromComplex(this, null).toString();
	}
}
