/*
 * Backs up parts of an account's projects or repository as jar files, lists those backups as a
 * tree, and writes their entries back into the account's directory. Each archive method works out
 * a source directory and a path relative to it. It names the jar by scope and a date stamp, then
 * createJar runs the external jar tool into a per-account backup folder. The restore methods open
 * a JarFile and pass each file entry to restoreFile, which writes it under the account root inside
 * the backup's folder name. init must run first, since every public method uses the manager fields
 * it fills. Paths supplied by callers are checked with hasParentSegment, and failures come back in
 * ResultObject.error.
 */
package com.evrebex.server.misc;

import com.evrebex.dataobjects.Account;
import com.evrebex.dataobjects.Archive;
import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.NCPackage;
import com.evrebex.dataobjects.Project;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.adminserver.AccountManager;
import com.evrebex.server.projectserver.ProjectManager;
import com.evrebex.server.projectserver.RepositoryManager;
import com.evrebex.server.projectserver.entity.PackageSO;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.Log;
import com.evrebex.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.tree.DefaultMutableTreeNode;

public class ArchiveManager {
    /**
     * These three managers are null until init copies them from AppServer.
     */
    AccountManager am;
    ProjectManager pm;
    RepositoryManager rm;

    public void init(){
        am = AppServer.getAccountManager();
        pm = AppServer.getProjectManager();
        rm = AppServer.getRepositoryManager();
    }


    /**
     * The scope depends on which strings are empty: an empty dir_path archives the whole project
     * and ignores file_name; a dir_path alone archives that directory; both together archive one
     * file.
     */
    public ResultObject archiveProjectFile(long projectId, String dir_path, String file_name,long accountId){
        Log.pr("archiveProjectFile Start");
        ResultObject ro = new ResultObject();
        try{
            Account account = am.getAccountObject(accountId);
            String archive_path = Constants.BACKUP_DIR + "/" + account.getDir() +"/"+Constants.PROJECTS_DIR_NAME;
            SimpleDateFormat sdf = new SimpleDateFormat("(MMM-dd-yyyy)");
            Project project = pm.getProjectInfo(projectId);
            String project_name = project.getName();
            String archive_name = "";
            // source_dir is the rooted parent handed to jar -C, and source_file starts as the
            // project's own folder relative to it.
            String source_dir = Util.getTotalDirPathWithRoot(project.getDirPath());
            String source_file = project.getDir();
            String dateStr = sdf.format(new Date());
            Log.pr(dateStr);
            // Any ".." segment is refused before these values are joined into a path.
            if(hasParentSegment(dir_path) || hasParentSegment(file_name)){
                ro.error = Constants.HK_ERROR;
                return ro;
            }
            if(dir_path.length()!=0){
                source_file = source_file + "/" + dir_path;
                if(file_name.length()!=0){
                    source_file = source_file +"/" + file_name;
                    // Slashes become dashes so a nested path fits in one file name, e.g. dir_path
                    // "src/util", file "A.java" and project "P" give "File-src-util-A.java-in-P-"
                    // followed by the date stamp.
                    String dir_name = dir_path.replace('/','-');
                    archive_name = "File-" +dir_name+  "-"+file_name +"-in-"+project_name+ "-"+dateStr;
                }else{
                    String dir_name = dir_path.replace('/','-');
                    archive_name = "Dir-"+ dir_name + "-in-"+project_name  + "-"+dateStr;
                }
            }else{
                archive_name = "Project-" + project_name + "-"+dateStr;
            }
            Log.pr("jar"+ archive_path +"/"+archive_name + " src=" + source_dir+"/"+source_file);
            // When the jar is created, result and error are both left unset.
            if(!createJar(archive_path,archive_name,source_dir,source_file)){
                ro.error = "Error Occured while creating backup file";
            }
        }catch(SQLException se){
            se.printStackTrace();
            ro.error = Constants.HK_ERROR;
        }catch(Exception ex){
            ex.printStackTrace();
            ro.error = Constants.HK_ERROR;
        }
        Log.pr("archiveProjectFile end");
        return ro;
    }

