/*
 * Serves problem statements and caches parsed problem XML documents for the server.
 * getProblemStatement checks that the problem directory lies under the question base directory. It
 * then reads the statement HTML file name from the problem XML fetched through
 * getProblemFileFromCache, checks that path the same way and returns the file's text. The cache is
 * one static Hashtable of CacheData keyed by XML path, guarded by the class lock that the static
 * cache methods take. An entry is reloaded when its file is newer than the cached copy, and the
 * table holds at most MAX_COUNT entries. Feedback and new problem submissions are handed to
 * Adp_DBpkg on a master connection released in a finally block.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.server.util.CacheData;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.JDOMXMLManager;
import com.evrebex.server.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/*
 * This class Problem's related methods were defined.
 */
public class ProblemsManager
{
   
    /*
     * constructor
     */
    private ProblemsManager()
    {
        
    }
    
    /*
     * This method is used to get Problem's statement.
     * @param dirName  name of Problem's directory.
     */
    public String getProblemStatement(String dirName) throws Exception
    {
        String baseDir = Util.getQuestionBaseDir();
        // No separator is added here, so dirName is appended straight to whatever
        // getQuestionBaseDir returns; the containment check below rejects names such as ../x whose
        // canonical path leaves the base.
        String problemDir = new StringBuffer().append(baseDir).append(dirName).toString();
        if(!isInsideDir(new File(baseDir), new File(problemDir)))
        {
            throw new FileNotFoundException(
                            new StringBuffer().append(dirName).
                                            append(": File not found.").toString());
        }
        String probXmlFile = Util.getProblemFile(baseDir, null, dirName, null);
        String problemHtmlFileName = "";
        try
        {
            Document doc = ProblemsManager.getProblemFileFromCache(probXmlFile);
            // If several Problem elements exist, each pass overwrites the name, so the last one in
            // document order wins; an element without a file attribute gives the empty string.
            Iterator itr = doc.getDescendants( new ElementFilter("Problem"));
            while(itr.hasNext())
            {
                org.jdom.Element next = (org.jdom.Element)itr.next();
                problemHtmlFileName = next.getAttributeValue("file", Namespace.NO_NAMESPACE, "");
            }
        }
        catch(Exception e)
        {
            // A failed load, including a null document from the cache, is only logged and the name
            // stays empty, so the path built below ends at the problem directory itself and
            // reading it then fails with FileNotFoundException.
            e.printStackTrace();
            Log.logException(e.getMessage(),e, true);
        }
        String problemHtmlAbsFilePath = new StringBuffer().append(problemDir).append("/")
                                            .append(problemHtmlFileName).toString();
        // Checked a second time because the file attribute comes from the XML and can itself
        // contain .. segments.
        if(!isInsideDir(new File(baseDir), new File(problemHtmlAbsFilePath)))
        {
            throw new FileNotFoundException(
                            new StringBuffer().append(problemHtmlFileName).
                                            append(": File not found.").toString());
        }
        return getProblemHtmlFileContent(problemHtmlAbsFilePath);
    }
    
