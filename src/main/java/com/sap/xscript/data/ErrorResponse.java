/*
 * Holds one error response as six mutable fields: code, message, target, language, inner error
 * text and a list of further responses. Each field starts null and is read and written only
 * through its getter and setter, with no checks.
 */
package com.sap.xscript.data;

public class ErrorResponse
{
    protected String code_;
    /**
     * Nested responses use this same type through ErrorResponseList, so one response can carry a
     * tree of them.
     */
    protected ErrorResponseList details_;
    protected String innerError_;
    protected String language_;
    protected String message_;
    protected String target_;

    public String getCode()
    {
        return code_;
    }

    public ErrorResponseList getDetails()
    {
        return details_;
    }

    public String getInnerError()
    {
        return innerError_;
    }

    public String getLanguage()
    {
        return language_;
    }

    public String getMessage()
    {
        return message_;
    }

    public String getTarget()
    {
        return target_;
    }

    public void setCode(String value)
    {
        code_ = value;
    }

    public void setDetails(ErrorResponseList value)
    {
        details_ = value;
    }

    public void setInnerError(String value)
    {
        innerError_ = value;
    }

    public void setLanguage(String value)
    {
        language_ = value;
    }

    public void setMessage(String value)
    {
        message_ = value;
    }

    public void setTarget(String value)
    {
        target_ = value;
    }

}
