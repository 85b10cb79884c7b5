package com.evrebex.ncfs;

import com.evrebex.dataobjects.NCFile;

/**
 * A change of the project that the server must be told about.
 */
public class ProjectChangeEvent {

    public static final int DELETE = 2;

    int type;
    NCFile file;

    public ProjectChangeEvent(int type, NCFile file) {
        this.type = type;
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public NCFile getFile() {
        return file;
    }
}
