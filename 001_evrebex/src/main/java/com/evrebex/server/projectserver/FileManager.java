/*
 * Creates, writes, reads, renames and deletes files in a user's project directory, each path being
 * the directory ProjectSO gives for the project and user, then dir, then the file name. addFile,
 * renameFile and deleteFile report failure as a message under HK_ERROR in the returned table,
 * which stays empty on success. saveTextFile puts the message in the ResultObject's error,
 * openFile returns null, and saveFile throws to its caller.
 */
package com.evrebex.server.projectserver;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.DiskUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Files of the users' projects; dir is the file's directory relative to the user's project
 * directory (for example "java_src/com/pkg").
 */
public class FileManager {
	public void init() {
	}

	/**
	 * Throws when projectId or userId is null, because both are unboxed; dir "java_src/com/pkg"
	 * gives "<project dir>/java_src/com/pkg".
	 */
	private String getDir(Long projectId, String dir, Long userId) throws Exception {
		return ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue()) + "/" + dir;
	}

	/**
	 * Creates the file empty; HK_ERROR when it exists already or cannot be made.
	 */
	public Hashtable addFile(Long projectId, String dir, String name, Long userId) {
		Hashtable result = new Hashtable();
		try {
			String path = getDir(projectId, dir, userId);
			// Makes the missing directories first, so that a file can be added to a folder or
			// package that has none on disk yet.
			new File(path).mkdirs();
			int res = DiskUtil.getInstance().createFile(path, name);
			if (res == DiskUtil.FILE_EXISTS) {
				result.put(Constants.HK_ERROR, "File " + name + " already exists.");
			} else if (res != DiskUtil.ACTION_SUCCESS) {
				result.put(Constants.HK_ERROR, "File " + name + " could not be created.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, "Error occurred while adding the file: " + e.getMessage());
		}
		return result;
	}

	public void saveFile(Long projectId, String dir, String name, Long userId, String content) throws Exception {
		String path = getDir(projectId, dir, userId);
		new File(path).mkdirs();
		// Replaces any content the file already has.
		FileOutputStream os = new FileOutputStream(new File(path, name));
		os.write(content.getBytes("UTF-8"));
		os.close();
	}

	/**
	 * Saves a file the client edited: a package file (Constants.PACKAGE_FILE) into the package's
	 * directory under java_src, any other into dir.
	 */
	public ResultObject saveTextFile(String fileType, Long id, String dir, String name, Long userId,
			Long projectId, String content, String pkgName) {
		ResultObject ro = new ResultObject();
		if (Constants.PACKAGE_FILE.equals(fileType)) {
			// The dir passed in is ignored here; pkgName "com.pkg" gives JAVA_SRC_DIR_NAME +
			// "/com/pkg".
			dir = Constants.JAVA_SRC_DIR_NAME + "/" + pkgName.replace('.', '/');
		}
		try {
			saveFile(projectId, dir, name, userId, content);
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while saving the file: " + e.getMessage();
		}
		// An unset error means the file was saved.
		return ro;
	}

	/**
	 * The file's content, or null when it cannot be read.
	 */
	public InputStream openFile(Long projectId, String dir, String name, Long userId) {
		try {
			// The caller owns the stream and must close it.
			return new FileInputStream(new File(getDir(projectId, dir, userId), name));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Hashtable renameFile(Long projectId, String dir, String oldName, String newName, Long userId) {
		Hashtable result = new Hashtable();
		try {
			String path = getDir(projectId, dir, userId);
			// Checked before renaming, so an existing file of the new name is never overwritten.
			if (new File(path, newName).exists()) {
				result.put(Constants.HK_ERROR, "File " + newName + " already exists.");
			} else if (!DiskUtil.getInstance().renameFile(path, oldName, newName)) {
				result.put(Constants.HK_ERROR, "File " + oldName + " could not be renamed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, e.getMessage());
		}
		return result;
	}

	public Hashtable deleteFile(Long projectId, String dir, String name, Long userId) {
		Hashtable result = new Hashtable();
		try {
			if (!DiskUtil.getInstance().deleteFile(getDir(projectId, dir, userId) + "/" + name)) {
				result.put(Constants.HK_ERROR, "File " + name + " could not be deleted.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put(Constants.HK_ERROR, e.getMessage());
		}
		return result;
	}
}