    /**
     * A packageId of -1 archives the account's whole repository; otherwise file_name chooses
     * between one file and the whole package.
     */
    public ResultObject archiveRepositoryFile(long packageId,String file_name,long accountId){
        Log.pr("archiveRepositoryFile Start pkg"+packageId + " File" + file_name + accountId) ;
        ResultObject ro = new ResultObject();
        try{
            Account account = am.getAccountObject(accountId);
            Log.pr("archive path" + Constants.BACKUP_DIR+ "/" +account.getDir() + "/Repository");
            String archive_path = Constants.BACKUP_DIR+ "/" +account.getDir() + "/Repository";
            SimpleDateFormat sdf = new SimpleDateFormat("(MMM-dd-yyyy)");
            String package_name="";
            String package_path ="";
            String archive_name = "";
            String source_dir = "";
            // "." together with an empty source_dir is what the jar command receives when the
            // whole repository is archived.
            String source_file = ".";

            String dateStr = sdf.format(new Date());
            Log.pr("date" + dateStr);
            if(packageId!=-1){
                NCPackage ncpackage = rm.getPackageObject(packageId);
                Project proj = ProjectSO.getInstance().getProjectInfo(new Long(ncpackage.getProjectId()));
                // The package's folder is taken relative to the account's repository folder for
                // the package's project.
                source_dir = PackageSO.getInstance().getAccountRepositoryDir(account,proj);
                package_path = ncpackage.getDir();
                source_file = package_path;
                Log.pr("pkg " + package_path);
                if(file_name.length()!=0){
                    source_file = source_file + "/"+file_name;
                    // Dots in the package name become dashes, e.g. package "com.x" and file
                    // "A.java" give "File-com-x-A.java-" followed by the date stamp.
                    archive_name = "File-"+ ncpackage.getName().replace('.','-') +"-"+ file_name + "-" +dateStr;
                }else{
                    archive_name = "Package-"+ ncpackage.getName().replace('.','-') + "-" +dateStr;
                }
            }else{
                archive_name = "Repository-"+dateStr;
            }
            
            Log.pr("jar "+ archive_path +"/"+archive_name + " src=" + source_dir+"/"+source_file);
            if(!createJar(archive_path,archive_name,source_dir,source_file)){
                ro.error = "Error Occured while creating backup file";
            }
        }catch(Exception se){
            se.printStackTrace();
            ro.error = Constants.HK_ERROR;
        }
        Log.pr("archiveRepositoryFile end");
        return ro;
    }
    /**
     * Runs jar with -c to create, -f to name the output file and -M to skip the manifest. -C
     * switches into source_path first, so entries are stored relative to it, e.g. "pkg/A.java".
     * Success is judged by whether the tool wrote anything to its error stream.
     */
    private boolean createJar(String archive_path,String archive_name,String source_path,String source_file){
        Log.pr("creating archive in "+ archive_path + " name " +archive_name + " from " + source_path + " file "+source_file);
        File jarFile = new File(archive_path);
        boolean exists = jarFile.exists();
        Log.pr("Backup Dir exists="+ exists);
        // The outcome of mkdirs is only logged; a folder that could not be made shows up later as
        // jar error output.
        if(!exists){
            Log.pr("Creating dir:="+jarFile.mkdirs());
        }
       String err=""; 
        try{
            Runtime r = Runtime.getRuntime();
            // This joined string is only printed; the process is started from the array below.
            String command = "jar -cfM "+ archive_path +"/"+archive_name+".jar -C "+source_path + " "+source_file;
             System.out.println(command);
             // arguments passed separately so that names cannot add extra options
             Process c = r.exec(new String[]{"jar", "-cfM", archive_path +"/"+archive_name+".jar", "-C", source_path, source_file});
            InputStream is = c.getErrorStream();
            int n;
            // Reading stops only when the jar process closes its error stream, so this call waits
            // for the tool to finish.
            while((n=is.read())!=-1){
                err = err + (char)n;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        if(err.equals("")){
            return true;
        }else{
            Log.pr("Archive Error:" + err);
            return false;
        }
    }

    /**
     * Builds one tree node per subfolder of the account's backup folder, a child per jar file in
     * it and a leaf per file entry. A missing backup folder gives an empty Archive.
     */
    public ResultObject openArchive(long accountId){
        Log.pr("openArchive Start "+ accountId) ;
        ResultObject ro = new ResultObject();
        try{
            Account account = am.getAccountObject(accountId);
            String archive_path = Constants.BACKUP_DIR+ "/" +account.getDir();
            Archive archiveNode = new Archive();
            File dir_ = new File(archive_path);
            String dir[] = dir_.list();
            if(!dir_.exists()){
                ro.result = archiveNode;
                return ro;
            }
            for(int k=0;k<dir.length;k++){
                Log.pr(dir[k]);
                File fi = new File(archive_path+"/"+dir[k]);
                DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(dir[k]);
                String[] files = fi.list();
                for(int i=0;i<files.length;i++){
                    Log.pr(files[i]);
                    // A jar that cannot be read sets the error but the loop goes on, so the result
                    // can hold the other jars and an error together.
                    try{
                        JarFile jarFile = new JarFile(archive_path+"/"+dir[k]+ "/" +files[i]);
                        DefaultMutableTreeNode jarNode = new DefaultMutableTreeNode(files[i]);
                        Enumeration enumer = jarFile.entries();
                        while(enumer.hasMoreElements()){
                             ZipEntry zipEntry = (ZipEntry)enumer.nextElement();
                             // Directory entries are skipped so only file entries become leaves.
                             if(zipEntry.isDirectory()){
                                 continue;
                             }
                            jarNode.add(new DefaultMutableTreeNode(zipEntry.getName()));
                        }
                        dirNode.add(jarNode);
                    }catch(Exception ex){ 
                        ex.printStackTrace();
                        ro.error = "Error occured in reading Reading Archive";
                    }
                    
                }
                archiveNode.addArchiveNode(dirNode);
            }
            ro.result = archiveNode;


        }catch(Exception se){
            se.printStackTrace();
            ro.error = Constants.HK_ERROR;
        }
        Log.pr("openArchive End "+ accountId) ;
        return ro;
    }
    /**
     * Returns a stream over entry file_name of the jar at jar_path, relative to the account's
     * backup folder. When restore is true, the entry is also written back to disk. The result is
     * null when jar_path has a ".." segment or when the jar or entry cannot be opened.
     */
    public InputStream getFileContent(long accountId,String jar_path,String file_name,boolean restore){
        InputStream is = null;
        try{
            Account account = am.getAccountObject(accountId);
            String archive_path = Constants.BACKUP_DIR+ "/" +account.getDir()+"/"+jar_path;
            Log.pr("getFileContent Arcvhive path" + jar_path);
            if(hasParentSegment(jar_path)){
                return is;
            }
            Log.pr("getFileContent ZipEntry" + file_name);
            try{
                JarFile jf = new JarFile(archive_path);
                ZipEntry zipEntry = jf.getEntry(file_name);
                is = jf.getInputStream(zipEntry);
                if(restore){
                    // A second stream is opened because restoreFile reads its stream to the end
                    // and closes it, while the first one goes back to the caller.
                    InputStream is2 = jf.getInputStream(zipEntry);
                    // The jar's folder name is kept, e.g. jar_path "Repository/Package-a-b.jar"
                    // with entry "a/b/X.java" restores to the account root plus
                    // "/Repository/a/b/X.java".
                    String destination_path = Util.getTotalDirPathWithRoot(account.getTotalDirPath())+"/"+jar_path.substring(0,jar_path.lastIndexOf("/")+1)+zipEntry.toString();
                    restoreFile(destination_path,is2);
                }
            }catch(Exception ex){
                Log.pr("Error readinf zipEntyr" + ex);    
                return is;
            }
        }catch(Exception se){
            se.printStackTrace();
        }
        Log.pr("getFileContent End");
        return is;
    }

    public ResultObject restoreArchive(long accountId,String dir_name,String jar_name){
        ResultObject ro = new ResultObject();
        // An empty jar_name means every jar in dir_name is restored.
        if(jar_name.length()!=0){
            ro = restoreJar(accountId,dir_name+"/"+jar_name);
        }else{
            ro = restoreDir(accountId,dir_name);
        }
        return ro;
    }

    /**
     * Writes every file entry of one jar back under the account root. An entry that fails sets the
     * error but does not stop the others.
     */
    public ResultObject restoreJar(long accountId,String jar_path){
        ResultObject ro = new ResultObject();
        try{
            Account account = am.getAccountObject(accountId);
            String archive_path = Constants.BACKUP_DIR+ "/" +account.getDir()+"/"+jar_path;
            if(hasParentSegment(jar_path)){
                ro.error = Constants.HK_ERROR;
                return ro;
            }
            try{
                JarFile jarFile = new JarFile(archive_path);
                Enumeration enumer = jarFile.entries();
                while(enumer.hasMoreElements()){
                    ZipEntry zipEntry = (ZipEntry)enumer.nextElement();
                    if(zipEntry.isDirectory()){
                        continue;
                    }
                    // The destination is built as in getFileContent: account root, the jar's
                    // folder part, then the entry name.
                    String destination_path = Util.getTotalDirPathWithRoot(account.getTotalDirPath())+"/"+jar_path.substring(0,jar_path.lastIndexOf("/")+1)+zipEntry.toString();
                    if(!restoreFile(destination_path,jarFile.getInputStream(zipEntry))){
                        ro.error = Constants.HK_ERROR;
                    }
                }
            }catch(Exception ex){ 
                System.out.println("Jar file could not be read"+ex);
                ro.error = "Error occured in reading Reading Archive";
            }
        }catch(Exception se){
            se.printStackTrace();
            ro.error = Constants.HK_ERROR;
        }
        return ro;
    }
   
    /**
     * Passes each file in the backup folder to restoreJar, which applies the ".." check to each
     * joined path. ro takes each jar's result until one carries an error, and after that the first
     * error is kept. For example, ok, failed, ok ends with the failed jar's result.
     */
    public ResultObject restoreDir(long accountId,String dir_path){
        ResultObject ro = new ResultObject();
        try{
            Account account = am.getAccountObject(accountId);
            try{
                String archive_path = Constants.BACKUP_DIR+ "/" +account.getDir();
                File fi = new File(archive_path+"/"+dir_path);
                String[] jarFiles = fi.list();
                for(int i=0;i<jarFiles.length;i++){
                   ResultObject jro = restoreJar(accountId,dir_path+"/"+jarFiles[i]); 
                   if(ro.error == null){
                       ro = jro;
                   }
                }
            }catch(Exception ex){
                // fi.list() returns null when the folder does not exist, and the loop then throws
                // into this branch.
                ro.error = "Error Occured in reading Archive";
                return ro;
            }
        }catch(Exception se){
            se.printStackTrace();
            ro.error = Constants.HK_ERROR;
        }
        return ro;
    }


    /**
     * Splits destination_path at its last "/" into folder and file name, so it needs at least one
     * "/". It creates the folder if needed and copies the stream in 2048-byte blocks. Both streams
     * are closed only on success, and false is returned on any exception.
     */
    private boolean restoreFile(String destination_path,InputStream is){
        String file_name = destination_path.substring(destination_path.lastIndexOf("/")+1,destination_path.length());
        String dir_path = destination_path.substring(0,destination_path.lastIndexOf("/"));
        Log.pr("Restoring file " + file_name + " in " + dir_path);
        try{
            File fi = new File(dir_path);
            if(!fi.exists()){
                fi.mkdirs();
            }
            fi = new File(destination_path);
            FileOutputStream os = new FileOutputStream(fi);
            byte buf[] = new byte[2048];
            int count = -1;
            // read returns -1 at the end of the stream; only the count bytes actually read are
            // written.
            while((count=is.read(buf,0,2048))!=-1){
                os.write(buf,0,count);  
            }
            is.close();
            os.flush();
            os.close();
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Splits on forward and back slashes and is true only when a whole segment equals "..". For
     * example, "a/../b" is true, but "a/..b" is false.
     */
    private static boolean hasParentSegment(String path){
        String[] parts = path.split("[/\\\\]");
        for(int i=0;i<parts.length;i++){
            if(parts[i].equals("..")){
                return true;
            }
        }
        return false;
    }


}
