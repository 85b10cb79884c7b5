package com.evrebex.adp_plugin.server;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

class JarObject {
    
    // list of ValueObject, after parsing of the jar file
    private Vector objList = new Vector();

    // timestamp when jar is modified
    private long modifiedTime = -1;
    
    // the path of the jar
    String jarPath = null;
    
    public JarObject(String path) {
        
        this.jarPath = path;   
        
        // Taken once here; File.lastModified gives 0 for a missing file.
        this.modifiedTime = (new File(jarPath).lastModified());
        
    }
    
    public void addToList(ValueObject obj) {
        
        objList.add(obj); 
    }
    
    public Iterator getObjList() {
        return objList.iterator();
    }
    
    /**
     * Any difference counts, so an older timestamp or a deleted jar also forces a reload.
     */
    public boolean isJarModified() {
        return this.modifiedTime != (new File(jarPath).lastModified());
    }
}
