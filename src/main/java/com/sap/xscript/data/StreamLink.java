/*
 * Describes a stream value by its value path, media type and entity tag, all plain strings set
 * through accessors. The static equal treats two links as equal when both are null or both have
 * equal value paths, so media type and entity tag play no part in it. toString renders the link as
 * an AnyMap carrying an @type marker plus the three fields.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableString;

public class StreamLink extends DataValue {
    public static boolean equal(StreamLink a, StreamLink b) {
        boolean result = true;
        if (a != null && b != null) {
            result = NullableString.equal(a.getValuePath(), b.getValuePath());
        } else if ((a == null) != (b == null)) {
            result = false;
        }
        return result;
    }

    @Override
    public DataType getDataType() {
        return DataType.forCode(21);
    }

    public String getEntityTag() {
        return entityTag_;
    }

    public String getMediaType() {
        return mediaType_;
    }

    public String getValuePath() {
        return valuePath_;
    }

    public void setEntityTag(final String value) {
        entityTag_ = value;
    }

    public void setMediaType(final String value) {
        mediaType_ = value;
    }

    public void setValuePath(final String value) {
        valuePath_ = value;
    }

    @Override
    public String toString() {
        final AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("StreamLink"));
        // ofNullable keeps a null field as null in the map instead of wrapping it.
        map.set("valuePath", StringValue.ofNullable(getValuePath()));
        map.set("mediaType", StringValue.ofNullable(getMediaType()));
        map.set("entityTag", StringValue.ofNullable(getEntityTag()));
        return map.toString();
    }

    protected String entityTag_;
    protected String mediaType_;
    protected String valuePath_;
}
