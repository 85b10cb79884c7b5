package com.evrebex.client.common;

import com.evrebex.dataobjects.Constants;

import java.util.Properties;

/**
 * Settings given as system properties, with the defaults below.
 * ServerIP is the host (and port) that run addresses point to.
 */
public class PropertiesSupport {

    private static Properties defaults = new Properties();

    static {
        defaults.setProperty("ServerIP", Constants.SERVER_NAME);
    }

    public static String getProperty(String key) {
        return System.getProperty(key, defaults.getProperty(key));
    }
}
