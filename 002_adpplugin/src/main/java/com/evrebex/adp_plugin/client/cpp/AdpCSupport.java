/*
 * Keeps one shared Properties table of the C/C++ client's server URLs. addDefaultPropertiesObject
 * installs a table and runs init, which writes adapter URLs built from the table's BaseURL entry
 * and fixed servlet paths that need no base. Callers then read the entries back with getProperty.
 */
package com.evrebex.adp_plugin.client.cpp;

import java.util.Properties;

/** 
 * Holds the server URLs used by the C/C++ plugin client.
 */


public class AdpCSupport
{
  private static Properties definedProperties = new Properties();

  public static void addDefaultPropertiesObject(Properties props)
  {
    // The given object itself becomes the store, so the entries init writes also appear in the
    // caller's table.
    definedProperties = props;
    init();
  }

  public static void init()
  {
    String baseUrl =definedProperties.getProperty("BaseURL");
    String adp_prefix="com.evrebex.adp_plugin.servletadapter";
    setProperty("AdpCPluginURL",baseUrl+adp_prefix+".AdpCPluginAdapter");
    
    String adp_prefix_PL = "/servlet/com.evrebex.adp_plugin.servletadapter";
    setProperty("AdpCPluginURL_PL", adp_prefix_PL +".AdpCPluginAdapter");
    
    String c_prefix="com.evrebex.c_plugin.servletadapter";
    setProperty("CPPPluginURL",baseUrl+c_prefix+".CPPPluginAdapter");
    setProperty("CPPFileStreamServerURL",baseUrl+c_prefix+".CPPFileStreamServlet");
    String cpp_prefix_PL = "/servlet/com.evrebex.c_plugin.servletadapter.CPPPluginAdapter";
    setProperty("CPPServerURL_PL",cpp_prefix_PL);
    
  }

  public static void setProperty(String prop, String val)
  {
    definedProperties.setProperty(prop,val);
  }

  public static String getProperty(String prop)
  {
    return definedProperties.getProperty(prop);
  }

  public static String getProperty(String prop, String def)
  {
    return definedProperties.getProperty(prop, def);
  }

}
