/*
 * Client side of the servlet protocol: each command and its arguments go as one serialized
 * ArrayList in a POST body and come back as one serialized object. A single ProjectServer instance
 * stands behind all four server interfaces and sends every command to the PFAdapter servlet. Its
 * methods catch every failure of the call and return it as an error reply instead of throwing.
 */
package com.evrebex.client.rservers;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;

import java.io.BufferedReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Talks to the servlets: the request is a serialized ArrayList whose first
 * element is the command, the reply one serialized object. Servlet paths are
 * resolved against the host of the BaseURL system property.
 */
public class ServletComm {

    public static final String PROJECT_SERVER_PL = "/servlet/com.evrebex.servletadapter.PFAdapter";

    public ServletComm() {
    }

    public Object send_Pl(ArrayList al, String path) throws Exception {
        // BaseURL must be set as a system property, or building the URL throws, which
        // ProjectServer reports as an unreachable server.
        return send(al, new URL(new URL(System.getProperty("BaseURL")), path).toString());
    }

    public Object send(ArrayList al, String url) throws Exception {
        HttpURLConnection urlc = getUrlConnection(url);
        // The request body must be written and closed before getInputStream, which sends it and
        // waits for the reply; an HTTP error status makes getInputStream throw.
        ObjectOutputStream out = new ObjectOutputStream(urlc.getOutputStream());
        out.writeObject(al);
        out.close();
        ObjectInputStream in = new ObjectInputStream(urlc.getInputStream());
        // The reply must be one serialized object of a class this client has, or readObject
        // throws.
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public HttpURLConnection getUrlConnection(String url) throws Exception {
        HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
        // POST with output enabled is needed to send a body; caching is off so each command
        // reaches the servlet.
        urlc.setRequestMethod("POST");
        urlc.setDoOutput(true);
        urlc.setDoInput(true);
        urlc.setUseCaches(false);
        urlc.setRequestProperty("Content-Type", "application/octet-stream");
        return urlc;
    }

    public static ArrayList list(Object[] cmdAndArgs) {
        // Arrays.asList returns a fixed-size view of a class other than java.util.ArrayList, so
        // the elements are copied into a real ArrayList before they are serialized.
        return new ArrayList(Arrays.asList(cmdAndArgs));
    }

    /**
     * One shared instance; the four getters below return it under different interfaces.
     */
    private static final ProjectServer PROJECT_SERVER = new ProjectServer();

    public static ICompiler getCompileServer() {
        return PROJECT_SERVER;
    }

    public static IRun getRunServer() {
        return PROJECT_SERVER;
    }

    public static IProjectFile getProjectServer() {
        return PROJECT_SERVER;
    }

    public static IRepository getRepositoryServer() {
        return PROJECT_SERVER;
    }

    /**
     * The project server servlet (PFAdapter) behind the compile, run, project file
     * and repository interfaces.
     */
    static class ProjectServer extends ServletComm implements ICompiler, IRun, IProjectFile, IRepository {

        /**
         * Any failure, whether connecting, streaming or a reply that is not a ResultObject,
         * becomes a ResultObject whose only content is the error text.
         */
        ResultObject ask(Object[] cmdAndArgs) {
            try {
                return (ResultObject) send_Pl(list(cmdAndArgs), PROJECT_SERVER_PL);
            } catch (Exception e) {
                e.printStackTrace();
                ResultObject ro = new ResultObject();
                ro.error = "Could not reach the project server: " + e;
                return ro;
            }
        }

        public Hashtable getProject(long userId, long projectId) {
            try {
                // Unlike the other commands the ids go as strings, and the reply must be a
                // Hashtable; on failure the error text is put under HK_ERROR instead.
                return (Hashtable) send_Pl(list(new Object[] {"getProject", userId + "", projectId + ""}), PROJECT_SERVER_PL);
            } catch (Exception e) {
                e.printStackTrace();
                Hashtable ht = new Hashtable();
                ht.put(Constants.HK_ERROR, "Could not reach the project server: " + e);
                return ht;
            }
        }

        public ResultObject getTextFile(String type, long id, String dirPath, String file, long userId, Long projectId, String pkgName) {
            // The long arguments are boxed to Long in the array and every argument is sent in
            // parameter order, including a null pkgName.
            return ask(new Object[] {"getTextFile", type, id, dirPath, file, userId, projectId, pkgName});
        }

        public ResultObject saveTextFile(String type, long id, String dirPath, String file, long userId, Long projectId, BufferedReader fi, String pkgName) {
            // Reads the whole reader into one string, ending every line with "\n", so "a\r\nb" is
            // sent as "a\nb\n".
            StringBuffer sb = new StringBuffer();
            try {
                String line = null;
                while ((line = fi.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                fi.close();
            } catch (Exception e) {
                // A read failure comes back as an error reply and nothing is sent to the server.
                ResultObject ro = new ResultObject();
                ro.error = "Could not read the file: " + e;
                return ro;
            }
            // The text takes the reader's place in the argument list, before pkgName.
            return ask(new Object[] {"saveTextFile", type, id, dirPath, file, userId, projectId, sb.toString(), pkgName});
        }

        /**
         * This and the remaining commands all have the same shape: the command name followed by
         * the parameters in their order.
         */
        public ResultObject saveNonJavaFileToWebApp(long projectId, long pkgId, String file, Long userId) {
            return ask(new Object[] {"saveNonJavaFileToWebApp", projectId, pkgId, file, userId});
        }

        public ResultObject deleteFile(String type, long id, String dirPath, String file, long userId, Long projectId, String pkgName) {
            return ask(new Object[] {"deleteFile", type, id, dirPath, file, userId, projectId, pkgName});
        }

        public ResultObject addDirectory(long projectId, long userId, String dirPath, String dirName) {
            return ask(new Object[] {"addDirectory", projectId, userId, dirPath, dirName});
        }

        public ResultObject addProjectFile(long projectId, long userId, String dirPath, String fileName) {
            return ask(new Object[] {"addProjectFile", projectId, userId, dirPath, fileName});
        }

        public ResultObject addFile(Long projectId, Long userId, String pkgName, String fileName) {
            return ask(new Object[] {"addFile", projectId, userId, pkgName, fileName});
        }

        public ResultObject addPackage(Long projectId, Long userId, String pkgName) {
            return ask(new Object[] {"addPackage", projectId, userId, pkgName});
        }

        public ResultObject compileAllPackagesInProject(long accountId, long userId, long projectId) {
            return ask(new Object[] {"compileAllPackagesInProject", accountId, userId, projectId});
        }

        public ResultObject runClass(Long userId, Long projectId, String className, String params) {
            return ask(new Object[] {"runClass", userId, projectId, className, params});
        }

        public ResultObject startTomcatInstance(Long userId, Long projectId) {
            return ask(new Object[] {"startTomcatInstance", userId, projectId});
        }

        public ResultObject stopTomcatInstance(Long userId) {
            return ask(new Object[] {"stopTomcatInstance", userId});
        }
    }
}
