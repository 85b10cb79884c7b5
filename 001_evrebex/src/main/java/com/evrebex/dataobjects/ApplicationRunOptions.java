/*
 * Holds the settings for running an application: main class, runtime parameters, options, run
 * command, a client class path and the selected packages. The package list can also travel as one
 * string. parseAndSetSelectedPackages splits a ';'-separated string into the vector, and
 * unParseAndGetSelectedPackages joins it back, so the two round-trip. toString gives the main
 * class name.
 */
package com.evrebex.dataobjects;

import java.util.StringTokenizer;
import java.util.Vector;

public class ApplicationRunOptions implements java.io.Serializable, Cloneable
{
  String mainClass;  
  String runtimeParams;
  String options;
  String runCmd;
  String clientClassPath; //Classpath to be sent along with the runcmd
  Vector selectedPackages = new Vector();
  
  public void setMainClass(String mc)
    { this.mainClass = mc; }
  
  public String getMainClass()
    { return(this.mainClass); }

  public void setRuntimeParams(String rp)
    { this.runtimeParams = rp; }
  
  public String getRuntimeParams()
    { return(this.runtimeParams); }

  public void setOptions(String opt)
    { this.options = opt; }
  
  public String getOptions()
    { return(this.options); }
  
  public void setRunCmd(String rc)
    { this.runCmd = rc; }
  
  public String getRunCmd()
    { return(this.runCmd); }

  public void setClientClassPath(String ccp)
    { this.clientClassPath = ccp; }
  
  public String getClientClassPath()
    { return(this.clientClassPath); }
  
  public void setSelectedPackages(Vector sp)
    { this.selectedPackages = sp; }
  
  public Vector getSelectedPackages()
    { return(this.selectedPackages); }
 
  public void parseAndSetSelectedPackages(String pkgs)
  {
    // Clears the current vector in place, so a vector handed in earlier through
    // setSelectedPackages is emptied too; a null string leaves the list empty.
    this.selectedPackages.clear();
    if (pkgs == null)
      return;
    // StringTokenizer skips empty tokens, so "a;;b;" gives [a, b].
    StringTokenizer st = new StringTokenizer(pkgs,";");
    while(st.hasMoreTokens())
    {
      this.selectedPackages.add(st.nextToken());
    }
  }
   
  /**
    Joins the selected packages, each followed by ';'.
  */
  public String unParseAndGetSelectedPackages()
  {
    // An empty list gives ""; [a, b] gives "a;b;", which parseAndSetSelectedPackages reads back as
    // [a, b].
    java.util.Iterator it = this.selectedPackages.iterator();
    StringBuffer sb = new StringBuffer();
    while(it.hasNext())
    {
      sb.append(it.next());
      sb.append(";");
    }
    return(sb.toString());
  }
  
  public String toString()
  {
    return(this.mainClass);
  }


}
