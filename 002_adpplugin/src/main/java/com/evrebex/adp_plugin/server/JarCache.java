/*
 * Caches the parsed contents of jar files, keyed by path, in a 150-entry least-recently-used map
 * reached through one shared instance. getJarObject returns the cached JarObject while the jar's
 * last-modified time still equals the one recorded when it was loaded; otherwise updateCache
 * checks again under the same lock and createCache rebuilds the entry with readJar. readJar walks
 * the jar's file entries and turns each .java, .class, .txt, .jsp, .htm and .html file into a
 * ValueObject on the JarObject. Access to the map in getJarObject, updateCache and isJarCached
 * goes through the LOCK monitor.
 */
package com.evrebex.adp_plugin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.LRUMap;

public class JarCache {
    
    public static JarCache SINGLETON = new JarCache();
    
    /**
     * True only when the path is in the table and the jar file's last-modified time equals the one
     * its JarObject recorded at construction; a stale entry reports false, so callers rebuild it.
     */
    public boolean isJarCached(String path) {
        
        synchronized(LOCK) {
            boolean cacheFlag = false;
            // The assignment stores the containsKey result, so an unknown path leaves cacheFlag
            // false and skips the staleness check.
            if (cacheFlag = jarTable.containsKey(path)) {
                
                JarObject jo = (JarObject)jarTable.get(path);
                cacheFlag = !jo.isJarModified();
            }
            return cacheFlag;
        }
    }
    
    /**
     * Java monitors are reentrant, so isJarCached can take this lock again while getJarObject or
     * updateCache already holds it.
     */
    private Object LOCK = new Object();
    
    /**
     * The lock is released between this check and updateCache, so two threads may both miss here;
     * the second check inside updateCache stops the jar being read twice.
     */
    public JarObject getJarObject(String path) throws Exception {
        
        synchronized(LOCK) {
            if (this.isJarCached(path)) {
                return (JarObject)jarTable.get(path);
            }
        }
        
        // Sync entire update.
        return updateCache(path);
    }
    
    private JarObject updateCache(String path) throws Exception {
        
        synchronized(LOCK) {
            
            // Now with lock, need to check again if it is cached.. after aquiring the lock, since it might have been cached when waiting for the lock.
            if (!isJarCached(path)) {
                
                this.createCache(path);
                return (JarObject)jarTable.get(path);
                
            } else {
                return (JarObject)jarTable.get(path);    
            }
        }
    }
    
    /**
     * Holds at most 150 paths; putting a new path into a full map evicts the least recently used
     * one, and get refreshes an entry's recency.
     */
    private LRUMap jarTable = new LRUMap(150);
    
    /**
     * Reads the whole jar and then puts the result, replacing any stale entry for the same path;
     * reached through updateCache, it runs while LOCK is held, so other callers wait during the
     * read.
     */
    public void createCache(String path) throws Exception {
        
        System.out.println("Updating jar cache for " + path);
        JarObject jObject = readJar(path);
        
        if (jObject != null) {
            // cache the jObject
            jarTable.put(path, jObject);
        } else {
            throw new Exception("No Cache Object for jar file " + path);
        }
    }
    
    
    
    private JarObject readJar(String path) throws Exception {
        
        JarObject jObject = new JarObject(path);
        JarFile jar = null;
        try
        {
           // The finally block closes the jar even when a reader throws, such as for a .java file
           // with no package line.
           jar = new JarFile(path);
           Enumeration enumer = jar.entries();

           while (enumer.hasMoreElements()) {

               JarEntry entry = (JarEntry) enumer.nextElement();
               String dirPath = null;
               if (!entry.isDirectory()){
                   dirPath = entry.getName();
                   
                   String[] tokens = dirPath.split("/");
                   // The last path segment is the file name, e.g. "com/a/Foo.class" gives
                   // "Foo.class".
                   String name = tokens[tokens.length - 1];
                   

                   // Only this test is case-sensitive. "x.html" does not end with ".htm", so it
                   // reaches the html branch; entries with any other extension are skipped.
                   if (name.endsWith(".java")) {
                    
                       readingJavaFileFromJar(name, jar.getInputStream(entry), entry.getSize(), jObject);
                    } else if (name.toLowerCase().endsWith(".class")) {
                       
                        readingFileFromJar(name, jar.getInputStream(entry), entry.getSize(), jObject, "class", dirPath);
                        
                    } else if (name.toLowerCase().endsWith(".txt")) {
                        
                        readingFileFromJar(name, jar.getInputStream(entry), entry.getSize(), jObject, "txt", dirPath);
                        
                    } else if (name.toLowerCase().endsWith(".jsp")) {
                        
                        readingFileFromJar(name, jar.getInputStream(entry), entry.getSize(), jObject, "jsp", dirPath);
                        
                    } else if (name.toLowerCase().endsWith(".htm")) {
                        
                        readingFileFromJar(name, jar.getInputStream(entry), entry.getSize(), jObject, "htm", dirPath);
                        
                    } else if (name.toLowerCase().endsWith(".html")) {
                        
                        readingFileFromJar(name, jar.getInputStream(entry), entry.getSize(), jObject, "html", dirPath);
                    }
                  
               }
           }
        } finally {
            
            if (jar != null) {
                jar.close();    
            }
        }
        return jObject;
    }
    
    
    final Charset charset = Charset.forName("ISO-8859-15");
    final CharsetDecoder decoder = charset.newDecoder();
    
