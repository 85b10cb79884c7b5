package com.evrebex.dataobjects;

/**
  A result object that also carries the action source and the
  response target.
*/
public class KAResultObject extends ResultObject implements java.io.Serializable
{
  public Object actionSource = null;
  public Object responseTarget = null;

  
  public KAResultObject()
  {
  }
  
  public KAResultObject(Object res)
  {
    super(res);
  }
  
  /**
   * Appends both fields after the ResultObject text, using "" for null. For example, a null
   * responseTarget gives "<result>:<source>:".
   */
  public String toString()
  {
    return(super.toString() + ":" +   
          (actionSource != null ? actionSource : "") + ":" +
          (responseTarget != null ? responseTarget : "" ));
  }
  
  public static void main(String[] res)
  {
    
  }
}
