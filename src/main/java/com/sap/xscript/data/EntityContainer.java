package com.sap.xscript.data;

/**
 * Represents a data entity container inside of a scheme.
 * 
 */
public class EntityContainer {
    /**
     * Gets the annotation list of this entity collection.
     * 
     * @return The annotation list of this entity.
     */
    public AnnotationList getAnnotationList() {
        // The annotation list, annotation map, data methods and entity sets are created with the
        // container and have no setters, so callers fill them in place.
        return annotationList_;
    }

    /**
     * Gets the annotation map of this entity collection.
     * 
     * @return The annotation map of this entity.
     */
    public AnnotationMap getAnnotationMap() {
        return annotationMap_;
    }

    /**
     * Gets the base entity container when this container inherits from a container.
     * 
     * @return The base entity container.
     */
    public EntityContainer getBaseContainer() {
        // This returns null unless setBaseContainer has been called.
        return baseContainer_;
    }

    /**
     * Gets the map of data methods of this entity container.
     */
    public DataMethodMap getDataMethods() {
        return dataMethods_;
    }

    /**
     * Gets the map of Entity Sets in this container.
     * 
     * @return The map of Entity Sets in this container.
     */
    public EntitySetMap getEntitySets() {
        return entitySets_;
    }

    /**
     * Gets the namespace local name of the entity container.
     */
    public String getLocalName() {
        return localName_;
    }

    /**
     * Gets the name of this entity container.
     */
    public String getName() {
        // The name is always the local name; the qualified name is kept separately.
        return getLocalName();
    }

    /**
     * Gets the parent DataSchema of this EntityContainer.
     */
    public DataSchema getParentSchema() {
        return parentSchema_;
    }

    /**
     * Gets the qualified name of the entity container.
     * 
     * @return The qualified name of the entity container.
     */
    public String getQualifiedName() {
        return qualifiedName_;
    }

    /**
     * Gets a value indicating whether this entity container is the default entity container according to the associated
     * annotation.
     * 
     * @return True if this entity container should be the default entity container.
     */
    public boolean isDefault() {
        // This flag is false until setDefault is called; nothing here reads the annotations to set
        // it.
        return isDefault_;
    }

    /**
     * Sets the base entity container when this container inherits from a container.
     */
    public void setBaseContainer(EntityContainer value) {
        baseContainer_ = value;
    }

    /**
     * Sets a value indicating whether this entity container is the default entity container according to the associated
     * annotation.
     */
    public void setDefault(boolean value) {
        isDefault_ = value;
    }

    /**
     * Sets the local name of the entity container.
     */
    public void setLocalName(String value) {
        localName_ = value;
    }

    /**
     * Sets the parent DataSchema of this EntityContainer.
     */
    public void setParentSchema(DataSchema value) {
        parentSchema_ = value;
    }

    /**
     * Sets the qualified name of the entity container.
     */
    public void setQualifiedName(String value) {
        qualifiedName_ = value;
    }

    protected EntityContainer baseContainer_;
    protected DataMethodMap dataMethods_ = new DataMethodMap();
    protected EntitySetMap entitySets_ = new EntitySetMap();
    protected AnnotationList annotationList_ = new AnnotationList();
    protected AnnotationMap annotationMap_ = new AnnotationMap();
    protected DataSchema parentSchema_;
    protected String localName_;
    protected String qualifiedName_;
    protected boolean isDefault_;
}
