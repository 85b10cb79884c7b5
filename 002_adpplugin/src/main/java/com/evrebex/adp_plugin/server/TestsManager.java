/*
 * Hands out per-user URLs and keeps each user's adp_test.xml parsed in memory, keyed by user id.
 * Callers read documents through getUserTestFileFromCache, which reloads when the file on disk is
 * newer than the cached copy. Writes to disk happen off the request thread: when an entry is
 * evicted, when a save is requested, and in a background thread that saves dirty entries every ten
 * minutes. Separately, xmlize writes a test definition into the account's tests XML file, and
 * createTestFromXml reads one back through CacheTest.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.dataobjects.Skill;
import com.evrebex.adp_plugin.dataobjects.Test;
import com.evrebex.dataobjects.Account;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.adminserver.AccountManager;
import com.evrebex.server.adminserver.UserManager;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.CacheData;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.DsThreadPool;
import com.evrebex.server.util.JDOMXMLManager;
import com.evrebex.server.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.filter.ElementFilter;

public class TestsManager
{

	/**
	 * Private so that SINGLETON is the only instance; it also reassigns the shared static um from
	 * the application server.
	 */
	private TestsManager()
	{
	    um = AppServer.getUserManager();		
	}
		
	/**
	 * Picks the URL builder by exact string match on type; any other value returns a ResultObject
	 * with only the error set.
	 */
	public ResultObject getUrl(Long userId, String type)
    {
        if (type.equals( "MORE_TESTS_URL_TYPE") )
        {
            return getMoreTestsUrl(userId);            
        }
        else if (type.equals( "TEST_RESULTS_URL_TYPE") )
        {
            return getTestResultsUrl(userId);
        }
        ResultObject ro = new ResultObject();
        ro.error = "Did not understand your request type. type=" + type;
        return ro;
    }

    /**
     * Appends the user id as a query parameter, e.g. userId 165 gives TEST_RESULTS_URL +
     * "?userid=165".
     */
    public ResultObject getTestResultsUrl(Long userId)
    {        
        ResultObject ro = new ResultObject();
        String url = AdpConstants.TEST_RESULTS_URL;
		url += "?userid=" + userId;
        
        if (url == null)
        {
            ro.error = "Test results URL is null";
            return ro;
        }
        
        ro.result = url;
        return ro;
    }

    /**
     * Upserts a certification user row with status NOT_PAID and the generated secret key, then
     * returns MORE_TESTS_URL carrying that key. A database exception sets ro.error, but control
     * still reaches the URL code, so the result is set as well.
     */
    public ResultObject getMoreTestsUrl(Long userId)
    {
        ResultObject ro = new ResultObject();        
        
        // Generated once before the database work so that the stored key and the key in the URL
        // are the same value.
        String skey = Util.generateSecretKeyForUser(userId);
        
        Connection conn = null; ResultSet rs = null;
        try
        {
		    Object [] outObjectArray = new Object[2];
		    
			conn = DBConnection.getConnection();
		    // The call fills outObjectArray, with an error message at index 0 and the lookup
		    // result set at index 1. A non-empty message ends the method with that message as the
		    // error.
		    Cert_DBpkg.checkIfUserExists(conn, userId, outObjectArray);
		    if ((outObjectArray[0] != null) && (outObjectArray[0].toString().length() > 0))
		    {
		        ro.error = outObjectArray[0].toString();
		        return ro;
		    }
		    
		    rs = (ResultSet) outObjectArray[1];
		    
		    // A fresh output array for the update or insert; its contents are not read afterwards.
		    outObjectArray = new Object[2];
		    // A row found for the user means update, otherwise insert; the user id is passed both
		    // as a number and as its decimal string.
		    if ((rs !=null) && (rs.next()))
		    {
		        Cert_DBpkg.updateCertUser(conn, userId, userId+"", "", "NOT_PAID", skey, outObjectArray);
		    }
		    else
		    {
		        Cert_DBpkg.insertNewCertUser(conn, userId, userId+"", "", "NOT_PAID", skey, outObjectArray);
		    }
        }
        catch (Exception e)
        {
		    e.printStackTrace();
		    ro.error = "Error occurred while updating/inserting user record. Please check with support.";
		}
        finally
	    {
	        DBConnection.closeConnection(conn);
	        try {if (rs!=null) rs.close();}
	        catch(SQLException sqlEx) {sqlEx.printStackTrace();}
	    }
		
		String url = AdpConstants.MORE_TESTS_URL; 
		url += "?skey=" + skey;
		
        if (url == null)
        {
            ro.error = "More Tests URL is null";
            return ro;
        }
        
        ro.result = url;
        return ro;
    }

	/**
	 * Created eagerly when the class initializes; getInstance only returns it.
	 */
	private static TestsManager SINGLETON = new TestsManager();
	public static TestsManager getInstance()
	{
		return SINGLETON;
	}

	/**
	 * Scans only the direct "Test" children of the root and compares the testid attribute with the
	 * decimal form of testId. For example, 1 matches testid="1" but not testid="01". Returns the
	 * first match or null.
	 */
	public static Element getUserTestFromTestFile(Long userId, 
	                                              long testId) throws AdpTestFileNotFoundException
    {
        Document adpDoc = getUserTestFileFromCache(userId);
        Element rootElement = adpDoc.getRootElement();
	    List adpTestList = rootElement.getChildren("Test");
	    Iterator iter = adpTestList.iterator();
	    while (iter.hasNext())
	    {
	        Element element = (Element) iter.next();
	        if (String.valueOf(testId).equals(element.getAttributeValue("testid")))
	        {
	            return element;
	        }
	    }
	    return null;
    }

	/**
	 * Returns the root's first "Test" child, or null when the root has none.
	 */
	public static Element getUserTestFromTestFile_FirstTest(Long userId) throws AdpTestFileNotFoundException
    {
        Document adpDoc = getUserTestFileFromCache(userId);
        Element root = adpDoc.getRootElement();
        return root.getChild("Test");
    }
    
    //------------------- Cache Management START -----------
    
    static UserManager um = AppServer.getUserManager();
    
    /**
     * Shared cache of parsed adp_test.xml documents. Each CacheData holds the Document, its source
     * File, the load time and a dirty flag.
     */
    private static Hashtable<Long, CacheData> USER_TEST_FILE_CACHE = new Hashtable<Long, CacheData>();
	/**
	 * Size at which putUserTestFileIntoCache evicts one entry before adding another.
	 */
	private static int MAX_COUNT = 2000;
	
    /**
     * On a hit, the cached Document is returned unless its source File was modified after the
     * recorded load time. For example, a copy loaded at t=1000 with file lastModified 1500 is
     * reloaded. A miss or a stale entry reads and parses the file and caches it. A missing file
     * throws AdpTestFileNotFoundException; other failures are logged and return null.
     */
    public static Document getUserTestFileFromCache(final Long userId) throws AdpTestFileNotFoundException
    {
    	boolean loadFromSource = false;

    	if (USER_TEST_FILE_CACHE.containsKey(userId))
    	{
    		CacheData cacheDocument = USER_TEST_FILE_CACHE.get(userId);
    	
    		//check if the source exists and is modified
    		
    		if (cacheDocument.getRealDataSource() instanceof File)
    		{
    			File file = (File)cacheDocument.getRealDataSource();
    			if (file.lastModified() > cacheDocument.getLoadedTime())
    			{
    				loadFromSource = true;
    			}
    		}
    		
    		//get from cache
    		if (!loadFromSource)
    		{
    			Document adp_test_document = (Document) cacheDocument.getData();
    			return adp_test_document;
    		}
    	}
    	else
    	{
    		loadFromSource = true;
    	}
    	
    	if (loadFromSource)
    	{
    		try
    		{
				// get from source and add to cache
    			
    			User user = um.getUserObject(userId);
				Document adpDoc = null;
				
    			// Locks the User object returned by the user manager, so loaders that receive the
    			// same instance parse and cache the file one at a time.
    			synchronized(user)
    			{
    			    // The file always sits at the user's rooted directory joined with
    			    // adp_test.xml; the save methods below build the same path.
    			    final String userAdpTestFile = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separatorChar + "adp_test.xml";
    			    File file = new File(userAdpTestFile);
    			    if (!file.exists())
    			    {
    			        throw new AdpTestFileNotFoundException(userAdpTestFile + ": File not found.");
    			    }
    			    final JDOMXMLManager adpXML = new JDOMXMLManager();
    			    FileReader fr = new FileReader(file.getPath());
    			    adpDoc = adpXML.load(fr);
    			    fr.close();
			        Element root = adpDoc.getRootElement();
			        
			        // in some cases the user XML is not defined correctly
			        // this could happen as given below.
			        
			        /*
			        <Test testid="1" user_id="165" skey="165abcd">
			        	<Result/>
			        </Test>
			        */
			        
			        if ("Test".equals(root.getName()))
			        {
				        // in the above case, we need to discard the current root element,
				        // create a new root element with name as Tests (which represents plural)
				        // add the old root as a child into this element.
			            
			            adpDoc.detachRootElement();
			            Element newroot = new Element("Tests");
			            newroot.addContent(root);
			            adpDoc.addContent(newroot);
			            
			            // A final reference is needed for the anonymous Runnable to capture the
			            // rewritten document.
			            final Document adpDocToSave = adpDoc;
			            // defer saving the document so that request can be returned.
			            Runnable r = new Runnable()
						{
			            	public void run()
			            	{
			            		BufferedWriter bw = null;
			            		
			            		try
			            		{
			            			bw = new BufferedWriter(new FileWriter(userAdpTestFile));
			            			adpXML.save(adpDocToSave, bw);
			            		}
			            		catch (Exception e)
			            		{
			            			Log.logException("Error occurred while getting adp_test.xml for user(userid="+userId+")", e, true);
			            			e.printStackTrace();
			            		}
			            		finally
			            		{
			            			try {if (bw != null) bw.close();} catch (IOException e) {e.printStackTrace();}
			            		}			                            			
			            	}
			            };
			            // The rewrite runs on a pool thread, while the wrapped document is cached
			            // and returned immediately.
			            DsThreadPool.getInstance().executeInFixedPool(r);
			        }

			        CacheData cacheDocument = new CacheData(adpDoc);
					cacheDocument.setRealDataSource(file);
					cacheDocument.setLoadedTime(System.currentTimeMillis());
					putUserTestFileIntoCache(userId, cacheDocument);
    			}
				// The caller gets the same object that is held in the cache, so edits change the
				// cached copy. They reach disk only through a save method, or through the saver
				// thread after setUserTestFileInCacheAsDirty.
				return adpDoc;
			}
    		catch (AdpTestFileNotFoundException e)
    		{
    		    throw e;
    		}
			catch (Exception e)
			{
				Log.logException("error while getting adp_test.xml for user(userid="+userId+")", e, true);
				e.printStackTrace();
				return null;
			}
    	}
    		    	
    	return null;
    }

    /**
     * Does nothing for users not cached. Otherwise it reparses the file on a pool thread and
     * replaces the entry with a new CacheData, so the cache no longer holds the previous document
     * or any unsaved edits to it.
     */
    public static void reloadUserTestFileIntoCacheIfPresent(final Long userId)
    {
    	if (!USER_TEST_FILE_CACHE.containsKey(userId)) return;

    	Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					User user = um.getUserObject(userId);
				    final String userAdpTestFile = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separatorChar + "adp_test.xml";
				    File file = new File(userAdpTestFile);
				    // A missing file is only logged here; the FileReader below then throws, and
				    // the catch logs that too, leaving the old entry in place.
				    if (!file.exists())
				    {
				        Log.logException("adp_test.xml file not found for user(userid="+userId+"): " + userAdpTestFile, null,true);			        
				    }
				    final JDOMXMLManager adpXML = new JDOMXMLManager();
				    FileReader fr = new FileReader(file.getPath());
				    Document adpDoc = adpXML.load(fr);
				    fr.close();

				    CacheData cacheDocument = new CacheData(adpDoc);
			    	cacheDocument.setRealDataSource(file);
			    	cacheDocument.setLoadedTime(System.currentTimeMillis());
			    	TestsManager.putUserTestFileIntoCache(userId, cacheDocument);
				}
				catch (Exception e)
				{
					Log.logException("error while getting adp_test.xml for user(userid="+userId+")", e, true);
					e.printStackTrace();
				}
			}
		};
		DsThreadPool.getInstance().executeInFixedPool(r);
    }

    /**
     * Writes the cached document to the user's file on a pool thread. It locks the document, as
     * checkAndSaveFile does, so the two never write the same document at once.
     */
    public static void saveUserTestFileFromCacheIfPresent(final Long userId)
    {
    	if (!USER_TEST_FILE_CACHE.containsKey(userId)) return;

    	Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					User user = um.getUserObject(userId);
					
					CacheData cacheDocument = USER_TEST_FILE_CACHE.get(userId);
					Document adp_test_document = (Document) cacheDocument.getData();
	    			
					synchronized(adp_test_document)
					{
						String userAdpTestFile = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separatorChar + "adp_test.xml";
				        JDOMXMLManager xman = new JDOMXMLManager();
				        BufferedWriter bw = new BufferedWriter(new FileWriter(userAdpTestFile));
				        xman.save(adp_test_document, bw);
				        bw.close();
				        
				        // Moving the load time past the write keeps getUserTestFileFromCache from
				        // treating this save as an outside change and reloading. The dirty flag is
				        // left as it was.
				        cacheDocument.setLoadedTime(System.currentTimeMillis());
				    }
				}
				catch (Exception e)
				{
					Log.logException("error while saving adp_test.xml for user(userid="+userId+")", e, true);
					e.printStackTrace();
				}
			}
		};
		DsThreadPool.getInstance().executeInFixedPool(r);
    }
    
    /**
     * Static synchronized, so puts run one at a time. At exactly MAX_COUNT it first removes
     * whichever key the Hashtable enumeration yields first, which follows hash order rather than
     * insertion or use. It does so even when userId is already cached, because the size check
     * comes before the put.
     */
    public static synchronized void putUserTestFileIntoCache(Long userId,
    		                                         CacheData cacheDocument)
    {
    	if (USER_TEST_FILE_CACHE.size() == MAX_COUNT)
    	{
    		Enumeration<Long> it = USER_TEST_FILE_CACHE.keys();
    		Long key = null;
    		if(it.hasMoreElements())
    		{
    			key = it.nextElement();
    		}
    		final Long removed_userId = key;
    		CacheData toberemoved_cacheDocument = USER_TEST_FILE_CACHE.remove(key);
    		// The evicted document is captured now so that the pool thread can write it to that
    		// user's file after it has left the cache.
    		final Document removed_adp_test_document = (Document) toberemoved_cacheDocument.getData();
    		
    		Runnable r = new Runnable(){
				public void run()
				{
					 try
			    	 {
			           User user = um.getUserObject(removed_userId);
			           String userAdpTestFile = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separatorChar + "adp_test.xml";
					   JDOMXMLManager xman = new JDOMXMLManager();
					   BufferedWriter bw = new BufferedWriter(new FileWriter(userAdpTestFile));
					   xman.save(removed_adp_test_document, bw);
					   bw.flush();
					   bw.close();
					   bw = null;
					   xman = null;
				     }
				     catch (Exception e)
					 {
				    	 Log.logException("error while getting adp_test.xml for user(userid="+removed_userId+")", e, true);
				    	 e.printStackTrace();
				     }	
				}
    		};
			
    		DsThreadPool.getInstance().executeInFixedPool(r);
    	}

    	USER_TEST_FILE_CACHE.put(userId, cacheDocument);
    }
    
    private static void removeUserTestFileFromCache(Long userId)
    {
    	USER_TEST_FILE_CACHE.remove(userId);
    }

    /**
     * Has no effect for users not cached; a dirty entry is written by the next checkAndSaveFile
     * pass.
     */
    public static void setUserTestFileInCacheAsDirty(Long userId)
    {
    	if (!USER_TEST_FILE_CACHE.containsKey(userId)) return;
    	
    	CacheData cacheDocument = USER_TEST_FILE_CACHE.get(userId);
    	cacheDocument.setDirty();
    }
    
    /**
     * Walks every key and, for each dirty entry, locks its document, writes the file, clears the
     * flag and moves the load time past the write. A failure is logged and the loop goes on,
     * leaving that entry dirty for the next pass.
     */
    public static void checkAndSaveFile()
    {
    	if (USER_TEST_FILE_CACHE == null) return;
    	
		Enumeration<Long> it = USER_TEST_FILE_CACHE.keys();
		Long key = null;
		while (it.hasMoreElements())
		{
			key = it.nextElement();
			
			CacheData cacheDocument = USER_TEST_FILE_CACHE.get(key);
			if (!cacheDocument.isDirty()) continue;
			
			Document adp_test_document = (Document) cacheDocument.getData();
			
			synchronized(adp_test_document)
			{
				try
			    {              
			       User user = um.getUserObject(key);
			       String userAdpTestFile = com.evrebex.util.Util.getTotalDirPathWithRoot(user.getTotalDirPath()) + File.separatorChar + "adp_test.xml";
		           JDOMXMLManager xman = new JDOMXMLManager();
			       BufferedWriter bw = new BufferedWriter(new FileWriter(userAdpTestFile));
			       xman.save(adp_test_document, bw);
			       bw.flush();
			       bw.close();
			       bw = null;
			       xman = null;
			    
			       cacheDocument.setClean();
			       cacheDocument.setLoadedTime(System.currentTimeMillis());
			    }
			    catch (Exception ex)
				{
			   	 	Log.logException("error while saving adp_test.xml for user(userid="+key+")", ex, true);
			   	 	ex.printStackTrace();
			    }
			}
		}
    } 

    /**
     * Manual runner that loads one user's document through the cache and prints it; it needs the
     * application server's user manager.
     */
    public static void main(String a[]) throws IOException
	{
    	Long userId = new Long(1993);
        Document doc = TestsManager.getUserTestFileFromCache(userId);
        
        System.out.println(doc);
    }

    /**
     * The first pass runs as soon as the thread starts, so an edit made just after a pass can wait
     * this long to reach disk.
     */
    private static int CACHE_SAVER_SLEEP_TIME = 600000; // 10 mins
	
	/**
	 * Loops forever. Catching Throwable keeps one failed pass from ending the thread, and an
	 * interrupt only cuts the sleep short.
	 */
	static Thread CACHE_SAVER = new Thread("TestsManager-CACHE_SAVER")
	{	
		public void run()
		{
		    while (true)
		    {    
		        try
		        {
		        	// writes every dirty cached test document back to its file
		            TestsManager.checkAndSaveFile();
		        }
		        catch (Throwable t)
		        {
		            Log.logException("Error in TestsManager.checkAndSaveFile()",t,true);
		            t.printStackTrace();
		        }
				try
				{
					Thread.sleep(CACHE_SAVER_SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
		    }
		}
	};
    
	/**
	 * Static initializers run in textual order, so the cache map and the sleep time are already
	 * set when the thread starts on first use of the class.
	 */
	static
	{
		CACHE_SAVER.start();
	}
    
    //------------------- Cache Management END   -----------
    
	public static void xmlize(Long accountId, Test test)
	   throws Exception
	{
		/* 
		 * Store test data into xml file
		 */				
		AccountManager am = AppServer.getAccountManager();
		// Replaces or adds one test in the account's tests XML file. It loads the file, or creates
		// a document with a "tests" root, removes the first test element whose name attribute
		// matches, appends a rebuilt test element and overwrites the file.
		Account acct=am.getAccountObject(accountId);
		String accountDirPath = com.evrebex.util.Util.getTotalDirPathWithRoot(acct.getTotalDirPath());
		File testFile = new File(accountDirPath+"/"+AdpConstants.ADC_TESTS_XML_FILE);
		
        BufferedWriter bw=null;
            
		JDOMXMLManager xm = new JDOMXMLManager();
		
		//Create the document
		Document doc = null;
        Element tests_elt=null;
        
        // With no file yet, a new document is created around a "tests" root, so the check below
        // finds a root.
        if(!testFile.exists())
        {	
			//create the tests element
			tests_elt = new Element("tests");
			doc = xm.create(tests_elt);
        }
        else
        {
        	doc = xm.load(testFile);
        }
        
        // Covers a loaded document that has no root element.
        if(!doc.hasRootElement()) 
        {
			//create the tests element
			tests_elt = new Element("tests");
			doc.addContent(tests_elt);
        }
        else
		{
        	tests_elt= doc.getRootElement();
		}
	
		//Loop through the test list and remove the test with the same name
		Element test_elt = null;
		// Searches the whole tree but removes from the root's content and stops at the first
		// match, so only one same-named test is replaced.
		Iterator test_list = doc.getDescendants(new ElementFilter("test"));
		while (test_list.hasNext())
		{
			test_elt = (Element)test_list.next();
			if(test.testname.equals(test_elt.getAttributeValue("name")))
			{
				//Remove the test element
				tests_elt.removeContent(test_elt);
				break;
        	}
		}
	
		//Assumption is that all new tests are added at the end of the xml root.
		
		//Create a test element and set the attributes
		test_elt = new Element("test");
		test_elt.setAttribute("name",test.testname);
		test_elt.setAttribute("description",test.desc);
		test_elt.setAttribute("duration",test.test_duration);
		test_elt.setAttribute("number_of_questions",test.number_of_questions);
		// The subtype attribute is written only when subtype is set; the other four attributes are
		// always written.
		if(test.subtype != null)
		{	
			test_elt.setAttribute("subtype",test.subtype);
        }
		
		//set the skill subskill information
		for(int skill_num = 0; skill_num<test.selected_skills.size();skill_num++)
		{
			Skill skill = (Skill) test.selected_skills.get(skill_num);
			Element skill_elt = new Element("skill");
			skill_elt.setAttribute("name",skill.name);
			skill_elt.setAttribute("years_of_experience",skill.years_of_exp + "");
			if(skill.subSkills != null && skill.subSkills.size() > 0)
			{	
				for(int sskill_num=0;sskill_num<skill.subSkills.size();sskill_num++)
				{
					Element sskill_elt = new Element("subskill");
					Text sskill_value = new Text((String)skill.subSkills.get(sskill_num));
					sskill_elt.addContent(sskill_value);
					skill_elt.addContent(sskill_elt);
                }
			}
			test_elt.addContent(skill_elt);
		 }
		
		//add the test to the tests
		tests_elt.addContent(test_elt);
       
       //save the xml into the file
       bw= new BufferedWriter(new FileWriter(testFile));
       // Overwrites the whole file with the updated document.
       xm.save(doc,bw);
       bw.flush();
       bw.close();       
	}
	

	/**
	 * Builds the account's tests file path and calls startTestCreation on CacheTest only when
	 * isCacheUptoDate returns false for that path. It then looks the test up by name and stamps it
	 * with testId.
	 */
	public static Test createTestFromXml(Long accountId, String testName, long testId) throws Exception
   {
       AccountManager am = AppServer.getAccountManager();
       Account acct=am.getAccountObject(accountId);
       String accountDirPath = com.evrebex.util.Util.getTotalDirPathWithRoot(acct.getTotalDirPath());
       String filePath = accountDirPath + "/" + AdpConstants.ADC_TESTS_XML_FILE;
       boolean cacheStatusChanged = CacheTest.SINGLETION.isCacheUptoDate(filePath);
       if (!cacheStatusChanged ) CacheTest.SINGLETION.startTestCreation(filePath);
       Test test = CacheTest.SINGLETION.getTest(filePath, testName);
       test.setTestid(testId);
       return test;
   }
	
	/**
	 * Builds a sample Test with one skill and two subskills. It then saves a document from
	 * JDOMXMLManager.create() to a fixed local path.
	 */
	public static void main_test(String[] args) throws Exception
	{
		Test t = new Test();
		t.testname = "test1";
		t.desc = "test1 DESC";
		
		com.evrebex.adp_plugin.dataobjects.Skill s = new com.evrebex.adp_plugin.dataobjects.Skill();
		s.name = "Java";
		ArrayList s_al = new ArrayList();
		s_al.add("Core Java");
		s_al.add("EJB");
		s.subSkills = s_al;
		
		t.selected_skills.add(s);
		
		String filePath = "c:/temp/adc_tests.xml";
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(filePath));
		
		JDOMXMLManager xmlMgr = new JDOMXMLManager();
		Document doc = xmlMgr.create();
		xmlMgr.save(doc, bw);
		
		bw.flush(); bw.close();
	}

}