    /*
     * This method tells whether target lies within the base directory.
     */
    private static boolean isInsideDir(File base, File target) throws IOException
    {
        // Canonical paths resolve .. and symbolic links before comparing. The separator suffix
        // stops a sibling that shares the prefix from matching: with base /q, target /q/../etc
        // becomes /etc and fails, /qx fails because it does not start with /q/, and /q/p1 passes.
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
    
    /*
     * This method is used to get the Problem statement content from Problem html file.
     * @param problemHtmlAbsFilePath  absolute path of problem html file.
     */
    public String getProblemHtmlFileContent(String problemHtmlAbsFilePath) throws Exception
    {
        File file =  new File(problemHtmlAbsFilePath);
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        // FileReader decodes with the platform default charset; readLine drops each line
        // terminator and the loop adds \n back, so CRLF files come out with LF endings and a
        // non-empty result always ends in \n.
        br = new BufferedReader(new FileReader(file));
        String nextLine = "";
        while ((nextLine = br.readLine()) != null)
        {
            sb.append(nextLine);
            sb.append("\n"); 
        }
        br.close();
        return sb.toString();
    }
    
    
    /*
     * This method is used to save Problem feedback into table.
     */
    public void saveProblemFeedback(String questionDirName, String questionType, 
                                            String rating, String is_level_incorrect)
    {
        Connection conn = null;
        try
        {
            conn = DBConnection.getConnectionMaster();
            Adp_DBpkg.
                saveProblemFeedback(conn, questionDirName, questionType, 
                                                rating, is_level_incorrect);
        }
        catch(Throwable se)
        {
            // Throwable, not just Exception, is caught and swallowed, so callers get no sign that
            // the save failed; the finally block still releases the connection after this early
            // return.
            Log.logException(se.getMessage(),se, true);
            se.printStackTrace();
            return;
        }
        finally
        {
            DBConnection.closeConnectionMaster(conn);
        }
    }
    
    /*
     * This method is used to submit Problem statement and related test cases. 
     */
    public void submitProblemStatementAndTestCases(String emailId, String problemStatement,
                                                            String testCases, String language, int diffLevel)
    {
        Connection conn = null;
        try
        {
            conn = DBConnection.getConnectionMaster();
            Adp_DBpkg.submitProblemStatementAndTestCases(conn, emailId, problemStatement, 
                                                            testCases, language, diffLevel);
        }
        catch(Throwable se)
        {
            // Same handling as saveProblemFeedback: any failure is logged and hidden from the
            // caller, and the connection is released in finally.
            Log.logException(se.getMessage(),se, true);
            se.printStackTrace();
            return;
        }
        finally
        {
            DBConnection.closeConnectionMaster(conn);
        }
    }
    
    /*
     * These properties were used in Caching mechanism.
     */
    private static ProblemsManager SINGLETON = new ProblemsManager();

    /**
     * Returns the one eagerly created instance; the private constructor keeps other code from
     * creating more.
     */
    public static ProblemsManager getInstance()
    {
        return SINGLETON;
    }

    /**
     * Maps an XML file path to the CacheData holding its parsed Document, its source File and the
     * time it was loaded. It is shared by all threads and only touched inside synchronized static
     * methods.
     */
    private static Hashtable PROBLEM_FILE_CACHE = new Hashtable();
	  /**
	   * Upper bound on entries; putProblemFileIntoCache drops one entry when the size reaches it.
	   */
	  private static int MAX_COUNT = 1000;
    
    
    /*
     * This  method is used to get Problem xml file. 
     * @parm problemFilePath   absolute path of Problem xml file.
     */
    public static synchronized Document 
                    getProblemFileFromCache(String problemFilePath) throws Exception 
    {
        boolean loadFromSource = false;
        if (PROBLEM_FILE_CACHE.containsKey(problemFilePath)) 
        {
            CacheData cacheDocument = 
                        (CacheData) PROBLEM_FILE_CACHE.get(problemFilePath);
            if (cacheDocument.getRealDataSource() instanceof File) 
            {
                File file = (File) cacheDocument.getRealDataSource();
                // lastModified is compared with the time the copy was loaded; it returns 0 for a
                // file that no longer exists, so a deleted file keeps being served from the cache.
                if (file.lastModified() > cacheDocument.getLoadedTime())
                {
                  loadFromSource = true;
                }
            }
            if (!loadFromSource) 
            { 
                return (Document) cacheDocument.getData();
            }
        } 
        else
        {
            loadFromSource = true;
        }
        if(loadFromSource)
        {
            try
            {
                File file = new File(problemFilePath);
                // A missing file is reported as AdpTestFileNotFoundException, which the first
                // catch rethrows unchanged; every other failure is logged and becomes a null
                // return, so callers must handle null.
                if(!file.exists())
                {
                    throw new AdpTestFileNotFoundException(
                                    new StringBuffer().append(problemFilePath).
                                                    append(": File not found.").toString());
                }
                
                JDOMXMLManager adpXML = new JDOMXMLManager();
                FileReader fr = new FileReader(file.getPath());
                Document problemDoc=null;
                problemDoc = adpXML.load(fr);
                fr.close();
                CacheData cacheDocument = new CacheData(problemDoc);
                cacheDocument.setRealDataSource(file);
                cacheDocument.setLoadedTime(System.currentTimeMillis());	
                    
                putProblemFileIntoCache(problemFilePath,cacheDocument);
                return  problemDoc;
            }
            catch(AdpTestFileNotFoundException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                Log.logException(new StringBuffer()
                .append("error while getting problem.xml for =")
                        .append(problemFilePath).append(")").toString(), e, true);
                e.printStackTrace();
                return null;
            }						
        }
        return null;
    }
    
    /*
     * This  method is used to update Problem file content if changes were modified. 
     * @parm problemFilePath   absolute path of Problem xml file.
     */
    public static synchronized void 
                    reloadProblemFileIntoCacheIfPresent(final String problemFilePath)
    {
        // Only paths already in the cache are refreshed. The lock covers this check and the
        // hand-off, while the reload itself runs later on a pool thread, so this method returns
        // before the cache changes.
        if (!PROBLEM_FILE_CACHE.containsKey(problemFilePath)) 
        {
            return;
        } 
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    File file = new File(problemFilePath);
                    // A file that has vanished is ignored silently by the empty catch, and the old
                    // cached copy stays in place.
                    if(!file.exists())
                    {
                        throw new FileNotFoundException(
                                        new StringBuffer().append(problemFilePath).
                                                        append(": File not found.").toString());
                    }
                    
                    JDOMXMLManager xm = new JDOMXMLManager();
                    FileReader fr = new FileReader(file.getPath());
                    Document problemDoc=null;
                    problemDoc = xm.load(fr);
                    fr.close();
                    CacheData cacheDocument = new CacheData(problemDoc);
                    cacheDocument.setRealDataSource(file);
                    cacheDocument.setLoadedTime(System.currentTimeMillis());	
                        
                    // Takes the class lock again from the pool thread, so this write is ordered
                    // with reads in getProblemFileFromCache.
                    putProblemFileIntoCache(problemFilePath,cacheDocument);
                }
                catch(FileNotFoundException e)
                {}
                catch(Exception e)
                {
                    Log.logException(new StringBuffer()
                    .append("error while getting problem.xml for ")
                    .append(problemFilePath).toString(), e, true);
                    e.printStackTrace();
                }						
            }
        };
        DsThreadPool.getInstance().executeInFixedPool(r);       		
    }

  /*
   * This  method is used to put Problem file into caching. 
   * @parm problemFilePath   absolute path of Problem xml file.
   * @param cacheDocument    cacheDocument
   */
    private static synchronized void 
                putProblemFileIntoCache(String problemFilePath,CacheData cacheDocument) 
    {
        // At the cap, one key is dropped before inserting: the first key the Hashtable enumeration
        // yields, which follows hash order rather than age or use.
        if(PROBLEM_FILE_CACHE.size() == MAX_COUNT)
        {
            Enumeration it = PROBLEM_FILE_CACHE.keys();
            String key = null;
            if(it.hasMoreElements())
            {
                key = (String)it.nextElement();
            }
            PROBLEM_FILE_CACHE.remove(key);
        }
        PROBLEM_FILE_CACHE.put(problemFilePath, cacheDocument);
    }

    /*
     * This  method is used to remove Problem file from caching.
     * @parm userProblemFilePath   absolute path of Problem xml file.
     */
    private static synchronized void 
                    removeUserProblemFileFromCache(String userProblemFilePath) 
    {
        PROBLEM_FILE_CACHE.remove(userProblemFilePath);
    }
          
                    
    /*
     * This method is used for Main method for testing.
     */
    public  static void main(String args[]) throws Exception
    {
        String problemFilePath ="";
        // Prints the Document, or null when loading fails with an error other than a missing file.
        Document doc= ProblemsManager.getProblemFileFromCache(problemFilePath);
        System.out.println(doc);
    }
}
