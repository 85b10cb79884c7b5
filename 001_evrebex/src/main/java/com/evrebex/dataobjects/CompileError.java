/*
 * Holds one compiler error with its source line, file name and line number, and renders it as
 * HTML, as plain text or as an HTML link. When lineNo is null, only desc is shown; otherwise the
 * line number, line text and description are combined. toHtmlString puts a unique id, the file
 * name and the line number into the link's id.
 */
package com.evrebex.dataobjects;

import java.util.StringTokenizer;

public class CompileError implements java.io.Serializable
{
  /**
   * A fixed serial version keeps serialized errors readable across builds, as long as the fields
   * stay compatible.
   */
  private static final long serialVersionUID = -4096875401064596342L;
  public String desc = null;
  public String line = null;
  public String fullFileName = null;
  public java.lang.Integer lineNo = null;

  public CompileError()
  {
  }
  public CompileError(String desc)
  {
    this.desc = desc;
  }

  public String toString()
  {
    String s = null;
    if (lineNo != null)
    {
        s = new StringBuffer().append("<html><body><b>Line: ").append(lineNo.toString()).append(":</b> ").append(line).
              append("<br>").
              append(desc).append("<br>").
              append("</body></html>").toString();
    }
    else
      s = new StringBuffer().append("<html><body>").append(this.desc).append("</body></html>").toString();
    return(s);
  }
  
  public String toPlainString()
  {
    String s = null;
    if (lineNo != null)
    {
        // lineNo 12, line "int x" and desc "';' expected" give "\nLine 12: int x: ';' expected";
        // the leading newline puts each appended message on its own line.
        s = new StringBuffer().append("\nLine ").append(lineNo.toString()).append(": ").append(line).
              append(": ").
              append(desc).toString();
    }
    else
      s = new StringBuffer().append("\n").append(desc).toString();
    return(s);    
  }
  
  public String orig_toHtmlString()
  {
    String s = null;
    if (lineNo != null)
    {
        // Same layout as toHtmlString, except that the link always gets the fixed id 10000 and no
        // class.
        s = new StringBuffer().append("<html><body>").
              append("<a href = \"#\" id=\"").append(10000).append("\">").
              append("<b>Line: ").append(lineNo.toString()).append(":</b> ").append(line).
              append("<br>").
              append(desc).
              append("</a>").
              append("<br>").
              append("</body></html>").toString();
    }
    else
      s = new StringBuffer().append("<html><body>").append(this.desc).append("</body></html>").toString();
    return(s);
  }  
   public String toHtmlString()
  {
    String s = null;
    if (lineNo != null)
    {
        s = new StringBuffer().append("<html><body>").
              append("<a class=\"error-link\" href = \"#\" id=\"").
              append(com.evrebex.util.Util.getUniqueId()).append(":").
              append(this.fullFileName).append(":").append(this.lineNo).
              append("\">").
              append("<b>Line: ").append(lineNo.toString()).append(":</b> ").append(line).
              append("<br>").
              append(desc).
              append("</a>").
              append("<br>").
              append("</body></html>").toString();
    }
    else
      s = new StringBuffer().append("<html><body>").append(this.desc).append("</body></html>").toString();
    return(s);
  }  
  /**
   * An instance field, so it is serialized along with the error.
   */
  String lineBreak = "<br>";
  public String[] getParsedDesc()
  {
    StringTokenizer st = new StringTokenizer(desc,lineBreak);
    // Splits desc on the literal "<br>"; text with no "<br>" gives a one-element array, and a null
    // desc throws.
    String[] sarr = desc.split(lineBreak);
    return(sarr);
  }
}
