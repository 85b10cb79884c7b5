/*
 * Bundles a result with an optional error, warning, suggestion and error details, all in public
 * untyped fields.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;

public class ResultObject implements Serializable
{
    public Object result = null;
    public Object error = null;
    public Object warning = null;
    public Object suggestion = null;
    public Object errorDetails = null;

    public ResultObject()
    {

    }

    public ResultObject(Object res)
    {
        result = res;
    }


    public String toString()
    {
        // Gives "result:error:warning", leaving an absent error or warning empty, so "ok" alone
        // gives "ok::". A null result prints as "null".
        return new StringBuffer().append(result).append(":").append((error != null ? error : "")).append(":").append(warning != null ? warning : "").toString();
    }
    

    public static void main(String[] res)
    {

    }
}
