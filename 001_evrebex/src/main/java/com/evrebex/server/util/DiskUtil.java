/*
 * Provides java.io.File helpers for creating, renaming, moving, copying and deleting files and
 * directory trees, with the same int status codes and boolean results as DiskManager. Paths are
 * joined with "/". Tree operations recurse depth-first through moveDir, copyContentsFromDirToDir
 * and forceDeleteDir, and single files go through copyFile or moveFile. Compared with DiskManager,
 * more methods here treat a missing or unlistable directory as success, deleteDir reports success
 * for a path already gone, and one copy variant can keep files that already exist. One shared
 * instance lives in SINGLETON, and no other state is kept.
 */
package com.evrebex.server.util;

import com.evrebex.dataobjects.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DiskUtil {
	
	/**
	 * Built when the class loads and returned by getInstance; the public constructor still allows
	 * other instances.
	 */
	private static DiskUtil SINGLETON = new DiskUtil();
	
	/**
	 * Status codes for the int-valued methods; a newly created file from createFile is reported as
	 * ACTION_SUCCESS.
	 */
	public static final int ERROR_OCCURED = -1;
	public static final int ACTION_SUCCESS = 0;
	public static final int FILE_EXISTS = 1;
	public static final int FILE_CREATED = 2;
	public static final int DIR_EXISTS = 3;
	public static final int DIR_CREATED = 4;
	
	public DiskUtil() {
	}
	
	public static DiskUtil getInstance() {
		return SINGLETON;
	}
	
	/**
	 * Creates path/dirName with any missing parents; DIR_EXISTS means something is already at that
	 * path, which may be a file.
	 */
	public int createDir(String path, String dirName) {
		File f = new File(path + "/" + dirName);
		if(!f.exists()) {
			if(f.mkdirs()) {
				return DIR_CREATED;
			} else {
				return ERROR_OCCURED;
			}
		} else {
			return DIR_EXISTS;
		}
	}
	
	/**
	 * Full-path form that also prints a trace line to standard output for each of its three
	 * outcomes.
	 */
	public int createDir(String dir) {
		File f = new File(dir);
		if(!f.exists()) {
			if(f.mkdirs()) {
				System.out.println("if(f.mkdirs()) {");
				return DIR_CREATED;
			} else {
				System.out.println("ERROR_OCCURED");
				return ERROR_OCCURED;
			}
		} else {
			System.out.println("DIR_EXISTS;");
			return DIR_EXISTS;
		}
	}
	
	/**
	 * recursively move contents of directory to anothe dir.
	 * when all of the contents will be deleted this dir is also deleted
	 */
	public boolean moveDir(String fromDir, String toDir, String dir) throws java.io.IOException {
	    File oldD = new File(fromDir + "/" + dir);
	    File newD = new File(toDir + "/" + dir);
	    // mkdir makes only the final level, so toDir must exist; an existing target is reused
	    // because the result is not checked.
	    newD.mkdir();
	    
	    File[] files = oldD.listFiles();
	    for(int i = 0; i < files.length; i++) {
	        if(files[i].isFile()) {
	            // Each file is moved with renameTo; on the first failure the method returns,
	            // leaving the tree partly moved.
	            if(!moveFile(oldD.getAbsolutePath(), newD.getAbsolutePath(), files[i].getName())) {
	                return false;
	            }
	        } else if(!moveDir(oldD.getAbsolutePath(), newD.getAbsolutePath(), files[i].getName())) {
	                return false;                
	        }
	    }
	    
	    // Reached only after all children moved; File.delete removes the source only if it is now
	    // empty, and its result is not checked.
	    oldD.delete();
	    
	    return true;
    }
	
	public int renameDir(String dirPath, String oldDirName, String newDirName) {
		File f = new File(dirPath + "/" + oldDirName);
		File fn = new File(dirPath + "/" + newDirName);
		// An existing target name is never overwritten; DIR_EXISTS is returned instead.
		if(fn.exists()) {
			return DIR_EXISTS;
		} else {
			if(f.renameTo(fn)) {
				return ACTION_SUCCESS;	
			} else {
				return ERROR_OCCURED;
			}
		}
	}
		
	public int deleteDir(String dirPath) {
		File f = new File(dirPath);
		// A path that is already gone counts as deleted; otherwise only an empty directory or a
		// file can be removed, and anything else gives ERROR_OCCURED.
		if(!f.exists()) {
			return ACTION_SUCCESS;
		} else {
			if(f.delete()) {
				return ACTION_SUCCESS;
			} else {
				return ERROR_OCCURED;
			}
		}
	}
	
	/**
	 * Deletes a directory tree bottom-up, children before parent, because File.delete only removes
	 * empty directories.
	 */
	public boolean forceDeleteDir(File file) {
		File[] files = file.listFiles();
		// listFiles returns null for a path that is missing or not a directory; such a path,
		// including a plain file, returns true and is left untouched.
		if(files == null) {
			return true;
		}
		
		int size = files.length;
		for(int i = 0; i < size; i++) {
			if(files[i].isDirectory()) {
				// Child results are ignored; any leftover child makes the final delete of this
				// directory fail, which is the only result reported.
				forceDeleteDir(files[i]);
			} else {
				files[i].delete();
			}
		}				
		boolean flag = file.delete();				
		return flag;	
	}
	
	/**
	 * String entry point that wraps the path in a File and delegates.
	 */
	public boolean forceDeleteDir(String dirPath) {
		File f = new File(dirPath);		
		boolean flag = forceDeleteDir(f);
		return flag;
	}
	
	/**
	 * Empties the directory while keeping it, removing subtrees with forceDeleteDir; it returns
	 * true whatever the individual deletes did.
	 */
	public boolean cleanupDir(String dirPath) {
		File f = new File(dirPath);
		String[] files = f.list();
		if(files == null || files.length == 0) {
			return true;
		}
			int size = files.length;
			File f1 = null;
			for(int i = 0; i < size; i++) {
				f1 = new File(dirPath + "/" + files[i]);
				if(f1.isDirectory()) {
					forceDeleteDir(dirPath + "/" + files[i]);
				} else {
					f1.delete();
				}
			}
		return true;
	}
	
	/**
	 * createNewFile checks and creates atomically, so it can still return false if the file
	 * appears after the exists test; I/O errors propagate.
	 */
	public int createFile(String dirPath, String fileName) throws java.io.IOException {
		File f = new File(dirPath + "/" + fileName);
		if(f.exists()) {
			return FILE_EXISTS;
		} else {
			if(f.createNewFile()) {
				return ACTION_SUCCESS;
			} else {
				return ERROR_OCCURED;
			}
		}
	}
	
	/**
	 * Copies all files and dirs from one dir to other.
	 */
	public boolean copyContentsFromDirToDir(String fromDirStr, String toDirStr) throws java.io.IOException {
		File fromDir = new File(fromDirStr);
		File toDir = new File(toDirStr);
		
		// The target and any missing parents are created first so the copy can start at a fresh
		// path.
		if(!toDir.exists()) {
			toDir.mkdirs();
		}
		
		File[] files = fromDir.listFiles();
		// A source that is missing or not a directory copies nothing and counts as success.
		if(files == null) {
			return true;			
		}
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				if(!copyFile(files[i].getAbsolutePath(), toDirStr + "/" + files[i].getName())) {
					return false;
				}
			} else {
				//create dir
				File f = new File(toDirStr + "/" + files[i].getName());
				f.mkdir();
				//copy
				if(!copyContentsFromDirToDir(files[i].getAbsolutePath(), toDirStr + "/" + files[i].getName())) {
					return false;
				}
			}
		}
		return true;
	}		
	
	/**
	 * copy ContentsFromDirToDir
	 */
	public boolean copyContentsFromDirToDir(String fromDirStr, String toDirStr, boolean overWrite) throws java.io.IOException {		
		// Same walk as the two-argument copy, but overWrite decides what happens to files already
		// in the target: true replaces them, false keeps the existing copy. For example, with
		// overWrite false and to/a.txt present, from/a.txt is skipped and no error results.
		File fromDir = new File(fromDirStr);
		File toDir = new File(toDirStr);
		
		if(!toDir.exists()) {
			toDir.mkdirs();
		}
		
		File[] files = fromDir.listFiles();
		if(files == null) {
			return true;			
		}
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {		    	
		    	//Check exist 
		    	File fromFile = files[i];
		    	File toFile = new File(toDirStr + "/" + files[i].getName());
		    	if(overWrite) {
		            if(!copyFile(files[i].getAbsolutePath(), toDirStr + "/" + files[i].getName())) {
						return false;
					}	
		        } else {
		            // Only absent targets are copied in keep mode; an existing entry of that name,
		            // even a directory, is left alone and counts as done.
		            if(!toFile.exists()) {
		                if(!copyFile(files[i].getAbsolutePath(), toDirStr + "/" + files[i].getName())) {
						return false;
		                }
		            }
		        }
			} else {
				//create dir
				File f = new File(toDirStr + "/" + files[i].getName());
				// Existing subdirectories are reused, and overWrite is passed down so the whole
				// tree follows one policy.
				if(!f.exists()) {
	                f.mkdir();                
                }
				//copy
				if(!copyContentsFromDirToDir(files[i].getAbsolutePath(), toDirStr + "/" + files[i].getName(), overWrite)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * only files
	 */
	public boolean copyFilesFromDirToDir(String fromDirStr, String toDirStr) throws java.io.IOException {
		File fromDir = new File(fromDirStr);
		File toDir = new File(toDirStr);
		
		File[] files = fromDir.listFiles();
		// Copies only regular files at the top level; subdirectories are skipped, a missing source
		// counts as success, and toDir must already exist because it is not created here.
		if(files == null) {
			return true;
		}
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				if(!copyFile(files[i].getAbsolutePath(), toDirStr + "/" + files[i].getName())) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Path form that wraps both arguments in File and delegates.
	 */
	public boolean copyFile(String from, String to) {
        return copyFile(new File(from), new File (to));		
	}
	
	/**
	 * Copies in 300-byte chunks; opening the target truncates any existing file, so the copy
	 * overwrites it. An IOException is printed and reported as false.
	 */
	public boolean copyFile(File from, File to) {
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(from));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(to));
			
			byte[] b = new byte[300];
			int num = bis.read(b, 0, b.length);
			// read gives -1 only at end of stream, and each pass writes just the num bytes
			// actually read.
			while(num != -1) {
				bos.write(b, 0, num);
				num = bis.read(b, 0, b.length);
			}
			bos.flush();
			bos.close();
			bis.close();
		} catch(IOException ie) {
			ie.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Writes into toDir under the source's file name, replacing a file already there, using a
	 * 2400-byte buffer.
	 */
	public boolean copyFileToDir(String from, String toDir) {
		File fromF = new File(from);
		File toF = new File(toDir + "/" + fromF.getName());
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fromF));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(toF));			
			byte[] b = new byte[2400];
			int num = bis.read(b, 0, b.length);
			while(num != -1) {
				bos.write(b, 0, num);
				num = bis.read(b, 0, b.length);
			}
			bos.flush();
			bos.close();
			bis.close();
		} catch(IOException ie) {
			ie.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Moves the regular files directly in fromDir one by one and leaves subdirectories; the first
	 * failed rename returns false with earlier files already moved.
	 */
	public boolean moveFiles(String fromDir, String toDir) {
		File f = new File(fromDir);
		String[] files = f.list();
		File f1 = null;
		for(int i = 0; i < files.length; i++) {
			f1 = new File(fromDir + "/" + files[i]);
			if(f1.isFile() && !moveFile(fromDir, toDir, files[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * renameTo reports failure by returning false, not by throwing; it can fail, for instance,
	 * across file systems.
	 */
	public boolean moveFile(String fromDir, String toDir, String fileName) {
		File f = new File(fromDir + "/" + fileName);
		return f.renameTo(new File(toDir + "/" + fileName));
	}
	
	public boolean renameFile(String dir, String oldFileName, String newFileName) {
		File f = new File(dir + "/" + oldFileName);
		return f.renameTo(new File(dir + "/" + newFileName));
	}
	
	public boolean deleteFile(String filePath) {
		File f = new File(filePath);
		// File.delete returns false for a missing path or a non-empty directory.
		return f.delete();
	}		
	
	/**
	 * Removes only the regular files directly in the directory; a missing directory counts as
	 * success, and the first file that cannot be deleted returns false.
	 */
	public boolean deleteFilesInDir(String filePath) {
		File f = new File(filePath);
		File[] files = f.listFiles();
		if(files == null) {
			return true;
		}
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				if(!files[i].delete()) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Collects Files and its last modification date.
	 * Recursive method.
	 */
	public ArrayList getFilesAndDatesForDir(String dir, ArrayList al) {
		// Passing null starts a new list; recursive calls share the same list, so all entries land
		// in one result.
		if(al == null) {
			al = new ArrayList();
		}
		File dirFile = new File(dir);
		File[] files = dirFile.listFiles();
		Object[] objArr = null;
		Date dt = null;
		for(int i = 0; i < files.length; i++) {
			if(files[i].isFile()) {
				// Each entry is an Object[2]: the absolute path with backslashes turned into '/',
				// then the last-modified time as a Date.
				objArr = new Object[2];
				dt = new Date(files[i].lastModified());
				objArr[0] = files[i].getAbsolutePath().replace('\\', '/');
				objArr[1] = dt;
				al.add(objArr);
			} else {
				// Every non-file entry is walked as a directory, depth-first, so a subtree's files
				// appear where that subdirectory was listed.
				getFilesAndDatesForDir(files[i].getAbsolutePath(), al);
			}
		}
		return al;
	}
	
	/**
	 * Tries TEMP_DIR/temp0, temp1 and so on, and returns the first unused name; no file is
	 * created, so the name is only free at the time of the check.
	 */
	public String generateTempFileName() {
		int i = 0;
		String consts = Constants.TEMP_DIR + "/temp";
		String fname = consts + i;
		File f = new File(fname);
		while(f.exists()) {
			i++;
			fname = consts + i;
			f = new File(fname);
		}
		
		return fname;
	}
	
	/**
	 * FileFilter accepting only regular files; as a non-static inner class it is constructed
	 * through a DiskUtil instance.
	 */
	class FilesFilter implements FileFilter {
		public boolean accept(File f) {
			if(f.isFile()) {
				return true;
			} else {
				return false;
			}
		}
	}


}
