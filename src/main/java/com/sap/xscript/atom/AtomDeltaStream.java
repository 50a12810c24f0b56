/*
 * Sorts one Atom feed child into a parsed entity, a feed-level link or a changed link between two
 * entities. It uses the data context's top entity set as the feed's set. The context is pushed
 * around each canonical-id parse and popped after it, so ids are resolved against the right set.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.UrlConventions;
import com.sap.xscript.xml.XmlElement;

/**
 * Classifies the children of an Atom feed, the Atom twin of JsonDeltaStream.parseItem.
 */
public abstract class AtomDeltaStream {
	/**
	 * Returns an EntityValue for an entry or deleted-entry, an AtomLink for a next, self or delta
	 * link, a ChangedLink for a link or deleted-link with source, relationship and target, and
	 * null for any other feed child (id, title, updated, author, count, ...).
	 */
	static Object parseItem(XmlElement element, DataContext context) {
		String name = element.getLocalName();
		// All entries, deleted entries and link sources are taken to belong to this set.
		EntitySet entitySet = context.topEntity();
		if (StringOperator.equal(name, AtomValue.ENTRY)) {
			return AtomValue.getEntity(element, entitySet.getEntityType(), context);
		}
		if (StringOperator.equal(name, AtomValue.DELETED_ENTRY)) {
			// A deleted entry carries only its id. It is built as an existing entity, not a new
			// one, flagged deleted, in the feed's set.
			EntityValue entity = EntityValue.ofType(entitySet.getEntityType()).inOptionalSet(entitySet);
			entity.setNew(false);
			entity.setDeleted(true);
			// A missing ref makes getRequiredAttribute fail, so a deleted entry without an id is
			// never returned.
			String ref = NullableString.getValue(element.getRequiredAttribute(AtomValue.REF));
			entity.setEntityId(context.makeRelative(ref));
			// A deleted entry with reason "changed" left the set by a change, so it counts as updated.
			if (NullableString.hasValue(element.getAttribute(AtomValue.REASON), "changed")) {
				entity.setUpdated(true);
			}
			context.pushEntity(entitySet);
			// The push and pop make the canonical id resolve against the feed's set. A
			// non-canonical id returns null, and the entity then keeps only its id.
			EntityValue keyOnly = UrlConventions.parseCanonical(entity.getEntityId(), context);
			context.popEntity();
			if (keyOnly != null) {
				entity.copyKey(keyOnly);
			}
			return entity;
		}
		boolean deletedLink = StringOperator.equal(name, AtomValue.DELETED_LINK);
		// A link without a relationship attribute is a feed-level link. Next, self and delta links
		// each get their own code for AtomLink, and both delta rel forms get the same code.
		if (StringOperator.equal(name, AtomValue.LINK) && element.getAttribute(AtomValue.RELATIONSHIP) == null) {
			String rel = element.getAttribute(AtomValue.REL);
			String href = element.getAttribute(AtomValue.HREF);
			if (NullableString.hasValue(rel, AtomValue.NEXT)) {
				return new AtomLink(2, href);
			}
			if (NullableString.hasValue(rel, AtomValue.SELF)) {
				return new AtomLink(3, href);
			}
			if (NullableString.hasValue(rel, AtomValue.NS_DELTA) || NullableString.hasValue(rel, AtomValue.DELTA)) {
				return new AtomLink(1, href);
			}
			// A plain link with any other rel is skipped.
			return null;
		}
		// Links and deleted links with a relationship describe a change between two entities.
		if (deletedLink || StringOperator.equal(name, AtomValue.LINK)) {
			return changedLink(element, entitySet, deletedLink, context);
		}
		return null;
	}

	/**
	 * A link between two entities, given by their ids; the target set comes from the source set's
	 * navigation path bindings.
	 */
	private static ChangedLink changedLink(XmlElement element, EntitySet sourceES, boolean deleted, DataContext context) {
		// All three attributes are required, so a partial link fails at this point instead of
		// producing a half-filled ChangedLink.
		String sourceID = element.getRequiredAttribute(AtomValue.SOURCE);
		String propName = element.getRequiredAttribute(AtomValue.RELATIONSHIP);
		String targetID = element.getRequiredAttribute(AtomValue.TARGET);
		ChangedLink link = new ChangedLink();
		link.setDeleted(deleted);
		EntityValue source = endOf(sourceID, sourceES, context);
		PropertyInfo sourcePI = sourceES.getEntityType().getProperty(propName);
		// A new link to a list property counts as created and a new link to a single-valued
		// property as updated. A deleted link gets neither flag.
		if (!deleted) {
			if (sourcePI.getType().isEntityList()) {
				link.setCreated(true);
			} else {
				link.setUpdated(true);
			}
		}
		// The target set comes from the navigation binding of the source set. An unbound property
		// raises an AtomException that names it.
		EntitySet targetES = sourceES.getPathBindings().get(propName);
		if (targetES == null) {
			throw AtomException.withMessage(CharBuffer.append2("Cannot determine target entity set for relationship ", propName));
		}
		link.setSource(source);
		link.setSourceProperty(sourcePI);
		link.setTarget(endOf(targetID, targetES, context));
		return link;
	}

	/**
	 * The entity with the given id: its key is parsed from a canonical id, else only the id is set.
	 */
	private static EntityValue endOf(String id, EntitySet set, DataContext context) {
		context.pushEntity(set);
		// The entity is built from the canonical id when it parses, and otherwise as a keyless
		// entity of the set's type.
		EntityValue value = UrlConventions.parseCanonical(id, context);
		context.popEntity();
		if (value == null) {
			value = EntityValue.ofType(set.getEntityType()).inSet(set);
		}
		value.setNew(false);
		// The original id is always kept, even when a key was parsed. The entity is marked partial
		// because only its identity is known.
		value.setEntityId(id);
		value.setPartial(true);
		return value;
	}
}
