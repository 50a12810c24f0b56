/*
 * Base for resolving types, entity sets and documents by name, with those lookups left to
 * subclasses. It also carries bind options, a version code and a stack of entity sets. forEntity
 * or pushEntity puts a set on top, topEntity reads it and topRelative trims URLs using its name,
 * so each push needs a matching popEntity once that entity's work ends. The static find methods
 * search a type's subtype tree by name.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

public abstract class DataContext {
    
    /**
     * Depth-first: returns formalType when its name matches, otherwise searches each subtype's
     * whole subtree in list order and returns the first hit, or null. With A having subtypes [B,
     * C] and C having D, a search for "D" visits A, then B and B's subtypes, then C, then D.
     */
    public static ComplexType findActualComplex(ComplexType formalType, String typeName) {
        if (!StringOperator.equal(formalType.getName(), typeName)) {
            ComplexTypeList subtypes = formalType.getSubtypes();
            if (subtypes != null) {
                int ct_count = subtypes.length();
                for (int ct_index = 0; ct_index < ct_count; ct_index = ct_index + 1) {
                    ComplexType ct = subtypes.get(ct_index);
                    
                    ComplexType actualType = findActualComplex(ct, typeName);
                    if (actualType != null) {
                        return actualType;
                    }
                    
                }
                
            }
            
            return null;
        } else {
            return formalType;
        }
    }
    
    /**
     * Same depth-first name search as findActualComplex, run over entity subtypes.
     */
    public static EntityType findActualEntity(EntityType formalType, String typeName) {
        if (!StringOperator.equal(formalType.getName(), typeName)) {
            EntityTypeList subtypes = formalType.getSubtypes();
            if (subtypes != null) {
                int et_count = subtypes.length();
                for (int et_index = 0; et_index < et_count; et_index = et_index + 1) {
                    EntityType et = subtypes.get(et_index);
                    
                    EntityType actualType = findActualEntity(et, typeName);
                    if (actualType != null) {
                        return actualType;
                    }
                    
                }
                
            }
            
            return null;
        } else {
            return formalType;
        }
    }
    
    public abstract ComplexType getComplexType(String name);
    
    public abstract Object getDocument(DataType type, String content);
    
    public abstract EntitySet getEntitySet(String name);
    
    public abstract EntityType getEntityType(String name);
    
    /**
     * Pushes onto the entity stack and returns this for chaining; nothing pops automatically.
     */
    public DataContext forEntity(EntitySet entitySet) {
        this.pushEntity(entitySet);
        return this;
    }
    
    public DataContext forVersion(int version) {
        this.setVersionCode(version);
        return this;
    }
    
    public int getBindOptions() {
        return bindOptions_;
    }
    
    /**
     * The default returns a fixed root string; subclasses may override it.
     */
    public String getServiceRoot() {
        return "http://odata.host/";
    }
    
    public int getVersionCode() {
        return versionCode_;
    }
    
    /**
     * Delegates to topRelative, which leaves url as it is when the stack is empty or no match is
     * found.
     */
    public String makeRelative(String url) {
        String top = this.topRelative(url);
        if (top == null) {
            top = url;
        }
        
        return top;
    }
    
    public void popEntity() {
        this.getEntityStack().pop();
    }
    
    public void pushEntity(EntitySet entitySet) {
        this.getEntityStack().push(entitySet);
    }
    
    public DataType resolveAnyType(String name) {
        // The name is passed to Ignore and the default resolves nothing, returning null for every
        // name.
        Ignore.valueOf_string(name);
        return null;
    }
    
    public void setBindOptions(int value) {
        bindOptions_ = value;
    }
    
    public void setVersionCode(int value) {
        versionCode_ = value;
    }
    
    public EntitySet topEntity() {
        Object item = this.getEntityStack().last();
        // Returns null when last() gives null; otherwise it unwraps the slot and casts it.
        return item == null ? (EntitySet) null : (EntitySet) NullableObject.getValue(item);
    }
    
    protected String topRelative(String url) {
        if (url != null) {
            UntypedList stack = this.getEntityStack();
            // With an empty stack there is no top entity, so the url comes back unchanged.
            if (stack.length() != 0) {
                EntitySet top = this.topEntity();
                
                // Looks for the first "/Name(" and keeps everything after the slash, so with the
                // top set named "Orders", "root/Orders(1)/Items" becomes "Orders(1)/Items".
                String topMatch1 = CharBuffer.append3("/", top.getName(), "(");
                int topIndex1 = StringFunction.indexOf(url, topMatch1);
                if (topIndex1 != -1) {
                    url = StringFunction.substring(url, topIndex1 + 1);
                } else {
                    // Only tried when the "(" form is absent: "root/Orders?x=1" becomes
                    // "Orders?x=1".
                    String topMatch2 = CharBuffer.append3("/", top.getName(), "?");
                    int topIndex2 = StringFunction.indexOf(url, topMatch2);
                    if (topIndex2 != -1) {
                        url = StringFunction.substring(url, topIndex2 + 1);
                    }
                    
                }
                
            }
            
        }
        
        return url;
    }
    
    private UntypedList getEntityStack() {
        return entityStack;
    }
    
    private void setEntityStack(UntypedList p) {
        entityStack = p;
    }
    
    public static final int KEY_ONLY = 1;
    public static final int KEY_AND_CHANGES = 2;
    public static final int FULL_METADATA = 4;
    protected int bindOptions_;
    protected int versionCode_;
    /**
     * Starts empty with room for 4 and is shared by push, pop, topEntity and topRelative.
     */
    private UntypedList entityStack = new UntypedList(4);
}
