package com.sap.xscript.data;

/**
 * Represents an Entity Set.
 * 
 */
public class EntitySet {
    /**
     * Gets the annotation of this entity set for the specified term.
     * 
     * @return The annotation associated with this entity set for the term.
     */
    public Annotation getAnnotation(String term) {
        // Lookup is by term in the annotation map only; the annotation list is not searched, and
        // the result comes from AnnotationMap.get.
        return getAnnotationMap().get(term);
    }

    /**
     * Gets the entity set's annotation list.
     * 
     * @return The entity set's annotation list.
     */
    public AnnotationList getAnnotationList() {
        return annotationList_;
    }

    /**
     * Gets the entity set's annotation map.
     * 
     * @return The entity set's annotation map.
     */
    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    /**
     * Gets the download metric for create Entity time (in milliseconds) for the entity.
     */
    public DataMetric getDownloadCreateEntityTime() {
        return downloadCreateEntityTime_;
    }

    /**
     * Gets the download metric for delete Entity time (in milliseconds) for the entity.
     */
    public DataMetric getDownloadDeleteEntityTime() {
        return downloadDeleteEntityTime_;
    }

    /**
     * Gets the download metric for the number of followed next (aka skiptoken) queries.
     */
    public DataMetric getDownloadFollowedNextCount() {
        return downloadFollowedNextCount_;
    }

    /**
     * Gets the download metric for offline query time (in milliseconds) for the entity.
     */
    public DataMetric getDownloadOfflineQueryTime() {
        return downloadOfflineQueryTime_;
    }

    /**
     * Gets the download metric for the size of the result rows of the offline query.
     */
    public DataMetric getDownloadOfflineResultRows() {
        return downloadOfflineResultRows_;
    }

    /**
     * Gets the download metric for online query time (in milliseconds) for the entity.
     */
    public DataMetric getDownloadOnlineQueryTime() {
        return downloadOnlineQueryTime_;
    }

    /**
     * Gets the download metric for the size of the result bytes of the online query.
     */
    public DataMetric getDownloadOnlineResultBytes() {
        return downloadOnlineResultBytes_;
    }

    /**
     * Gets the download metric for the size of the gzipped bytes of the online query.
     */
    public DataMetric getDownloadOnlineResultBytes_gzip() {
        return downloadOnlineResultBytes_gzip_;
    }

    /**
     * Gets the download metric for the cumulated download time (in milliseconds) for the entity.
     */
    public DataMetric getDownloadPhaseTime() {
        return downloadPhaseTime_;
    }

    /**
     * Gets the download metric for update Entity time (in milliseconds) for the entity.
     */
    public DataMetric getDownloadUpdateEntityTime() {
        return downloadUpdateEntityTime_;
    }

    /**
     * Gets the entity type that defines the elements in the set.
     * 
     * @return The entity type that defines the elements in the set.
     */
    public EntityType getEntityType() {
        return entityType_;
    }

    /**
     * Gets the namespace local name of this entity set.
     */
    public String getLocalName() {
        return localName_;
    }

    /**
     * Gets the name of this entity set.
     */
    public String getName() {
        // The name is always the local name; the qualified name is separate.
        return getLocalName();
    }

    /**
     * Gets the offline metric for create Entity time (in milliseconds) for the entity.
     */
    public DataMetric getOfflineCreateEntityTime() {
        return offlineCreateEntityTime_;
    }

    /**
     * Gets the offline metric for delete Entity time (in milliseconds) for the entity.
     */
    public DataMetric getOfflineDeleteEntityTime() {
        return offlineDeleteEntityTime_;
    }

    /**
     * Gets the offline metric for executed Query (in milliseconds) for the entity.
     */
    public DataMetric getOfflineExecuteQueryTime() {
        return offlineExecuteQueryTime_;
    }

    /**
     * Gets the result rows returned by an offline query.
     */
    public DataMetric getOfflineQueryResultRows() {
        return offlineQueryResultRows_;
    }

    /**
     * Gets the offline metric for update Entity time (in milliseconds) for the entity.
     */
    public DataMetric getOfflineUpdateEntityTime() {
        return offlineUpdateEntityTime_;
    }

