/*
 * Lists the class files in one package directory of a project that changed since the same user
 * last asked about the same project and package. The time of each request is kept in a static
 * Hashtable shared by every instance, keyed by "userId:projectId:package". The first request for a
 * key returns every regular file. Paths come back relative to WEB-INF/classes, in an ArrayList
 * stored in ResultObject.result.
 */
package com.evrebex.server.util;

import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.ProjectUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class ClassDownload {
	static Hashtable datestampMap = null;
	static {
		datestampMap = new Hashtable();
	}

	public ResultObject getClassesChangedInPackage(Long userId, Long projectId, String pkgName) {
		ResultObject result = new ResultObject();
		
		// Both ids must be non-null, because longValue is called on them. A projectId of -1 builds
		// no directory and gives an empty list.
		final long projId = projectId.longValue();
		final long usrId = userId.longValue();
		final String dirStr = pkgName.replace('.','/');
		
		String key = usrId+":"+projId+":"+pkgName;
		final Date dt = (Date)datestampMap.get(key);
		long ts = 0;
		if(dt != null) {
			ts = dt.getTime();
		}
		final long timestamp = ts;

		System.out.println("ClassDownload.getClassesChangedInPackage: projId & resName & timestamp: " + projId+":"+pkgName+":"+timestamp);

		String dirPath = null;
		if (projId != -1) {
			ProjectSO pso = ProjectSO.getInstance();
			String pPath = null;
			// Collaborative projects read the user's own copy when a user id is given. Otherwise
			// the shared project directory is used. A failed lookup leaves pPath null.
			if (ProjectUtil.getInstance().isProjectCollab(projId) && usrId!=-1) {
				try {
					pPath = pso.getUserProjectDir(projId, usrId);
				} catch(Exception ex) {
				}
			} else {
				try {
					pPath = pso.getProjectDirPath(projId);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			dirPath = pPath + "/WEB-INF/classes/"+dirStr;
			System.out.println("dirPath: " + dirPath);
		}

		File dir = dirPath != null ? new File(dirPath) : null;

		FileFilter ff = new FileFilter() {
			public boolean accept(File file) {
				// A zero timestamp means no earlier request for this key, so every regular file is
				// accepted. Otherwise the check is strictly newer: with a stored 1000 ms, a file
				// modified at 1500 is included and one at 1000 is not.
				if(timestamp == 0) {
					return file.isFile();
				}
				System.out.println("Comparing: "+file.lastModified()+">"+timestamp);
				if(file.isFile() && file.lastModified() > timestamp) {
					return true;
				}
				return false;
			}
		};

		File[] files = dir != null ? dir.listFiles(ff) : null;

		// The stamp is updated on every call, even when no directory or files were found, so the
		// next call reports only files modified after this moment.
		datestampMap.put(key, new Date());
		ArrayList filesToDownload = new ArrayList();
		result.result = filesToDownload;
		if(files != null) {
			for(int i=0; i<files.length; i++) {
				System.out.println("filesToDownload.add: "+files[i].getName());
				// The package "com.a.b" with the file "X.class" gives "com/a/b/X.class".
				filesToDownload.add(dirStr+"/"+files[i].getName());
			}
		}

		return result;
	}

	/**
	 * Each call returns a new instance. The timestamps persist because the map is static.
	 */
	public static ClassDownload getInstance() {
		return new ClassDownload();
	}

	public static void main(String[] args) {
	}
}
