/*
 * Holds the settings of one project, identified by its id. Most settings are string values stored
 * in the configOptions map under the key constants below: typed setters write them and getters
 * read them back. The library list and the whole map can also be replaced through their setters.
 * The JDK choice is kept both in the map and in its own field.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * General properties and configurations of a Project
 *
 */
public class ProjectProperties implements Serializable
{
    long projectId = -1;
    ArrayList alMemberId = null;
    /**
     * The constructor creates this map empty. The named setters put into it without a null check,
     * so after setConfigOptions(null) they throw NullPointerException, while the getters that test
     * for null return null.
     */
    HashMap configOptions = null;
    ArrayList libsToBeIncluded = null;

    /**
     * Only setUserJdk writes this field. A map swapped in later by setConfigOptions leaves it
     * unchanged, so getUserJdkForProject and getProjectJDKValue can then return different values.
     */
    String jdkValue = null;

    /**
     * Keys under which the settings are stored in configOptions. A map passed to setConfigOptions
     * must use the same strings for the getters to find its values.
     */
    final static String PROJ_DIR = "PROJ_DIR";
    final static String USER_PROJDIR = "USER_PROJDIR";
    final static String PROJ_URL = "PROJ_URL";
    final static String PORT = "PORT";
    final static String USER_CONT = "USER_CONT";
    final static String JDK_VALUE = "jdk_value";

    public ProjectProperties(long projId)
    {
        projectId = projId;
        alMemberId = new ArrayList();
        configOptions = new HashMap();
        libsToBeIncluded = new ArrayList();
    }

    public long getProjectId()
    {
        return projectId;
    }

    public void setLibsList(ArrayList al)
    {
        libsToBeIncluded = al;
    }

    public ArrayList getLibsList()
    {
        return libsToBeIncluded;
    }

    public void setConfigOptions(HashMap confOptions)
    {
        configOptions = confOptions;
    }

    public HashMap getConfigOptions()
    {
        return configOptions;
    }

    public void setProjectDirectory(String projDir)
    {
        configOptions.put(PROJ_DIR, projDir);
    }

    public void setUserProjectDirectory(String userProjDir)
    {
        configOptions.put(USER_PROJDIR, userProjDir);
    }

    public void setProjectUrl(String url)
    {
        configOptions.put(PROJ_URL, url);
    }

    public void setPort(String port)
    {
        configOptions.put(PORT, port);
    }

    public String getProjectDirectory()
    {
        if(configOptions != null)
        {
            return (String)configOptions.get(PROJ_DIR);
        }
        else
        {
            return null;
        }
    }

    public String getProjectJDKValue()
    {
        return (String)configOptions.get(JDK_VALUE);
    }

    public String getUserProjectDirectory()
    {
        if(configOptions != null)
        {
            return (String)configOptions.get(USER_PROJDIR);
        }
        else
        {
            return null;
        }
    }

    public String getProjectUrl()
    {
        if(configOptions != null)
        {
            return (String)configOptions.get(PROJ_URL);
        }
        else
        {
            return null;
        }
    }

    public String getPort()
    {
        if(configOptions != null)
        {
            return (String)configOptions.get(PORT);
        }
        else
        {
            return null;
        }
    }

    public void setUserContext(String uc)
    {
        configOptions.put(USER_CONT, uc);
    }

    public String getUserContext()
    {
        if(configOptions != null)
        {
            return (String)configOptions.get(USER_CONT);
        }
        else
        {
            return null;
        }
    }

    public String toString()
    {
        // For id 5 with only a port set, this returns "ProjectId=5, properties= {PORT=8080}".
        // configOptions must be non-null here.
        return new StringBuffer().append("ProjectId=").append(projectId).append(", properties= ").append(configOptions.toString()).toString();
    }

    public void setUserJdk(String jdk)
    {
        // kept both in configOptions and as a field
        configOptions.put(JDK_VALUE, jdk);
        jdkValue = jdk;
    }

    public String getUserJdkForProject()
    {
        return jdkValue;
    }


    /**
     * Same as calling the constructor: each call returns a new instance with empty member, option
     * and library collections.
     */
    public static ProjectProperties getInstance(long projId)
    {
        ProjectProperties pp = new ProjectProperties(projId);
        return pp;
    }
}
