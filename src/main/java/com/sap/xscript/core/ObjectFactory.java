/*
 * Abstract creator; each subclass decides what create returns.
 */
package com.sap.xscript.core;

/**
 * Creates the objects of one class, e.g. the typed entity values of an entity type.
 */
public abstract class ObjectFactory
{
    public abstract Object create();
}
