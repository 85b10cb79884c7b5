/*
 * Wraps any object as an editor file key, with the string "key" as the default. Equality and
 * hashing both defer to the wrapped key.
 */
package com.evrebex.dataobjects;

/**
  Editor file key that wraps an arbitrary object.
*/
public class MiscEditorFileKey implements java.io.Serializable, EditorFileKey
{
  Object key = null;
  public MiscEditorFileKey()
  {
    key = "key";
  }
  public MiscEditorFileKey(Object key)
  {
    this.key = key;
  }
  
  public Object getKey()
  {
    return(key);
  }
  public String toString()
  {
    return(key.toString());
  }    
  public boolean equals(Object obj)
  {
      // Asks obj to compare itself with this key. For another wrapper b, a.equals(b) calls
      // b.equals(a.key), which tests a.key.equals(b.key), so two wrappers with equal keys are
      // equal.
      return(obj != null && obj.equals(this.key));
  }
  public int hashCode()
  {
      return(key == null ? 0 : key.hashCode());
  }
  
}
