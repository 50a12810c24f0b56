package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.ObjectFactory;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.json.JsonValue;

/**
 * Represents a single entity from the data source.
 */
public class EntityValue extends StructureBase {
	/**
	 * Builds a fresh link whose only state is the value path, so each call returns a new object
	 * the caller may change.
	 */
	private static StreamLink createStreamLink(String path) {
		StreamLink x = new StreamLink();
		x.setValuePath(path);
		return x;
	}
	/**
	 * Indicates whether this is a new entity.
	 */
	protected static final int FLAG_NEW = 1;
	/**
	 * Indicates whether this is a created entity.
	 */
	protected static final int FLAG_CREATED = 2;
	/**
	 * Indicates whether this is an updated entity.
	 */
	protected static final int FLAG_UPDATED = 4;
	/**
	 * Indicates whether this is a deleted entity.
	 */
	protected static final int FLAG_DELETED = 8;
	/**
	 * Indicates whether this is a partially deferred entity.
	 */
	protected static final int FLAG_PARTIAL = 16;
	/**
	 * Indicates whether this is a pending entity.
	 */
	protected static final int FLAG_PENDING = 32;
	/**
	 * Indicates whether this is a fully deferred entity.
	 */
	protected static final int FLAG_DEFERRED = 64;
	/**
	 * Indicates whether this is a row currently being
	 * downloaded from the service.
	 */
	protected static final int FLAG_DOWNLOAD = 128;
	/**
	 * Indicates whether this is a row currently being
	 * processed in a sync transaction.
	 */
	protected static final int FLAG_SYNCTRAN = 256;
	/**
	 * Holds the edit link.
	 */
	protected String editLink_;
	/**
	 * Holds the id.
	 */
	protected String entityId_;
	/**
	 * Holds the entity tag.
	 */
	protected String entityTag_;
	/**
	 * Points to the entity set to which this entity belongs, 
	 * if any.
	 */
	protected EntitySet my_set_;
	/**
	 * Points to the entity type for this entity.
	 */
	protected EntityType my_type_;
	/**
	 * Holds the system key.
	 */
	protected long my_key_;
	/**
	 * Points to the media data read link.
	 */
	protected String mediaReadLink_;
	/**
	 * Points to the media data edit link.
	 */
	protected String mediaEditLink_;
	/**
	 * Holds the media entity tag.
	 */
	protected String mediaEntityTag_;
	/**
	 * Contains the MIME type of the media.
	 */
	protected String mediaType_;
	/**
	 * Points to the old values.
	 */
	protected EntityValue oldValues_;
	/**
	 * Provides system-specific information 
	 * about the entity row.
	 */
	protected int systemFlags_ = FLAG_NEW;
	/**
	 * Holds the read link.
	 */
	protected String readLink_;

