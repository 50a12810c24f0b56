/*
 * Holds an element name, an optional child name under it, a keep-in-content flag and a linked
 * PropertyInfo. fromTarget builds one from a fixed set of syndication target names by splitting a
 * short path. The private create helpers set only the element and child, so keepInContent and
 * myProperty stay at their defaults for the caller to fill through the setters.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class CustomPath {
    
    public String getAtomChild() {
        return atomChild_;
    }
    
    public String getAtomElement() {
        return atomElement_;
    }
    
    public boolean getKeepInContent() {
        return keepInContent_;
    }
    
    public PropertyInfo getMyProperty() {
        return myProperty_;
    }
    
    public void setAtomChild(String value) {
        atomChild_ = value;
    }
    
    public void setAtomElement(String value) {
        atomElement_ = value;
    }
    
    public void setKeepInContent(boolean value) {
        keepInContent_ = value;
    }
    
    public void setMyProperty(PropertyInfo value) {
        myProperty_ = value;
    }
    
    /**
     * Twelve target names are recognised; any other name leaves p null and the method returns
     * null.
     */
    public static CustomPath fromTarget(String path) {
        String p = null;
        if (StringOperator.equal(path, "SyndicationAuthorEmail")) {
            p = "author/email";
        } else if (StringOperator.equal(path, "SyndicationAuthorName")) {
            p = "author/name";
        } else if (StringOperator.equal(path, "SyndicationAuthorUri")) {
            p = "author/uri";
        } else if (StringOperator.equal(path, "SyndicationContributorEmail")) {
            p = "contributor/email";
        } else if (StringOperator.equal(path, "SyndicationContributorName")) {
            p = "contributor/name";
        } else if (StringOperator.equal(path, "SyndicationContributorUri")) {
            p = "contributor/uri";
        } else if (StringOperator.equal(path, "SyndicationPublished")) {
            p = "published";
        } else if (StringOperator.equal(path, "SyndicationRights")) {
            p = "rights";
        } else if (StringOperator.equal(path, "SyndicationSubtitle")) {
            p = "subtitle";
        } else if (StringOperator.equal(path, "SyndicationSummary")) {
            p = "summary";
        } else if (StringOperator.equal(path, "SyndicationTitle")) {
            p = "title";
        } else if (StringOperator.equal(path, "SyndicationUpdated")) {
            p = "updated";
        } 
        
        if (p == null) {
            return null;
        } else {
            // p is non-null on this branch, since the null case returned above.
            String path_2 = NullableString.getValue(p);
            // Splits at the first slash: "author/email" becomes element "author" with child
            // "email", while "title" has no slash and gets only an element, so its child stays
            // null.
            int pos = StringFunction.indexOf(path_2, "/");
            CustomPath result = null;
            if (pos != -1) {
                String child = StringFunction.substring(path_2, pos + 1);
                // The element is the text before the slash and the child the text after it, so
                // neither includes the slash.
                result = CustomPath.create(StringFunction.substring(path_2, 0, pos), child);
            } else {
                result = CustomPath.create(path_2);
            }
            
            return result;
        }
    }
    
    private static CustomPath create(String element, String child) {
        CustomPath x = new CustomPath();
        x.setAtomElement(element);
        x.setAtomChild(child);
        return x;
    }
    
    private static CustomPath create(String element) {
        CustomPath x = new CustomPath();
        x.setAtomElement(element);
        return x;
    }
    
    protected String atomChild_;
    protected String atomElement_;
    /**
     * False unless setKeepInContent is called; fromTarget never sets it.
     */
    protected boolean keepInContent_;
    /**
     * Stays null after fromTarget; callers attach the property with setMyProperty.
     */
    protected PropertyInfo myProperty_;
}
