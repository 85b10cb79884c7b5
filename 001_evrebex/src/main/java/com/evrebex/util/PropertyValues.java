/*
 * Reads numeric settings from a Properties object, turning a missing, blank or unparseable entry
 * into the caller's default instead of an exception. Both readers take the same path: look up the
 * key, check for blank, then parse.
 */
package com.evrebex.util;

import java.util.Properties;

public class PropertyValues {


    public static int getInt(Properties prop, String key, int defaultValue) {
        String value = null;
        try {
            value = prop.getProperty(key);
            // Whitespace-only values count as absent, but a non-blank value is parsed untrimmed,
            // so " 5" fails parsing and yields the default.
            if (value == null || value.trim().length() == 0) {
                return defaultValue;
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            System.out.println("Bad value for property " + key + " = " + value);
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }


    public static long getLong(Properties prop, String key, long defaultValue) {
        String value = null;
        try {
            value = prop.getProperty(key);
            if (value == null || value.trim().length() == 0) {
                return defaultValue;
            }
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            System.out.println("Bad value for property " + key + " = " + value);
            return defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }



}