    /**
     * Gets the online metric for create Entity time (in milliseconds) for the entity.
     */
    public DataMetric getOnlineCreateEntityTime() {
        return onlineCreateEntityTime_;
    }

    /**
     * Gets the metric for create Link time (in milliseconds) for the entity.
     */
    public DataMetric getOnlineCreateLinkTime() {
        return onlineCreateLinkTime_;
    }

    /**
     * Gets the online metric for delete Entity time (in milliseconds) for the entity.
     */
    public DataMetric getOnlineDeleteEntityTime() {
        return onlineDeleteEntityTime_;
    }

    /**
     * Gets the metric for delete Link time (in milliseconds) for the entity.
     */
    public DataMetric getOnlineDeleteLinkTime() {
        return onlineDeleteLinkTime_;
    }

    /**
     * Gets the online metric for executed Query (in milliseconds) for the entity.
     */
    public DataMetric getOnlineExecuteQueryTime() {
        return onlineExecuteQueryTime_;
    }

    /**
     * Gets the metric for the number of followed next (aka skiptoken) queries.
     */
    public DataMetric getOnlineFollowedNextCount() {
        return onlineFollowedNextCount_;
    }

    /**
     * Gets the online metric for the http response time (in milliseconds) for the request.
     */
    public DataMetric getOnlineHttpResponseTime() {
        return onlineHttpResponseTime_;
    }

    /**
     * Gets the metric bytes (application/json) for the received data.
     */
    public DataMetric getOnlineQueryResultBytes() {
        return onlineQueryResultBytes_;
    }

    /**
     * Gets the metric bytes (application/gzip) for the received data.
     */
    public DataMetric getOnlineQueryResultBytes_gzip() {
        return onlineQueryResultBytes_gzip_;
    }

    /**
     * Gets the metric result rows for the received data.
     */
    public DataMetric getOnlineQueryResultRows() {
        return onlineQueryResultRows_;
    }

    /**
     * Gets the online metric for update Entity time (in milliseconds) for the entity.
     */
    public DataMetric getOnlineUpdateEntityTime() {
        return onlineUpdateEntityTime_;
    }

    /**
     * Gets the metric for update Link time (in milliseconds) for the entity.
     */
    public DataMetric getOnlineUpdateLinkTime() {
        return onlineUpdateLinkTime_;
    }

    /**
     * Gets a map with path information for associated Entity Sets for navigation properties.
     * 
     * @return Map with navigation property paths and corresponding target entity sets.
     */
    public EntitySetMap getPathBindings() {
        // The path bindings map is created with the entity set and has no setter, so callers fill
        // it in place.
        return pathBindings_;
    }

    /**
     * Gets the qualified name of this entity set.
     * 
     * @return The qualified name of this entity set.
     */
    public String getQualifiedName() {
        return qualifiedName_;
    }

    /**
     * Gets the system flags for the entity set.
     * 
     * @return The system flags for the entity set.
     */
    public int getSystemFlags() {
        // systemFlags_ is a plain int with no check on its bits; it defaults to 0 until
        // setSystemFlags is called.
        return systemFlags_;
    }

    /**
     * Gets the upload metric.
     */
    public DataMetric getUploadTime() {
        // All DataMetric fields start as null, so each getter returns null until its matching
        // setter has been called.
        return uploadTime_;
    }

    /**
     * Gets a value indicating whether the instance of the EntitySet defines a Singleton.
     * 
     * @return True if the instance of the EntitySet defines a Singleton resource.
     */
    public boolean isSingleton() {
        // This is false until setSingleton is called.
        return isSingleton_;
    }

    /**
     * Sets the download metric for create Entity time (in milliseconds) for the entity.
     */
    public void setDownloadCreateEntityTime(DataMetric value) {
        downloadCreateEntityTime_ = value;
    }

    /**
     * Sets the download metric for delete Entity time (in milliseconds) for the entity.
     */
    public void setDownloadDeleteEntityTime(DataMetric value) {
        downloadDeleteEntityTime_ = value;
    }

    /**
     * Sets the download metric for the number of followed next (aka skiptoken) queries.
     */
    public void setDownloadFollowedNextCount(DataMetric value) {
        downloadFollowedNextCount_ = value;
    }

