/*
 * Holds two statement objects, one for inserts and one for deletes, as untyped Objects set and
 * read through plain accessors with no other logic.
 */
package com.sap.xscript.data;

public class StatementCache {
    public Object getDeleteStatement() {
        return deleteStatement_;
    }

    public Object getInsertStatement() {
        return insertStatement_;
    }

    public void setDeleteStatement(final Object value) {
        deleteStatement_ = value;
    }

    public void setInsertStatement(final Object value) {
        insertStatement_ = value;
    }

    protected Object deleteStatement_;
    protected Object insertStatement_;
}