	/**
	 * Creates a cloned copy of an <code>EntityValue</code> instance.
	 *
	 * @param entity - The entity value.
	 * @return - The cloned instance.
	 */
	public static EntityValue cloneEntity(EntityValue entity) {
		EntityValue result;
		if (entity == null) {
			result = null;
		}
		else {
			// The clone carries the data only; the system key and flags are copied over after it,
			// so the clone keeps the same identity and state bits as the source.
			result = (EntityValue)NullableObject.getValue(DataValue.cloneMutable(entity));
			// Calling getSystemKey rather than reading the field makes the source compute and
			// cache its key first if it was still 0, so the clone never starts from an unset key.
			long sk = entity.getSystemKey();
			result.setSystemKey(sk);
			result.setSystemFlags(entity.getSystemFlags());
		}
		return result;
	}
	/**
	 * Copies each key property value from s into this entity and marks it as present in the "has"
	 * list. Both entities are read through this entity's type, so s is expected to share that
	 * type.
	 */
	public void copyKey(EntityValue s) {
		BooleanList h = getMy_has();
		PropertyInfoList pi_list = getEntityType().getKeyProperties();
		for (int pi_index = 0, pi_count = pi_list.length(); pi_index < pi_count; ++pi_index) {
			PropertyInfo pi = pi_list.get(pi_index);
			setValue(pi, s.getValue(pi));
			h.set(pi.getId(), true);
		}
	}
	/**
	 * Builds the initial data slots for a type: one null slot per property, except stream
	 * properties, which start with an empty StreamLink. This is why getStreamLink finds a link for
	 * a stream property of a fresh entity.
	 */
	static DataValueList dataFor(EntityType type) {
		int n = type.getPropertyList().length();
		DataValueList data = new DataValueList(n);
		for (int i = n - 1; i >= 0; --i) {
			data.set(i, null);
		}
		// Stream slots are indexed by property id, so ids must fall within the property list
		// length.
		n = type.getStreamProperties().length();
		for (int j = 0; j < n; ++j) {
			PropertyInfo p = type.getStreamProperties().get(j);
			data.set(p.getId(), new StreamLink());
		}
		return data;
	}
	/**
	 * Compares two entity values for equality.
	 *
	 * @param a - One of the entity values to be compared.
	 * @param b - The other entity value to be compared.
	 * @return - <b>true</b> if the entity values are equal;
	 * otherwise <b>false</b>.
	 */
	public static boolean equal(EntityValue a, EntityValue b) {
		// Two nulls compare equal, but one null and one non-null do not. Entities of different
		// types are never equal, even when their values match.
		boolean result = false;
		if (a == null || b == null) {
			result = (a == null) == (b == null);
		}
		else {
			EntityType t = a.getEntityType();
			EntityType u = b.getEntityType();
			if (t == u) {
				// Only structural properties are compared; the old values, flags, system key and
				// links play no part.
				PropertyInfoList pi_list = t.getStructuralProperties();
				for (int pi_index = 0, pi_count = pi_list.length(); pi_index < pi_count; ++pi_index) {
					PropertyInfo pi = pi_list.get(pi_index);
					DataValue x = a.getValue(pi);
					DataValue y = b.getValue(pi);
					if (!DataEquality.getSingleton().equal(x, y)) {
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}
	/**
	 * Compares the keys of two entity values 
	 * for equality.
	 *
	 * @param a - One of the entity values to be compared.
	 * @param b - The other entity value to be compared.
	 * @return - <b>true</b> if the keys are equal; otherwise <b>false</b>.
	 */
	public static boolean equalKeys(EntityValue a, EntityValue b) {
		// Unlike equal, a null on either side always gives false, even when both are null.
		boolean result = false;
		if (a == null || b == null) {
			result = false;
		}
		else {
			EntityType t = a.getEntityType();
			EntityType u = b.getEntityType();
			if (t == u) {
				PropertyInfoList p_list = t.getKeyProperties();
				for (int p_index = 0, p_count = p_list.length(); p_index < p_count; ++p_index) {
					PropertyInfo p = p_list.get(p_index);
					DataValue x = a.getValue(p);
					DataValue y = b.getValue(p);
					if (!DataEquality.getSingleton().equal(x, y)) {
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Initializes the <code>EntityValue</code> instance.
	 */
	protected EntityValue(EntityType type) {
		// A null type leaves data, the "has" list and dynamic properties unset. That state is
		// reached only through the no-argument constructor, which callers must follow with their
		// own setup.
		if (type != null) {
			setMy_type(type);
			setMy_data(dataFor(type));
			setMy_has(hasInit(type));
			// Only open types get a map for dynamic properties; for other types it stays null.
			setDynamicProperties(type.isOpenType() ? new DataValueMap() : null);
		}
	}

	protected EntityValue() {
		this(null);
	}

	/**
	 * Gets the underlying data type for this value.
	 *
	 * @return - The data type.
	 */
	@Override
	public DataType getDataType() {
		return getMy_type();
	}
	/**
	 * Gets the edit link for the entity.
	 *
	 * @return - The edit link for the entity.
	 */
	public String getEditLink() {
		return editLink_;
	}
	/**
	 * Gets the id for the entity.
	 *
	 * @return - The id for the entity.
	 */
	public String getEntityId() {
		return entityId_;
	}
	/**
	 * Gets the entity set containing the entity.
	 *
	 * @return - The entity set containing the entity.
	 */
	public EntitySet getEntitySet() {
		return getMy_set();
	}
	/**
	 * Gets the entity tag for the entity.
	 *
	 * @return - The entity tag for the entity.
	 */
	public String getEntityTag() {
		return entityTag_;
	}
	/**
	 * Gets the entity type for the entity.
	 *
	 * @return - The entity type for the entity.
	 */
	public EntityType getEntityType() {
		return getMy_type();
	}
	/**
	 * Gets whether this entity is in a download.
	 *
	 * @return - Whether this entity is in a download.
	 */
	boolean getInDownload() {
		return (getSystemFlags() & FLAG_DOWNLOAD) != 0;
	}
	/**
	 * Gets whether this entity is in a sync transaction.
	 *
	 * @return - Whether this entity is in a sync transaction.
	 */
	boolean getInSyncTran() {
		return (getSystemFlags() & FLAG_SYNCTRAN) != 0;
	}
	/**
	 * Gets the entity key for the entity.
	 *
	 * @return - The entity key for the entity.
	 */
	public DataValueList getKeyValues() {
		// Values come back in the order the type lists its key properties, and a key with no value
		// adds a null entry.
		PropertyInfoList keyProperties = getEntityType().getKeyProperties();
		int n = keyProperties.length();
		DataValueList result = new DataValueList(n);
		for (int pi_index = 0, pi_count = keyProperties.length(); pi_index < pi_count; ++pi_index) {
			PropertyInfo pi = keyProperties.get(pi_index);
			result.add(getValue(pi));
		}
		return result;
	}
	/**
	 * Gets the edit link for media data.
	 *
	 * @return - The edit link for media data.
	 */
	public String getMediaEditLink() {
		return mediaEditLink_;
	}
	/**
	 * Gets the entity tag for media data.
	 *
	 * @return - The entity tag for media data.
	 */
	public String getMediaEntityTag() {
		return mediaEntityTag_;
	}
	/**
	 * Gets the read link for media data.
	 *
	 * @return - The read link for media data.
	 */
	public String getMediaReadLink() {
		return mediaReadLink_;
	}
	/**
	 * Gets the MIME type of the media data.
	 *
	 * @return - The MIME type of the media data.
	 */
	public String getMediaType() {
		return mediaType_;
	}
	protected long getMy_key() {
		return my_key_;
	}
	protected EntitySet getMy_set() {
		return my_set_;
	}
	protected EntityType getMy_type() {
		return my_type_;
	}
	/**
	 * Gets the old values for the entity.
	 *
	 * @return - The old values for the entity.
	 */
	public EntityValue getOldValues() {
		return oldValues_;
	}
	/**
	 * Gets the read link for the entity.
	 *
	 * @return - The read link for the entity.
	 */
	public String getReadLink() {
		return readLink_;
	}
	public StreamLink getStreamLink() {
		return getStreamLink(null);
	}
	/**
	 * Gets a <code>StreamLink</code> object pointing to the entity's media stream.
	 *
	 * @return - A <code>StreamLink</code> object pointing to the entity's media stream.
	 * @param property_opt - Optional. The property holding the stream link.
	 */
	public StreamLink getStreamLink(PropertyInfo property_opt) {
		PropertyInfo pi;
		DataValue dv;
		// With no property given, the entity itself must be a media type. The link is then its
		// value path with "/$value" appended.
		if (property_opt == null) {
			EntityType et = getEntityType();
			if (!et.isMedia()) {
				throw DataTypeException.withMessage("getStreamLink(null) can only be " + "applied to a media entity type");
			}
			return createStreamLink(CharBuffer.append2(getValuePath(), "/$value"));
		}
		else {
			// A given property must be stream-typed and must hold a link. Otherwise a
			// DataTypeException is thrown rather than null being returned.
			pi = NullableObject.getValue(property_opt);
			if (!pi.getType().isStream()) {
				throw DataTypeException.withMessage("The getStreamLink function can " + "only be applied to a stream-typed property.");
			}
			dv = getValue(pi);
			if (dv == null) {
				throw DataTypeException.withMessage(CharBuffer.append5("Stream link not " + "found for property ", pi.getName(), " in entity type ", getEntityType().getName(), "."));
			}
			DataValue linkValue = NullableObject.getValue(dv);
			return (StreamLink)linkValue;
		}
	}
	public int getSystemFlags() {
		return systemFlags_;
	}
	/**
	 * Gets the system key for the entity.
	 *
	 * @return - The system key for the entity.
	 */
	public long getSystemKey() {
		// A key of 0 means "not yet computed". The key is then derived from the key values and
		// cached, so later changes to key values do not change it until the key is reset.
		long sk = getMy_key();
		if (sk == 0) {
			EntityType et = getMy_type();
			int hc;
			short fv;
			CharBuffer sb = new CharBuffer();
			PropertyInfoList pi_list = et.getKeyProperties();
			// Key values are joined without a separator, so keys "1","23" and "12","3" both give
			// "123" and the same hash.
			for (int pi_index = 0, pi_count = pi_list.length(); pi_index < pi_count; ++pi_index) {
				PropertyInfo pi = pi_list.get(pi_index);
				DataValue dv = getValue(pi);
				if (dv != null) {
					sb.append(dv.toString());
				}
			}
			String hs = sb.toString();
			// The hash of Integer.MIN_VALUE has no positive counterpart, so it can stay negative
			// after abs. The check below clamps that case to 0, keeping the hash part
			// non-negative.
			hc = IntMath.abs(StringFunction.hashCode(hs));
			if (hc < 0) {
				hc = 0;
			}
			// The second part of every derived key is fixed at 1.
			fv = 1;
			sk = SystemKey.build(hc, fv);
			setMy_key(sk);
		}
		return sk;
	}
	/**
	 * Every property starts as not present. copyKey and the setters mark entries true as values
	 * are assigned.
	 */
	static BooleanList hasInit(EntityType type) {
		int n = type.getPropertyList().length();
		BooleanList h = new BooleanList(n);
		for (int i = 0; i < n; ++i) {
			h.set(i, false);
		}
		return h;
	}
	/**
	 * Indicates whether a non-null value exists for each key property of the entity.
	 *
	 * @return <b>true</b> if a non-null value exists for each key property of the entity.
	 */
	public boolean hasKey() {
		PropertyInfoList pi_list = getEntityType().getKeyProperties();
		for (int pi_index = 0, pi_count = pi_list.length(); pi_index < pi_count; ++pi_index) {
			PropertyInfo pi = pi_list.get(pi_index);
			if (getValue(pi) == null) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Adds the entity to the entity set passed as a parameter.
	 * 
	 * @param set - The entity set to which the entity is being added.
	 * @return The updated <code>EntityValue</code> object.
	 * 
	 */
	public EntityValue inOptionalSet(EntitySet set) {
		setMy_set(set);
		return this;
	}
	/**
	 * Adds the entity to an entity set.
	 *
	 * @param set - The entity set to which the entity will be added.
	 * @return - The updated <code>EntityValue</code>.
	 */
	public EntityValue inSet(EntitySet set) {
		setMy_set(set);
		return this;
	}
	/**
	 * Gets whether the entity has been created.
	 *
	 * @return - <b>true</b> if the entity has been created; otherwise <b>false</b>.
	 */
	public boolean isCreated() {
		return (getSystemFlags() & FLAG_CREATED) != 0;
	}
	/**
	 * Gets whether the entity is deferred.
	 *
	 * @return - <b>true</b> if the entity is deferred; otherwise <b>false</b>.
	 */
	public boolean isDeferred() {
		return (getSystemFlags() & FLAG_DEFERRED) != 0;
	}
	/**
	 * Gets whether the entity has been deleted.
	 *
	 * @return - <b>true</b> if the entity has been deleted; otherwise <b>false</b>.
	 */
	public boolean isDeleted() {
		return (getSystemFlags() & FLAG_DELETED) != 0;
	}
	/**
	 * Gets whether the entity is new.
	 *
	 * @return - <b>true</b> if the entity is new; otherwise <b>false</b>.
	 */
	public boolean isNew() {
		return (getSystemFlags() & FLAG_NEW) != 0;
	}
	/**
	 * Gets whether the entity is partially deferred.
	 *
	 * @return - <b>true</b> if the entity is partially deferred; otherwise <b>false</b>.
	 */
	public boolean isPartial() {
		return (getSystemFlags() & FLAG_PARTIAL) != 0;
	}
	/**
	 * Gets whether the entity is pending.
	 *
	 * @return - <b>true</b> if the entity is pending; otherwise <b>false</b>.
	 */
	public boolean isPending() {
		return (getSystemFlags() & FLAG_PENDING) != 0;
	}
	/**
	 * Gets whether the entity is updated.
	 *
	 * @return - <b>true</b> if the entity is updated; otherwise <b>false</b>.
	 */
	public boolean isUpdated() {
		return (getSystemFlags() & FLAG_UPDATED) != 0;
	}

	/**
	 * Creates and initializes a new instance of <code>EntityValue</code>.
	 *
	 * @param type - Specifies the type for the new entity.
	 * @return - The newly created instance of <code>EntityValue</code>.
	 */
	public static EntityValue ofType(EntityType type) {
		// A type-specific factory, when present, takes precedence so that subclasses are created.
		// Its result is assumed to be an EntityValue already set up for this type.
		ObjectFactory factory = type.getObjectFactory();
		return factory != null ? (EntityValue)factory.create() : new EntityValue(type);
	}
	@Override
	protected void prepareToSet() {
		if (getOldValues() == null) {
			rememberOld();
		}
	}
	/**
	 * Remembers the old values for the entity.
	 */
	public void rememberOld() {
		// Navigation properties are stored as null in the snapshot, so related entities are never
		// cloned. Other values are cloned so later edits do not reach the snapshot.
		int n = getMy_data().length();
		DataValueList data = new DataValueList(n);
		PropertyInfoList piList = getMy_type().getPropertyList();
		for (int i = 0; i < n; ++i) {
			DataValue dv;
			if (piList.get(i).isNavigation()) {
				dv = null;
			}
			else {
				dv = DataValue.cloneMutable(getMy_data().get(i));
			}
			data.set(i, dv);
		}
		// The snapshot shares set, system key, entity tag and dynamic property map with this
		// entity. The dynamic map is the same object, not a copy, so later dynamic edits show in
		// both.
		EntityValue old = new EntityValue(getMy_type());
		old.setMy_set(getMy_set());
		old.setMy_key(getMy_key());
		old.setMy_data(data);
		old.setEntityTag(getEntityTag());
		old.setDynamicProperties(getDynamicProperties());
		setOldValues(old);
	}
	/**
	 * Sets whether the entity has been created.
	 *
	 * @param value - The created flag.
	 */
	public void setCreated(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_CREATED);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_CREATED);
		}
	}
	/**
	 * Sets whether the entity is deferred.
	 *
	 * @param value - The deferred flag.
	 */
	public void setDeferred(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_DEFERRED);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_DEFERRED);
		}
	}
	/**
	 * Sets whether the entity has been deleted.
	 *
	 * @param value - The deleted flag.
	 */
	public void setDeleted(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_DELETED);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_DELETED);
		}
	}
	/**
	 * Sets the edit link for the entity
	 *
	 * @param value - The edit link for the entity.
	 */
	public void setEditLink(String value) {
		editLink_ = value;
	}
	/**
	 * Sets the id for the entity.
	 *
	 * @param value - The id for the entity.
	 */
	public void setEntityId(String value) {
		entityId_ = value;
	}
	/**
	 * Sets the entity tag for the entity.
	 *
	 * @param value - The entity tag for the entity.
	 */
	public void setEntityTag(String value) {
		entityTag_ = value;
	}
	void setInDownload(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_DOWNLOAD);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_DOWNLOAD);
		}
	}
	void setInSyncTran(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_SYNCTRAN);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_SYNCTRAN);
		}
	}
	/**
	 * Sets the edit link for media data.
	 *
	 * @param value - The edit link for media data.
	 */
	public void setMediaEditLink(String value) {
		mediaEditLink_ = value;
	}
	/**
	 * Sets the entity tag for media data.
	 *
	 * @param value - The entity tag for media data.
	 */
	public void setMediaEntityTag(String value) {
		mediaEntityTag_ = value;
	}
	/**
	 * Sets the read link for media data.
	 *
	 * @param value - The read link for media data.
	 */
	public void setMediaReadLink(String value) {
		mediaReadLink_ = value;
	}
	/**
	 * Sets the MIME type for media data.
	 *
	 * @param value - The MIME type for media data.
	 */
	public void setMediaType(String value) {
		mediaType_ = value;
	}
	protected void setMy_key(long value) {
		my_key_ = value;
	}
	protected void setMy_set(EntitySet value) {
		my_set_ = value;
	}
	protected void setMy_type(EntityType value) {
		my_type_ = value;
	}
	/**
	 * Sets whether the entity is new.
	 *
	 * @param value - The new flag.
	 */
	public void setNew(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_NEW);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_NEW);
		}
	}
	/**
	 * Sets the old values for the entity.
	 *
	 * @param value - The old values for the entity.
	 */
	public void setOldValues(EntityValue value) {
		oldValues_ = value;
	}
	/**
	 * Sets whether the entity is partial.
	 *
	 * @param value - The partial flag.
	 */
	public void setPartial(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_PARTIAL);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_PARTIAL);
		}
	}
	/**
	 * Sets whether the entity is pending.
	 *
	 * @param value - The pending flag.
	 */
	public void setPending(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_PENDING);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_PENDING);
		}
	}
	/**
	 * Sets the read link for the entity.
	 *
	 * @param value - The read link for the entity.
	 */
	public void setReadLink(String value) {
		readLink_ = value;
	}
	/**
	 * Replaces all flags at once. Callers must combine bits themselves, or the other states are
	 * lost.
	 */
	public void setSystemFlags(int value) {
		systemFlags_ = value;
	}
	/**
	 * Sets the system key for the entity.
	 *
	 * @param value - The system key for the entity.
	 */
	public void setSystemKey(long value) {
		setMy_key(value);
	}
	/**
	 * Sets whether the entity is updated.
	 *
	 * @param value - The updated flag.
	 */
	public void setUpdated(boolean value) {
		if (value) {
			setSystemFlags(getSystemFlags() | FLAG_UPDATED);
		}
		else {
			setSystemFlags(getSystemFlags() & ~FLAG_UPDATED);
		}
	}
	@Override
	public String toString() {
		// The text form is the entity's JSON form, so its cost grows with the entity's size.
		return JsonValue.fromEntity(this, null).toString();
	}
}