    /**
     * Sets the download metric for offline query time (in milliseconds) for the entity.
     */
    public void setDownloadOfflineQueryTime(DataMetric value) {
        downloadOfflineQueryTime_ = value;
    }

    /**
     * Sets the download metric for the size of the result rows of the offline query.
     */
    public void setDownloadOfflineResultRows(DataMetric value) {
        downloadOfflineResultRows_ = value;
    }

    /**
     * Sets the download metric for online query time (in milliseconds) for the entity.
     */
    public void setDownloadOnlineQueryTime(DataMetric value) {
        downloadOnlineQueryTime_ = value;
    }

    /**
     * Sets the download metric for the size of the result bytes of the online query.
     */
    public void setDownloadOnlineResultBytes(DataMetric value) {
        downloadOnlineResultBytes_ = value;
    }

    /**
     * Sets the download metric for the size of the gzipped bytes of the online query.
     */
    public void setDownloadOnlineResultBytes_gzip(DataMetric value) {
        downloadOnlineResultBytes_gzip_ = value;
    }

    /**
     * Sets the download metric for the cumulated download time (in milliseconds) for the entity.
     */
    public void setDownloadPhaseTime(DataMetric value) {
        downloadPhaseTime_ = value;
    }

    /**
     * Sets the download metric for update Entity time (in milliseconds) for the entity.
     */
    public void setDownloadUpdateEntityTime(DataMetric value) {
        downloadUpdateEntityTime_ = value;
    }

    /**
     * Sets the entity type that defines the elements in the set.
     * 
     * @param value
     *            The entity type that defines the elements in the set.
     */
    public void setEntityType(EntityType value) {
        entityType_ = value;
    }

    /**
     * Sets the name of this entity set.
     */
    public void setLocalName(String value) {
        localName_ = value;
    }

    /**
     * Sets the offline metric for create Entity time (in milliseconds) for the entity.
     */
    public void setOfflineCreateEntityTime(DataMetric value) {
        offlineCreateEntityTime_ = value;
    }

    /**
     * Sets the offline metric for delete Entity time (in milliseconds) for the entity.
     */
    public void setOfflineDeleteEntityTime(DataMetric value) {
        offlineDeleteEntityTime_ = value;
    }

    /**
     * Sets the offline metric for executed Query (in milliseconds) for the entity.
     */
    public void setOfflineExecuteQueryTime(DataMetric value) {
        offlineExecuteQueryTime_ = value;
    }

    /**
     * Sets the offline metric for the size of the result rows of the offline query.
     */
    public void setOfflineQueryResultRows(DataMetric value) {
        offlineQueryResultRows_ = value;
    }

    /**
     * Sets the offline metric for update Entity time (in milliseconds) for the entity.
     */
    public void setOfflineUpdateEntityTime(DataMetric value) {
        offlineUpdateEntityTime_ = value;
    }

    /**
     * Sets the online metric for create Entity time (in milliseconds) for the entity.
     */
    public void setOnlineCreateEntityTime(DataMetric value) {
        onlineCreateEntityTime_ = value;
    }

    /**
     * Sets the metric for create Link time (in milliseconds) for the entity.
     */
    public void setOnlineCreateLinkTime(DataMetric value) {
        onlineCreateLinkTime_ = value;
    }

    /**
     * Sets the online metric for delete Entity time (in milliseconds) for the entity.
     */
    public void setOnlineDeleteEntityTime(DataMetric value) {
        onlineDeleteEntityTime_ = value;
    }

    /**
     * Sets the metric for delete Link time (in milliseconds) for the entity.
     */
    public void setOnlineDeleteLinkTime(DataMetric value) {
        onlineDeleteLinkTime_ = value;
    }

    /**
     * Sets the online metric for executed Query (in milliseconds) for the entity.
     */
    public void setOnlineExecuteQueryTime(DataMetric value) {
        onlineExecuteQueryTime_ = value;
    }

    /**
     * Sets the metric for the number of followed next (aka skiptoken) queries.
     */
    public void setOnlineFollowedNextCount(DataMetric value) {
        onlineFollowedNextCount_ = value;
    }

    /**
     * Sets the online metric for the http response time (in milliseconds) for the request.
     */
    public void setOnlineHttpResponseTime(DataMetric value) {
        onlineHttpResponseTime_ = value;
    }

