package com.evrebex.c_plugin.server;

import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.entity.ProjectSO;

/**
 * The C plug-in's project operations; the projects themselves are kept by CPPProjectImpl.
 */
public class CProjectManager
{
	public ResultObject createProject(Long userId, String projectName)
	{
		return CPPProjectImpl.getInstance().createProject(userId, projectName);
	}

	public ResultObject openProject(Long userId, String projectName) throws Exception
	{
		return CPPProjectImpl.getInstance().openProjectForUser(userId, projectName);
	}

	/** Gives the project the id under which the user's project of its name is stored. */
	public void setProjectId(Project project, Long userId) throws Exception
	{
		Project stored = ProjectSO.getInstance().getProjectInfo(userId, project.getName());
		if(stored != null)
			project.setId(stored.getId());
	}

	private static CProjectManager SINGLETON = new CProjectManager();

	public static CProjectManager getInstance()
	{
		return SINGLETON;
	}
}
