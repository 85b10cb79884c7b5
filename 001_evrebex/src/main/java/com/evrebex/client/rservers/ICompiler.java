package com.evrebex.client.rservers;

import com.evrebex.dataobjects.ResultObject;

/**
 * Compiles the projects of a user on the server.
 */
public interface ICompiler {

    public ResultObject compileAllPackagesInProject(long accountId, long userId, long projectId);
}