    Pattern packagePattern = Pattern.compile("[\\s]*package[\\s]+[\\d\\w\\.\\s]+;");
    
    private void readingJavaFileFromJar(String fileName, InputStream input, long fileSize, JarObject jo) throws Exception {
        
        // The buffer is sized from the entry's reported size, and the loop keeps reading until it
        // is full or the stream ends.
        byte buf[] = new byte[(int)fileSize];
        
        // a single read may return only part of a compressed entry
        int nTotalRead = 0;
        int nRead;
        while (nTotalRead < buf.length && (nRead = input.read(buf, nTotalRead, buf.length - nTotalRead)) > 0) {
            nTotalRead += nRead;
        }
        input.close();
        
        // The decoded text is used only to find the package; the ValueObject keeps the raw bytes.
        String content = new String(buf);
        
        Matcher match = packagePattern.matcher(content);
        
        String pkgName = null;
        if (match.find()) {
            pkgName = match.group().trim();
            
            // The match is trimmed to start with "package", so index 8 skips that word and one
            // whitespace character, and the last character dropped is ";": "package a.b;" gives
            // "a.b".
            pkgName = pkgName.substring(8, pkgName.length() - 1).trim();
            
        } else {
            // search package through old way; line.endsWith....
            pkgName = this.getPkgThroughOldWay(content);
        }
        
        if (pkgName == null) {
            
            throw new Exception("Package name not found while parsing java file for test creation." + fileName);
            
        } 

        jo.addToList(new ValueObject(pkgName, buf, fileName, "java"));
        
    }
    
    private void readingFileFromJar(String fileName, InputStream input, long fileSize, JarObject jo, String type, String dirPath) throws IOException {
        
        // package, could be partitioned. assume that each buf will at least > file size.
        byte buf[] = new byte[(int)fileSize];
        
        int nTotalRead = input.read(buf);
        
        if (nTotalRead < 0) {
            nTotalRead = 0;
        }
        
        int nRead = -1;
        
        while((nRead = input.read(buf, nTotalRead, buf.length - nTotalRead)) > 0) {
            
            nTotalRead += nRead;
        }
        
       input.close();
       
       String dName = "";
       
       // file name must be at the end
       int index = dirPath.indexOf(fileName);
       
       if (index > -1) {
           // The directory prefix is everything before the file name, e.g. "com/a/Foo.class" gives
           // "com/a/"; a root-level entry gives "".
           dName = dirPath.substring(0, index);
       }

       jo.addToList(new ValueObject(dName, buf, fileName, type));
    }
    
    
    private String getPkgThroughOldWay(String content) {
        
        // The fallback takes the first line that starts with "package " and ends with ";". The
        // substring runs from just after "package " to the first semicolon, so "package x.y;"
        // gives "x.y". It returns null when no line matches.
        String[] lines = content.split("[\r?\n]");
        for (int i = 0; i < lines.length; i++) {
            
            if (lines[i].startsWith("package ") && lines[i].endsWith(";")) {
                
                int sind = lines[i].indexOf("package ");
                int lind = lines[i].indexOf(";");
                
                // Get the package string.
                return lines[i].substring(sind + 8, lind);
            }
            
        }
        
        return null;
    }
    
}
