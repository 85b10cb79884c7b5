/*
 * Wraps an exception with an error code that getMessageToBeDisplayed looks up in properties loaded
 * once, at class initialization, from a fixed file. When the code is found, "(key)" placeholders
 * are filled from the key-to-value map; otherwise the code itself is shown as the message.
 */
package com.evrebex.server.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Constructors to create UserExceptions which allow customizations of
 * a default predefined error message or an entirely custom error message
 * 
 */
public class UserException extends Exception {
     
    public UserException(Exception originalException, String errorCode, HashMap keyToCustomMsgMap) {
        super(originalException);
        this.errorCodeOrMessage = errorCode;
        this.keyToCustomMsgMap = keyToCustomMsgMap;
    }
    
    public void setKeyToCustomMsgMap(HashMap keyToCustomMsgMap) {
        this.keyToCustomMsgMap = keyToCustomMsgMap;
    }
    
    /**
     * A known code is customized, and an unknown code is returned unchanged. With no code it falls
     * back to getMessage(), which here is the cause's toString(), or null when the cause is null.
     */
    public String getMessageToBeDisplayed() {
        String msg = null;
        if(this.errorCodeOrMessage  != null) {
            msg = errorCodesToMessageMap.getProperty(this.errorCodeOrMessage);
            if(msg == null) {
                msg = this.errorCodeOrMessage;
            } else {
                msg = customizeMessageIfNeeded(msg);
            }
        } else {
            msg = getMessage();
        }
        return msg;
    }
    
    // Replaces the first "(key)" placeholder of each key with its custom value
    private String customizeMessageIfNeeded(String msg) {
        if(keyToCustomMsgMap == null) {
            return msg;
        }
        Iterator keys = keyToCustomMsgMap.keySet().iterator();
        String key = null;
        String val = null;
        while(keys.hasNext()) {
            key = (String)keys.next();
            val = (String)keyToCustomMsgMap.get(key);
            // Only the first occurrence is replaced; for example, key "1" with value "email" turns
            // "(1) exists" into "email exists".
            msg = msg.replaceFirst("\\(" + key + "\\)", val);    
        }    
        return msg;
    }
    
    String errorCodeOrMessage = null;    
    
    HashMap keyToCustomMsgMap = null;
    
    static Properties errorCodesToMessageMap = new Properties();
    
    static {
        // If the file is absent, the properties stay empty, so every code is displayed as its own
        // text.
        FileInputStream fInpStr = null;
        try {
          fInpStr = new FileInputStream("/devsquare/config/error_code_messages.txt");
            if(fInpStr != null) {
                errorCodesToMessageMap.load(fInpStr);    
            }
        } catch (FileNotFoundException fne) {
            // Ignore
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    
    public static void main(String args[]) {
        UserException u = new UserException(null, "Error_Username_Conflict", null);
        HashMap h = new HashMap();
        h.put("1", "email");
        u.setKeyToCustomMsgMap(h);
        String errMsg = u.getMessageToBeDisplayed();
        System.out.println(errMsg);
    }
}
