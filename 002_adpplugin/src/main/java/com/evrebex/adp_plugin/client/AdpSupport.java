/*
 * Holds the plugin's settings in one static Properties object and derives servlet adapter
 * addresses from its BaseURL. addDefaultPropertiesObject swaps in the caller's object and then
 * calls init, which writes the derived keys into that same object.
 */
package com.evrebex.adp_plugin.client;

import java.util.Properties;

public class AdpSupport {

    /**
     * Starts empty so lookups made before any properties are supplied return null or the given
     * default.
     */
    private static Properties definedProperties = new Properties();

    public static void addDefaultPropertiesObject(Properties properties) {
        definedProperties = properties;                
        init();
    }
        
    public static void init() {
        String baseUrl = definedProperties.getProperty("BaseURL");

        //AdpPluginURL
        String adp_prefix = "com.evrebex.adp_plugin.servletadapter";
        // BaseURL is joined with no separator, so it must end with one; for example BaseURL B/
        // gives B/com.evrebex.adp_plugin.servletadapter.AdpPluginAdapter, and a missing BaseURL
        // yields a value starting with null.
        setProperty("AdpPluginURL", baseUrl + adp_prefix + ".AdpPluginAdapter");

        //AdpPluginURL_PL
        String adp_prefix_PL = "/servlet/" + adp_prefix;        
        // The _PL keys hold only the path part, starting with /servlet/.
        setProperty("AdpPluginURL_PL", (adp_prefix_PL + ".AdpPluginAdapter"));

        // ProjectServerURL
        String ps_prefix = "com.evrebex.servletadapter.PFAdapter";
        setProperty("ProjectServerURL", baseUrl + ps_prefix);

        // ProjectServerURL_PL
        String ps_prefix_PL = "/servlet/" + ps_prefix;
        setProperty("ProjectServerURL_PL", ps_prefix_PL);


        // TestsURL_PL
        setProperty("TestsURL_PL", (adp_prefix_PL + ".TestsAdapter"));

    }
    
    public static void setProperty(String prop, String val) {
        definedProperties.setProperty(prop, val);
    }

    public static String getProperty(String prop) {
        return definedProperties.getProperty(prop);
    }

    public static String getProperty(String prop, String def) {
        return definedProperties.getProperty(prop, def);
    }
    
}
