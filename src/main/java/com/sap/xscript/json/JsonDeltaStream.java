/*
 * Reads a JSON delta response one item at a time. fromStream consumes the envelope up to the
 * opening bracket of the item array. Each call to next parses one array element into an entity or
 * a changed link. close reads the closing bracket and the trailing annotations that carry the
 * delta, next and read links. The data context's version code picks the layout: up to 300 a "d"
 * wrapper object holding "__" fields and "results", above that a flat object with "@odata."
 * annotations and "value". The character stream, token stream, context and first-item flag are set
 * once by create and shared by every phase; after close or abort, next returns false.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.data.ChangedLink;
import com.sap.xscript.data.CharStream;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DeltaStream;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.UrlConventions;

public class JsonDeltaStream extends DeltaStream {

    /**
     * True until the first item has been read, so next knows not to expect a comma before it.
     */
    private boolean firstItem;
    private CharStream charStream;
    private DataContext dataContext;
    private JsonContentStream jsonStream;

    private JsonDeltaStream() {
    }

    /**
     * Closes the character stream without reading the rest of the JSON, so no delta, next or read
     * link is captured; the current item is cleared.
     */
    @Override
    public void abort() {
        if (!getClosed()) {
            getCharStream().close();
            setMyDeltaItem(null);
            setClosed(true);
        }
    }

    /**
     * Must be called once the items are exhausted, because it expects the array's closing bracket
     * next.
     */
    @Override
    public void close() {
        if (!getClosed()) {
            JsonContentStream json = getJsonStream();
            DataContext context = getDataContext();
            int version = context.getVersionCode();
            json.endArray();
            // metaFirst never becomes true, so every field after the array must be preceded by a
            // comma.
            boolean metaFirst = false;
            // Walks the remaining fields of the enclosing object up to its closing brace.
            // Recognized link fields are stored relative to the context, and any other value is
            // read and discarded.
            for (;;) {
                if (json.isEndObject()) {
                    break;
                }
                if (metaFirst) {
                    metaFirst = false;
                }
                else {
                    json.expectComma();
                }
                String metaField = json.readString();
                json.expectColon();
                // For example, code 400 matches "@odata.deltaLink" and code 300 matches "__delta";
                // read links are only picked up from 400 on.
                if (StringOperator.equal(metaField, version >= 400 ? "@odata.deltaLink" : "__delta")) {
                    String url = json.readString();
                    setMyDeltaLink(context.makeRelative(url));
                } else if (StringOperator.equal(metaField, version >= 400 ? "@odata.nextLink" : "__next")) {
                    String url = json.readString();
                    setMyNextLink(context.makeRelative(url));
                } else if (version >= 400 && StringOperator.equal(metaField, "@odata.readLink")) {
                    String url = json.readString();
                    setMyReadLink(context.makeRelative(url));
                } else {
                    json.readValue();
                }
            }
            // The wrapped layout has two objects open, the "d" object and the outer one, so it
            // needs one extra endObject.
            if (version <= 300) {
                json.endObject();
            }
            json.endObject();
            getCharStream().close();
            setMyDeltaItem(null);
            setClosed(true);
        }
    }

    /**
     * Returns a stream positioned just inside the item array, so the first next call reads element
     * one. Throws JsonException when the "d", "results" or "value" field names are not where
     * expected.
     */
    public static JsonDeltaStream fromStream(CharStream stream, DataContext context) {
        int version = context.getVersionCode();
        JsonContentStream json = JsonContentStream.fromStream(stream);
        json.beginObject();
        if (version <= 300) {
            JsonStringValue d = json.expectString();
            if (StringOperator.notEqual(d.getValue(), "d")) {
                throw JsonException.withMessage("expected \"d\" field");
            }
            json.expectColon();
            json.beginObject();
            // Skips "__"-prefixed fields until "results" is found, and any other name is an error;
            // each skipped field must be followed by a comma because "results" still has to come.
            for (;;) {
                JsonStringValue field = json.expectString();
                if (StringOperator.equal(field.getValue(), "results")) {
                    json.expectColon();
                    break;
                }
                if (!StringFunction.startsWith(field.getValue(), "__")) {
                    throw JsonException.withMessage(CharBuffer.append2("expected \"results\" field, found: ", ObjectFunction.toString(field)));
                }
                json.expectColon();
                json.readValue();
                json.expectComma();
            }
        } else {
            // Skips "@odata." annotations until "value", following the same comma rule as the
            // wrapped layout.
            for (;;) {
                JsonStringValue field = json.expectString();
                if (StringOperator.equal(field.getValue(), "value")) {
                    json.expectColon();
                    break;
                }
                if (!StringFunction.startsWith(field.getValue(), "@odata.")) {
                    throw JsonException.withMessage(CharBuffer.append2("expected \"value\" field, found: ", ObjectFunction.toString(field)));
                }
                json.expectColon();
                json.readValue();
                json.expectComma();
            }
        }
        json.beginArray();
        return create(context, stream, json, true);
    }

    private CharStream getCharStream() {
        return charStream;
    }
    private DataContext getDataContext() {
        return dataContext;
    }
    private boolean getFirstItem() {
        return firstItem;
    }
    private JsonContentStream getJsonStream() {
        return jsonStream;
    }

    @Override
    public boolean next() {
        boolean found = false;
        if (!getClosed()) {
            JsonContentStream json = getJsonStream();
            if (!json.isEndArray()) {
                if (getFirstItem()) {
                    setFirstItem(false);
                }
                else {
                    json.expectComma();
                }
                JsonObject jsonObject = json.readObject();
                Object deltaItem = parseItem(jsonObject, getDataContext());
                setMyDeltaItem(deltaItem);
                found = true;
            }
            else {
                setMyDeltaItem(null);
            }
        }
        return found;
    }

    static Object parseItem(JsonObject item, DataContext context) {
        EntitySet entitySet = context.topEntity();
        EntityType entityType = entitySet.getEntityType();
        boolean deletedEntity = false;
        EntitySet alternateES = null;
        String contextURL = item.getNullableString("@odata.context");
        Object result;
        if (contextURL != null) {
            if (StringFunction.endsWith(contextURL, "/$deletedEntity")) {
                deletedEntity = true;
            }
            else if (StringFunction.endsWith(contextURL, "/$entity")) {
                // Strips the 8-character "/$entity" suffix, and the text after "#", if present,
                // names the set; for example "x#People/$entity" gives "People".
                final String contextES = StringFunction.substring(contextURL, 0, contextURL.length() - 8);
                final String esName;
                int hashPos = StringFunction.indexOf(contextES, "#");
                if (hashPos != -1) {
                    esName = StringFunction.substring(contextES, hashPos + 1);
                } else {
                    esName = contextES;
                }
                alternateES = context.getEntitySet(esName);
            }
            else {
                ChangedLink link = null;
                result = null;
                String esName = "";
                if (StringFunction.endsWith(contextURL, "/$deletedLink")) {
                    link = new ChangedLink();
                    result = link;
                    link.setDeleted(true);
                    // 13 is the length of "/$deletedLink"; for example "x#Orders/$deletedLink"
                    // leaves "x#Orders", which becomes "Orders" below.
                    esName = StringFunction.substring(contextURL, 0, contextURL.length() - 13);
                }
                else if (StringFunction.endsWith(contextURL, "/$link")) {
                    link = new ChangedLink();
                    result = link;
                    // 6 is the length of "/$link".
                    esName = StringFunction.substring(contextURL, 0, contextURL.length() - 6);
                }
                if (result != null) {
                    int linkHashPos = StringFunction.indexOf(esName, "#");
                    if (linkHashPos != -1) {
                        esName = StringFunction.substring(esName, linkHashPos + 1);
                    }
                    EntitySet sourceES = context.getEntitySet(esName);
                    EntityType sourceET = sourceES.getEntityType();
                    final String sourceID = item.getString("source");
                    final String propName = item.getString("relationship");
                    final String targetID = item.getString("target");
                    // Pushing the source set makes parseCanonical resolve the ID against it;
                    // popping restores the previous context top.
                    context.pushEntity(sourceES);
                    EntityValue sourceEV = UrlConventions.parseCanonical(sourceID, context);
                    context.popEntity();
                    // If the ID yields no entity, an empty entity of the source type, bound to the
                    // source set, is used instead.
                    if (sourceEV == null) {
                        sourceEV = EntityValue.ofType(sourceET).inSet(sourceES);
                    }
                    EntityValue sourceValue = NullableObject.getValue(sourceEV);
                    sourceValue.setNew(false);
                    PropertyInfo sourcePI = sourceET.getProperty(propName);
                    // An added link to a collection-valued property counts as created, and one to
                    // a single-valued property as updated; deleted links set neither flag.
                    if (!link.isDeleted()) {
                        if (sourcePI.getType().isEntityList()) {
                            link.setCreated(true);
                        }
                        else {
                            link.setUpdated(true);
                        }
                    }
                    // The target set is found through the source set's path bindings for the
                    // relationship name, so an unbound relationship is an error.
                    EntitySet targetES = sourceES.getPathBindings().get(propName);
                    if (targetES == null) {
                        throw JsonException.withMessage(CharBuffer.append4("Cannot determine target entity set for relationship '", propName, "' with Context URL: ", contextURL));
                    }
                    EntitySet targetSet = NullableObject.getValue(targetES);
                    EntityType targetET = targetSet.getEntityType();
                    context.pushEntity(targetSet);
                    EntityValue targetEV = UrlConventions.parseCanonical(targetID, context);
                    context.popEntity();
                    if (targetEV == null) {
                        targetEV = EntityValue.ofType(targetET).inSet(targetSet);
                    }
                    EntityValue targetValue = NullableObject.getValue(targetEV);
                    targetValue.setNew(false);
                    // Only the IDs of both ends are known, so both ends are marked partial and not
                    // new.
                    sourceValue.setEntityId(sourceID);
                    targetValue.setEntityId(targetID);
                    sourceValue.setPartial(true);
                    targetValue.setPartial(true);
                    link.setSource(sourceValue);
                    link.setSourceProperty(sourcePI);
                    link.setTarget(targetValue);
                }
                return result;
            }
        }
        EntityValue entity;
        if (alternateES != null) {
            context.pushEntity(alternateES);
            entity = JsonValue.getEntity(item, alternateES.getEntityType(), context);
            context.popEntity();
        }
        else {
            entity = JsonValue.getEntity(item, entityType, context);
        }
        EntityValue entityValue = NullableObject.getValue(entity);
        if (deletedEntity) {
            entityValue.setDeleted(true);
            // Deleted entries require an "id" string; a "reason" of "changed" also flags the
            // entity as updated.
            String id = item.getString("id");
            entityValue.setEntityId(context.makeRelative(id));
            String reason = item.getNullableString("reason");
            if (NullableString.hasValue(reason, "changed")) {
                entityValue.setUpdated(true);
            }
        }
        // When the parsed entity lacks a key, the key is recovered by parsing its entity ID as a
        // canonical URL within its own set.
        if (!entityValue.hasKey()) {
            String entityId = entityValue.getEntityId();
            if (entityId != null) {
                context.pushEntity(entityValue.getEntitySet());
                EntityValue evKeyOnly = UrlConventions.parseCanonical(entityId, context);
                context.popEntity();
                if (evKeyOnly != null) {
                    entityValue.copyKey(evKeyOnly);
                }
            }
        }
        return entityValue;
    }

    private void setCharStream(CharStream value) {
        charStream = value;
    }
    private void setDataContext(DataContext value) {
        dataContext = value;
    }
    private void setFirstItem(boolean value) {
        firstItem = value;
    }
    private void setJsonStream(JsonContentStream value) {
        jsonStream = value;
    }

    private static JsonDeltaStream create(DataContext context, CharStream stream, JsonContentStream json, boolean firstItem) {
        JsonDeltaStream x = new JsonDeltaStream();
        x.setDataContext(context);
        x.setCharStream(stream);
        x.setJsonStream(json);
        x.setFirstItem(firstItem);
        return x;
    }
}
