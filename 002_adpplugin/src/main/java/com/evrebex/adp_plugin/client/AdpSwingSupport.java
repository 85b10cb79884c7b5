/*
 * Loads icons, streams and URLs for resources looked up relative to this class, caching the Class
 * object in adpSwingSupportClass on first use. Each method prints a not-found message to standard
 * error and returns null when the resource is missing.
 */
package com.evrebex.adp_plugin.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

public class AdpSwingSupport {

    static Class adpSwingSupportClass;

    /**
     * Copies the resource into a byte array 1024 bytes at a time and builds the ImageIcon from
     * those bytes; a zero-length resource or an IOException also gives null.
     */
    public static ImageIcon makeIcon(String gifFile) {
        Class base_class;
        base_class = (adpSwingSupportClass == null) ? (adpSwingSupportClass = loadClass("com.evrebex.adp_plugin.client.AdpSwingSupport")) : adpSwingSupportClass;

        byte buffer[] = null;

        try {
            // Class.getResourceAsStream resolves a name without a leading slash against this
            // class's package.
            InputStream resource = base_class.getResourceAsStream(gifFile);

            if (resource == null) {
                System.err.println(gifFile + " not found.");
                return null;
            }

            BufferedInputStream in = new BufferedInputStream(resource);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

            buffer = new byte[1024];
            int n;
            // read returns -1 at end of stream, and the loop also stops on a zero count.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.flush();

            buffer = out.toByteArray();

            if (buffer.length == 0) {
                System.err.println("warning: " + gifFile + " is zero-length");
                return null;
            }
        } catch (IOException ioe) {
            System.err.println(ioe.toString());
            return null;
        }

        return new ImageIcon(buffer);
    }

    /**
     * Returns the open stream, which the caller must close.
     */
    public static InputStream getInputStream(String gifFile) {
        Class base_class;
        base_class = (adpSwingSupportClass == null) ? (adpSwingSupportClass = loadClass("com.evrebex.adp_plugin.client.AdpSwingSupport")) : adpSwingSupportClass;

        InputStream is = base_class.getResourceAsStream(gifFile);
        if (null == is) {
            System.err.println(gifFile + " not found.");
            return null;
        }

        return is;
    }

    public static URL getURL(String gifFile) {
        Class base_class;
        base_class = (adpSwingSupportClass == null) ? (adpSwingSupportClass = loadClass("com.evrebex.adp_plugin.client.AdpSwingSupport")) : adpSwingSupportClass;

        URL url = base_class.getResource(gifFile);
        if (null == url) {
            System.err.println(gifFile + " not found.");
            return null;
        }

        return url;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that carries it as its
     * cause, so callers need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
