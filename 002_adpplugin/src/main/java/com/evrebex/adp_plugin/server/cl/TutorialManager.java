package com.evrebex.adp_plugin.server.cl;

import com.evrebex.adp_plugin.dataobjects.Tutorial;
import com.evrebex.adp_plugin.server.AdpTestFileNotFoundException;
import com.evrebex.adp_plugin.server.Adp_DBpkg;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.CacheData;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.JDOMXMLManager;
import com.evrebex.server.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * Handles tutorial related operations like getting tutorial material and saving user rating to the database.
 * 
 * @see com.evrebex.adp_plugin.dataobjects.Tutorial
 *
 */
public class TutorialManager 
{
	public TutorialManager(){
		
	}
	/**
	 * Gets materials for the tutorial
	 * 
	 * @param dirName the directory name of the tutorial
	 * @return the material as string
	 */
	public String getTutorialText(String dirName)
	{
		if(dirName == null)
			return null;
		
		Tutorial tut = (Tutorial )TUTORIAL_FILE_CACHE.get(dirName);
		
		
		// For a dirName of "intro" this reads CL_ROOT_DIR + "/intro/readme.html". The cache lookup
		// above does not affect which file is read.
		String filePath = ClConstants.CL_ROOT_DIR + "/" + dirName + "/" + "readme.html";
		FileReader fr = null;
		StringBuffer sb = new StringBuffer();
		
		try
		{
			
			fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
		    String line = null;
		    // readLine strips line endings and each line is re-ended with "\n", so a file with
		    // CRLF endings comes back with LF only.
		    while((line =br.readLine() )!= null) {
		    	sb.append(line);
		    	sb.append("\n");
		    }
		    
		    fr.close();
		    br.close();
		    br = null;
		    fr = null;
		}
		catch (FileNotFoundException e) {
			// A missing or unreadable file is not reported to the caller. Whatever was read before
			// the failure is returned, and nothing read gives an empty string.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	/**
	 * 
	 * @param dirName the directory name of the tutorial
	 * @return Tutorial object.
	 */
	public Tutorial getTutorialInfo(String dirName)
	{
		if(dirName == null)
			return null;
		
		// This is null for a name that is not in tutorial_master or that the loader thread has not
		// stored yet.
		return (Tutorial)TUTORIAL_FILE_CACHE.get(dirName);
		
	}
	
	private  static Hashtable USER_TUTORIALTEST_FILE_CACHE = new Hashtable();
	static  UserManager um = AppServer.getUserManager();
	
	/**
	 * Gets the Test data of the tutorial by specifying the dirname of the tutorial.
	 *  
	 * @param dirname the name given to the directory where the tutorial files are kept
	 * @return the Test Element from the Tutorial information
	 * @throws AdpTestFileNotFoundException
	 */
	public static Element getTestFromTutorialTestFile(String dirname) throws AdpTestFileNotFoundException
	{
		Document adpDoc = getUserTestFileFromCache(dirname);
		// Only the first Test element in document order is used.
		Iterator itr = adpDoc.getDescendants(new ElementFilter("Test"));
		if(itr.hasNext()){
			return (Element)itr.next();
		}
		throw new AdpTestFileNotFoundException("No Test found for the user with dirname = " + dirname);
	}
	
	//Method called from the above method
	/**
	 * Get the theory test file, while putting it in cache and reading from there onwards
	 * @param dirPath the relative name to the diretor which holds the tutorial
	 * @return the document of the Test 
	 * @throws AdpTestFileNotFoundException
	 */
	public static Document getUserTestFileFromCache(String dirPath) throws AdpTestFileNotFoundException
	{		
		boolean loadFromSource = false;
		// A cached document is served until its source file's modification time is later than the
		// time it was loaded.
		if(USER_TUTORIALTEST_FILE_CACHE.containsKey(dirPath))
		{
			CacheData cacheDocument = (CacheData)USER_TUTORIALTEST_FILE_CACHE.get(dirPath);
			// An entry whose source is not a File is always served from the cache.
			if(cacheDocument.getRealDataSource() instanceof File)
			{
				File file = (File)cacheDocument.getRealDataSource();
				if(file.lastModified() > cacheDocument.getLoadedTime())
				{
					loadFromSource = true;
				}
			}
			
			if(!loadFromSource)
			{
				Document adp_test_document = (Document)cacheDocument.getData();
				return adp_test_document;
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
				// For a dirPath of "tutorials/intro" this reads "tutorials/intro/meta-inf.xml".
				// The path is relative to the working directory unless dirPath is absolute.
				String userAdpTestFile = dirPath + "/meta-inf.xml";
				File file = new File(userAdpTestFile);
				if(!file.exists())
				{
					throw new AdpTestFileNotFoundException(userAdpTestFile + ": File not found.");					
				}
				JDOMXMLManager adpXML = new JDOMXMLManager();
				
				FileReader fr = new FileReader(file.getPath());
				Document adpDoc = adpXML.load(fr);
				
				fr.close();
				CacheData cacheDocument = new CacheData(adpDoc);
				cacheDocument.setRealDataSource(file);
				cacheDocument.setLoadedTime(System.currentTimeMillis());
				return adpDoc;
			}
			catch(AdpTestFileNotFoundException e){
				throw e;
			}
			catch(Exception e){
				Log.logException("error while getting meta-inf.xml", e, true);
				e.printStackTrace();
				return null;
			}
		}			
		return null;
	}
	
	boolean cacheLoaded = false;

	public boolean isCacheLoaded()
	{
		return cacheLoaded;	
	}
	
	/**
	 * Saves tutorial rating from the user
	 * @param tutorialDirName
	 * @param rating
	 */
	public void saveTutorialFeedback(String tutorialDirName, String rating)
	{
		Connection conn = null;
	
		try
		{
			conn = DBConnection.getConnectionMaster();			
			Adp_DBpkg.saveTutorialFeedback(conn, tutorialDirName, rating);
		}
		catch(Throwable se)
		{
			Log.logException(se.getMessage(), se, true);
			se.printStackTrace();
		}
		finally
		{
			DBConnection.closeConnectionMaster(conn);			
			conn = null;
		}
	}
	private Hashtable TUTORIAL_FILE_CACHE = new Hashtable();
	
	private static int MAX_COUNT = 1000;
	/**
	 * This is 1000 * 60 * 5 = 300000 ms, i.e. 5 minutes between loads.
	 */
	private static int RELOAD_TIME_GAP = 1000 * 60 * 5;
	private Object LOCK_OBJECT = new Object();
	
	private Thread loaderThread = null;
	private long lastLoadTime = -1;
	
	/**
	 * Load tutorial related data when tutorial is first loaded
	 */
	public void loadCache() throws Exception
	{
		boolean load = false;
		
		// The check is made under LOCK_OBJECT. A lastLoadTime of -1 means no load has finished
		// yet, so the first call always starts a load.
		synchronized(LOCK_OBJECT)
		{
			if(loaderThread != null)
				return;
			else
			{
				if(lastLoadTime > 0 && (new Date().getTime() - lastLoadTime < RELOAD_TIME_GAP))
					return;
				else
					load = true;
			}
		}
		
		if(!load)
			return;
		
		loaderThread = new Thread("loadTutorialsFromDB")
		{
			public void run()
			{
				try
				{
					loadTutorialsFromDB();
				}
				finally
				{
					// The reset happens even when the load failed. A failed load therefore still
					// waits RELOAD_TIME_GAP before the next attempt.
					synchronized(LOCK_OBJECT)
					{
						lastLoadTime = new Date().getTime();
						loaderThread = null;
					}
				}
			}
		};
		loaderThread.start();
	}
	/**
	 * Checks the cache and refresh it
	 */
	public void checkAndRefreshCache() throws Exception
	{
		// This has the same guard and loader as loadCache, so the two calls share one loader and
		// one timer.
		boolean load = false;
		
		synchronized(LOCK_OBJECT)
		{
			if(loaderThread != null)
				return;
			else
			{
				if(lastLoadTime > 0 && (new Date().getTime() - lastLoadTime < RELOAD_TIME_GAP))
					return;
				else
					load = true;
			}
		}
		
		if(!load)
			return;
		
		loaderThread = new Thread("loadTutorialsFromDB")
		{
			public void run()
			{
				try
				{
					loadTutorialsFromDB();
				}
				finally
				{
					synchronized(LOCK_OBJECT)
					{
						lastLoadTime = new Date().getTime();
						loaderThread = null;
					}
				}
			}
		};
		loaderThread.start();
	}
	
	
	/**
	 * Loads tutorial related data from the database.
	 *
	 */
	private void loadTutorialsFromDB()
	{
		Connection conn = null;
		String sql = "select tutorial_dir_name, name, brief, vm_type from tutorial_master";
		ResultSet rs = null;
		Statement stmt = null;
		
		try
		{
			conn = DBConnection.getConnection();
			stmt = conn.createStatement();		
			rs = stmt.executeQuery(sql);
			
			while(rs.next())
			{
				String dirname = rs.getString(1);
				String name = rs.getString(2);
				String brief = rs.getString(3);
				// A null brief is stored as an empty string.
				if(brief == null)
					brief = "";
								
				Tutorial tutorial = new Tutorial(name, dirname, brief);
				// Rows are added or overwritten by directory name. Entries are never removed, so
				// rows deleted from the table stay cached.
				TUTORIAL_FILE_CACHE.put(dirname, tutorial);								
			}
		}
		catch(Throwable t)
		{
			// On a failure part way through, the rows read so far remain in the cache.
			t.printStackTrace();
		}
		finally
		{
			try{
				if(rs != null)rs.close();
				if (stmt != null) stmt.close();
			}catch(Throwable t){}
			
			DBConnection.closeConnection(conn);
			conn = null;
		}
	}

	public static void main(String args[]) throws Exception
	{
					
	}

	/**
	 * This is created when the class loads with an empty cache. getTutorialInfo returns null until
	 * loadCache has run.
	 */
	private static TutorialManager SINGLETON = new TutorialManager();
	/**
	 * Returns the shared instance of this class.
	 * @return the shared TutorialManager
	 */
	public static TutorialManager getInstance()
	{
		return SINGLETON;
	}

}
