/*
 * Base for reading a delta feed one item at a time: subclasses implement next, close and abort and
 * record state through the protected setters. The current item is held as an Object. hasEntity and
 * hasLink test it for EntityValue or ChangedLink, and getEntity and getLink throw DataException
 * when it is not of the kind asked for. The delta, next and read links are reported only once the
 * stream is closed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableObject;

abstract public
class DeltaStream {
    public abstract void abort();

    protected boolean getClosed() {
        return this.closed_;
    }

    public Object getCurrent() {
        return this.getMyDeltaItem();
    }

    /**
     * Returns null until the stream is closed, even when a link has already been stored.
     */
    public String getDeltaLink() {
        return (this.getClosed() ? this.getMyDeltaLink() : null);
    }

    /**
     * With no current item, null fails instanceof, so this also throws.
     */
    public EntityValue getEntity() {
        Object item = this.getMyDeltaItem();
        if (!(item instanceof EntityValue)) {
            throw DataException.withMessage("Current delta item is not an entity");
        }
        EntityValue entity = ((EntityValue)NullableObject.getValue(item));
        return entity;
    }

    public ChangedLink getLink() {
        Object item = this.getMyDeltaItem();
        if (!(item instanceof ChangedLink)) {
            throw DataException.withMessage("Current delta item is not a link");
        }
        ChangedLink link = ((ChangedLink)NullableObject.getValue(item));
        return link;
    }

    protected Object getMyDeltaItem() {
        return this.myDeltaItem_;
    }

    protected String getMyDeltaLink() {
        return this.myDeltaLink_;
    }

    protected String getMyNextLink() {
        return this.myNextLink_;
    }

    protected String getMyReadLink() {
        return this.myReadLink_;
    }

    public String getNextLink() {
        return (this.getClosed() ? this.getMyNextLink() : null);
    }

    public String getReadLink() {
        return (this.getClosed() ? this.getMyReadLink() : null);
    }

    /**
     * A null item means there is no current item.
     */
    public boolean hasCurrent() {
        Object item = this.getMyDeltaItem();
        return (item != null);
    }

    public boolean hasEntity() {
        Object item = this.getMyDeltaItem();
        return (item instanceof EntityValue);
    }

    public boolean hasLink() {
        Object item = this.getMyDeltaItem();
        return (item instanceof ChangedLink);
    }

    public boolean isClosed() {
        return this.getClosed();
    }

    public abstract boolean next();

    public abstract void close();

    protected void setClosed(boolean value) {
        this.closed_ = value;
    }

    protected void setMyDeltaItem(Object value) {
        this.myDeltaItem_ = value;
    }

    protected void setMyDeltaLink(String value) {
        this.myDeltaLink_ = value;
    }

    protected void setMyNextLink(String value) {
        this.myNextLink_ = value;
    }

    protected void setMyReadLink(String value) {
        this.myReadLink_ = value;
    }

    /**
     * Controls whether the three public link getters return their stored links or null.
     */
    protected boolean closed_;



    /**
     * Null means there is no current item; otherwise it holds what getEntity or getLink unwrap.
     */
    protected Object myDeltaItem_;


    protected String myDeltaLink_;


    protected String myNextLink_;


    protected String myReadLink_;
}