    /**
     * Sets the metric bytes (application/json) for the received data.
     */
    public void setOnlineQueryResultBytes(DataMetric value) {
        onlineQueryResultBytes_ = value;
    }

    /**
     * Sets the metric bytes (application/gzip) for the received data.
     */
    public void setOnlineQueryResultBytes_gzip(DataMetric value) {
        onlineQueryResultBytes_gzip_ = value;
    }

    /**
     * Sets the metric result rows for the received data.
     */
    public void setOnlineQueryResultRows(DataMetric value) {
        onlineQueryResultRows_ = value;
    }

    /**
     * Sets the online metric for update Entity time (in milliseconds) for the entity.
     */
    public void setOnlineUpdateEntityTime(DataMetric value) {
        onlineUpdateEntityTime_ = value;
    }

    /**
     * Sets the metric for update Link time (in milliseconds) for the entity.
     */
    public void setOnlineUpdateLinkTime(DataMetric value) {
        onlineUpdateLinkTime_ = value;
    }

    /**
     * Sets the qualified name of this entity set.
     * 
     * @param value
     *            The qualified name of this entity set.
     */
    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    /**
     * Sets a value indicating whether the instance of the EntitySet defines a Singleton.
     * 
     * @param value
     *            True if the instance of the EntitySet defines a Singleton resource.
     */
    public void setSingleton(boolean value) {
        isSingleton_ = value;
    }

    /**
     * Sets the system flags for the entity set.
     * 
     * @param value
     *            The system flags for the entity set.
     */
    public void setSystemFlags(int value) {
        systemFlags_ = value;
    }

    /**
     * Sets the upload metric.
     */
    public void setUploadTime(DataMetric value) {
        uploadTime_ = value;
    }

    /**
     * Returns a string that represents the current object.
     */
    public String toString() {
        // The text form is a map with only "@type" and "name"; the name is the qualified name, so
        // it is built from whatever null qualified name StringValue.of receives.
        AnyMap map = new AnyMap();
        map.set("@type", StringValue.of("EntitySet"));
        map.set("name", StringValue.of(getQualifiedName()));
        return map.toString();
    }

    /**
     * The annotation list and map and the path bindings map are created eagerly, while every other
     * field starts null, false or 0.
     */
    protected EntityType entityType_;
    protected EntitySetMap pathBindings_ = new EntitySetMap();
    protected AnnotationList annotationList_ = new AnnotationList();
    protected AnnotationMap annotationMap_ = new AnnotationMap();
    protected String localName_;
    protected String qualifiedName_;
    protected boolean isSingleton_;
    protected int systemFlags_;
    protected DataMetric uploadTime_;
    protected DataMetric offlineQueryResultRows_;
    protected DataMetric offlineExecuteQueryTime_;
    protected DataMetric offlineDeleteEntityTime_;
    protected DataMetric offlineUpdateEntityTime_;
    protected DataMetric offlineCreateEntityTime_;
    protected DataMetric onlineExecuteQueryTime_;
    protected DataMetric onlineFollowedNextCount_;
    protected DataMetric onlineQueryResultRows_;
    protected DataMetric onlineQueryResultBytes_;
    protected DataMetric onlineQueryResultBytes_gzip_;
    protected DataMetric onlineUpdateLinkTime_;
    protected DataMetric onlineCreateLinkTime_;
    protected DataMetric onlineDeleteEntityTime_;
    protected DataMetric onlineUpdateEntityTime_;
    protected DataMetric onlineCreateEntityTime_;
    protected DataMetric onlineDeleteLinkTime_;
    protected DataMetric onlineHttpResponseTime_;
    protected DataMetric downloadOfflineResultRows_;
    protected DataMetric downloadOfflineQueryTime_;
    protected DataMetric downloadDeleteEntityTime_;
    protected DataMetric downloadUpdateEntityTime_;
    protected DataMetric downloadCreateEntityTime_;
    protected DataMetric downloadFollowedNextCount_;
    protected DataMetric downloadOnlineResultBytes_;
    protected DataMetric downloadPhaseTime_;
    protected DataMetric downloadOnlineResultBytes_gzip_;
    protected DataMetric downloadOnlineQueryTime_;
}
