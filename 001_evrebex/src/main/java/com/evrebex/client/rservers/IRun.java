package com.evrebex.client.rservers;

import com.evrebex.dataobjects.ResultObject;

/**
 * Runs classes and the user's Tomcat instance on the server.
 */
public interface IRun {

    public ResultObject runClass(Long userId, Long projectId, String className, String params);

    public ResultObject startTomcatInstance(Long userId, Long projectId);

    public ResultObject stopTomcatInstance(Long userId);
}
