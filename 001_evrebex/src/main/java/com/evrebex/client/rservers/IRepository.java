package com.evrebex.client.rservers;

import com.evrebex.dataobjects.ResultObject;

/**
 * Adds packages and package files to the project on the server.
 */
public interface IRepository {

    public ResultObject addFile(Long projectId, Long userId, String pkgName, String fileName);

    public ResultObject addPackage(Long projectId, Long userId, String pkgName);
}
