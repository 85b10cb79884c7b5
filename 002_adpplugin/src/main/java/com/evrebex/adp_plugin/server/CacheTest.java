package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.dataobjects.Skill;
import com.evrebex.adp_plugin.dataobjects.Test;
import com.evrebex.server.util.JDOMXMLManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/**
 * Cache of tests read from test xml files. A file is read again
 * when it has changed since it was cached.
 *
 */
@SuppressWarnings("unchecked")
public class CacheTest {
	private final Hashtable fileList = new Hashtable();
	private Object FILE_READ_LOCK = new Object(); // The lock to block mutliple thread to read the
													// same xml file from the disk.
	/**
	 * Check if we need to refresh the Cache with the new content
	 * Or read in the test file and insert into the cache.
	 * 
	 * The design is therefore a combination of cache data 
	 * structure Hashtable. And a mechanism to block mutliple
	 * threads by same instance of the underlying file.
	 * @param filePath , file on disk to be stored in cache.
	 */
	public void startTestCreation(String filePath) {
			// One lock covers all files, so the staleness check and the reload act as one step and
			// no file is read twice at once. Reads of different files also wait on each other.
			synchronized(FILE_READ_LOCK) {
					if (!isCacheUptoDate(filePath)) {
							createTestFromXml(filePath);
					}
			}
	}
	/**
	 * Callers other than startTestCreation run this without FILE_READ_LOCK. Read or parse errors
	 * are printed and swallowed, and the cache then keeps whatever it held for this path, or
	 * nothing.
	 */
	public void createTestFromXml(String filePath) { 
		System.out.println(new StringBuffer().append("Reading ").
			append(filePath).append(" to put into cache.").toString());
		try{
			JDOMXMLManager xmlManager = new JDOMXMLManager();
			Document doc=xmlManager.load(new FileReader(filePath));
			if (!doc.hasRootElement()) throw new JDOMException("Source doesn't have root element src = " + filePath);
			Element children = doc.getRootElement();
			// Only direct test children of the root are read. A file with no tests yields an empty
			// Vector, which still replaces the cached list.
			List test_nodes = children.getChildren(com.evrebex.adp_plugin.dataobjects.Test.TEST_TAG);
			Vector vector = new Vector(test_nodes.size());
			Iterator itr = test_nodes.iterator();
			while (itr.hasNext()) {
				Element test_elt = (Element) itr.next();
				Test testObj = createTest(test_elt);
				vector.add(testObj);
			}
			updateFileTable(filePath, vector);
		}catch(FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}catch(JDOMException jde) {
			jde.printStackTrace();
		}
	}
		private Test createTest(Element test_elt) {
			Test testObject = new Test();
			testObject.setTestname(test_elt.getAttributeValue(Test.NAME_TAG));
			testObject.desc = test_elt.getAttributeValue(Test.DESCRIPTION_TAG);
			testObject.test_duration = test_elt.getAttributeValue(Test.DURATION_TAG);
			testObject.number_of_questions = test_elt.getAttributeValue(Test.NUM_OF_QUESTION_TAG);
			// value is either fixed or from buckets
			testObject.assign_questions = test_elt.getAttributeValue(Test.ASSIGN_QUESTIONS_TAG);
			// value is itest or ftest
			testObject.subtype = test_elt.getAttributeValue(Test.TEST_SUB_TYPE_TAG);
			// value is javascript , jsp etc
			testObject.vmType = test_elt.getAttributeValue("vm_type");
			testObject.nonstop = test_elt.getAttributeValue(Test.NONSTOP_TAG, Namespace.NO_NAMESPACE, "no");
			// iterate through skills 
			Iterator itr = test_elt.getDescendants(new ElementFilter(Test.SKILL_TAG));
			Skill skill = null;
			while (itr.hasNext()) {
				Element skill_elt = (Element) itr.next();
				skill = new Skill();
				skill.name = skill_elt.getAttributeValue(Test.NAME_TAG);
				// A missing attribute falls back to "5". A non-numeric value throws
				// NumberFormatException, which none of the catch blocks above handles.
				skill.years_of_exp = Integer.parseInt(skill_elt.getAttributeValue(Test.YOFEXP_TAG, Namespace.NO_NAMESPACE, "5"));
				// go through subskills and keep them in a list
				Iterator sub_skill_list = skill_elt.getDescendants(new ElementFilter(Test.SUBSKILL_TAG));
				while (sub_skill_list.hasNext()) {
					Element sub_skill_node = (Element) sub_skill_list.next();
					// getValue joins all descendant text, so any whitespace inside the element is
					// kept in the name.
					String sub_skill_name = (String) sub_skill_node.getValue();
					skill.subSkills.add(sub_skill_name);
				}
				testObject.selected_skills.add(skill);
			}
			return testObject;
		}
	
	private void updateFileTable(String key, Vector vector) {
		if (fileList.containsKey(key)) {
			System.out.println(new StringBuffer().
					append("Updating cache status for file ").
					append(key).toString());
			TestFileCache tfCache = (TestFileCache) fileList.get(key);
			tfCache.setTestList(vector);
			tfCache.updateTime();
		}else {
			System.out.println(new StringBuffer().
					append("Creating new cache for file ").
					append(key).toString());
			// lastModified is read after parsing, so the stored time is the file's time once the
			// read has finished.
			TestFileCache newCache = new TestFileCache(key, vector, (new File(key)).lastModified());
			fileList.put(key, newCache);
		}
	}
	/**
	 * Shared instance; main and other callers can still create their own instances, each with a
	 * separate cache.
	 */
	public static CacheTest SINGLETION = new CacheTest();
	/**
	 * An uncached path counts as stale, so the first request for a file always reads it from disk.
	 */
	public boolean isCacheUptoDate(String filePath) {
			if (fileList.containsKey(filePath)){
				// cached mapping for this file is available.
				TestFileCache tfCache = (TestFileCache) fileList.get(filePath);
				return !tfCache.isFileChanged();
			}
			return false;
	}
	
	/**
	 * Precondition: filePath is already cached. For an unknown path get returns null and the next
	 * call throws NullPointerException.
	 */
	public Test getTest(String filePath, String testName) {
		TestFileCache tfCache = (TestFileCache)fileList.get(filePath);
		return tfCache.getTest(testName);
	}
	public static void main(String[] args) {
		CacheTest test = new CacheTest();
		test.createTestFromXml("D:\\dev\\ncstudio\\data\\accounts\\ds_demo\\adc_tests.xml");
	}
	Hashtable testIdToTestMap = new Hashtable();
	/**
	 * Returns null for an unknown id; a null id throws NullPointerException from Hashtable.
	 */
	public Test getTestForTestId(Long testId) {
		if(testIdToTestMap.containsKey(testId))
			return (Test)testIdToTestMap.get(testId);
		return null;
	}
	/**
	 * The first mapping wins: later calls with the same id leave the earlier Test in place.
	 * Hashtable throws NullPointerException for a null id or test.
	 */
	public void addTestIdToTestMapping(Long testId, Test test_details) {
		if (!testIdToTestMap.containsKey(testId))
			testIdToTestMap.put(testId, test_details);
	}
}
