package com.evrebex.client.rservers;

import com.evrebex.dataobjects.ResultObject;

import java.io.BufferedReader;
import java.util.Hashtable;

/**
 * The project, its folders and its files on the server. A file is named by its
 * type ("PackageFile" or "ProjectFile"), the id of its package or project, its
 * folder path below the project ("/dir/sub", "" for packages) and its name.
 */
public interface IProjectFile {

    public Hashtable getProject(long userId, long projectId);

    public ResultObject getTextFile(String type, long id, String dirPath, String file, long userId, Long projectId, String pkgName);

    public ResultObject saveTextFile(String type, long id, String dirPath, String file, long userId, Long projectId, BufferedReader fi, String pkgName);

    public ResultObject saveNonJavaFileToWebApp(long projectId, long pkgId, String file, Long userId);

    public ResultObject deleteFile(String type, long id, String dirPath, String file, long userId, Long projectId, String pkgName);

    public ResultObject addDirectory(long projectId, long userId, String dirPath, String dirName);

    public ResultObject addProjectFile(long projectId, long userId, String dirPath, String fileName);
}
