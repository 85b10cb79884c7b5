/*
 * Edits a Tomcat-style server.xml file through a DOM loaded by XMLManager and writes it back to
 * the same path. The file first locates the first Server, Connector, Host and Context elements and
 * caches them in fields. The setters then change attributes on those elements, and the two update
 * methods chain the setters, the Service and Engine renames and the Logger removal before saving.
 * Call getInstance or loadDSXFile first. After saveDSXFile the instance holds no XMLManager, so
 * another load or save needs a fresh instance.
 */
package com.evrebex.server.util;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DebugServerXmlFile {

	String debugServerXmlFilePath = null;

	XMLManager xmlMgr = null;
	Document dsxDoc = null;
	/**
	 * Set by loadDSXFile to the first element with each tag in document order. The setters below
	 * dereference them without checks, so they assume a successful load.
	 */
	Element serverElmt = null;
	Element connectorElmt = null;
	Element contextElmt = null;
	Element hostElmt = null;

	NodeList projList = null;

	public DebugServerXmlFile() throws Exception {
		xmlMgr = new XMLManager();
	}

	/**
	 * Parses the file and remembers its path, because saveDSXFile overwrites that same file. The
	 * lookups are nested: Connector is searched only once Server is found, then Host, then
	 * Context. The first one missing throws and leaves the later fields null. Each search covers
	 * the whole document, not just the previous element.
	 */
	public void loadDSXFile(String filePath) throws Exception {
		debugServerXmlFilePath = filePath;
		this.dsxDoc = this.xmlMgr.load(new FileReader(this.debugServerXmlFilePath));
		NodeList serverList = this.dsxDoc.getElementsByTagName("Server");
		this.serverElmt = null;
		if (serverList.getLength() > 0) {
			this.serverElmt = (Element) serverList.item(0);
			NodeList connectorList = this.dsxDoc.getElementsByTagName("Connector");
			this.connectorElmt = null;
			if (connectorList.getLength() > 0) {
				this.connectorElmt = (Element) connectorList.item(0);
				NodeList hostList = this.dsxDoc.getElementsByTagName("Host");
				this.hostElmt = null;
				if (hostList.getLength() > 0) {
					this.hostElmt = (Element) hostList.item(0);
					NodeList contextList = this.dsxDoc.getElementsByTagName("Context");
					this.contextElmt = null;
					if (contextList.getLength() > 0) {
						this.contextElmt = (Element) contextList.item(0);
					} else {
						throw new Exception("Couldn't find the Connector element in the server.xml file.");
					}
				} else {
					throw new Exception("Couldn't find the Connector element in the server.xml file.");
				}
			} else {
				throw new Exception("Couldn't find the Connector element in the server.xml file.");
			}
		} else {
			throw new Exception("Couldn't find the Server element in the server.xml file.");
		}
	}

	/**
	 * FileWriter truncates the loaded file before the DOM is written. Clearing xmlMgr means a
	 * later loadDSXFile or saveDSXFile on this instance has no manager to call.
	 */
	public void saveDSXFile() throws Exception {
		BufferedWriter bw = new BufferedWriter(new FileWriter(debugServerXmlFilePath));
		this.xmlMgr.save(this.dsxDoc, bw);
		bw.flush();
		bw.close();
		bw = null;
		this.xmlMgr = null;
	}

	/**
	 * saveDSXFile runs last, so all the edits are written together. If any earlier step throws,
	 * the file is never opened for writing and keeps its old content.
	 */
	public void updatePortsAndHost(Hashtable ports, String serviceName) throws Exception {
		setPortsAndHost(ports);
		updateServiceName(serviceName);
		updateEngineName(serviceName);
		removeLogger();
		saveDSXFile();
	}

	/**
	 * Reads three ports by fixed key and casts each to String, so a non-String value throws
	 * ClassCastException. The shutdown port goes on Server, the debug and redirect ports go on
	 * Connector, and Host takes a constant name.
	 */
	public void setPortsAndHost(Hashtable ports) {
		String serverShutdownPort = (String) ports.get("USER_TOMCAT_SHUTDOWN_DEBUG_PORT");
		String tomcatDebugPort;
		String tomcatRedirectPort;
		this.serverElmt.setAttribute("port", serverShutdownPort);
		// These are the same six Connector attributes that cleanupConnector removes. Removing an
		// attribute that is absent has no effect in DOM.
		this.connectorElmt.removeAttribute("acceptCount");
		this.connectorElmt.removeAttribute("className");
		this.connectorElmt.removeAttribute("connectionTimeout");
		this.connectorElmt.removeAttribute("enableLookups");
		this.connectorElmt.removeAttribute("maxProcessors");
		this.connectorElmt.removeAttribute("minProcessors");
		tomcatDebugPort = (String) ports.get("USER_TOMCAT_DEBUG_PORT");
		this.connectorElmt.setAttribute("port", tomcatDebugPort);
		tomcatRedirectPort = (String) ports.get("USER_TOMCAT_REDIRECT_DEBUG_PORT");
		this.connectorElmt.setAttribute("redirectPort", tomcatRedirectPort);
		this.hostElmt.setAttribute("name", com.evrebex.dataobjects.Constants.SERVER_NAME);
	}

	/**
	 * Follows the same sequence as updatePortsAndHost, except that cleanupConnector takes the
	 * place of the port edits.
	 */
	public void updateProjectContext(HashMap projContext, String serviceName) throws Exception {
		setProjectContext(projContext);
		cleanupConnector();
		updateServiceName(serviceName);
		updateEngineName(serviceName);
		removeLogger();
		saveDSXFile();
	}

	/**
	 * projContext is expected to hold String values under docBase, path, name and log_prefix. A
	 * missing path throws NullPointerException at startsWith.
	 */
	public void setProjectContext(HashMap projContext) {
		String docBase = (String) projContext.get("docBase");
		this.contextElmt.setAttribute("docBase", docBase);
		String path = (String) projContext.get("path");
		// A leading slash is forced, so "myapp" becomes "/myapp" while "/myapp" is kept as is.
		if (!path.startsWith("/"))
			path = "/" + path;
		this.contextElmt.setAttribute("path", path);
		this.hostElmt.setAttribute("name", (String) projContext.get("name"));
		String logprefix = (String) projContext.get("log_prefix");
		// getElementsByTagName searches all descendants, so the prefix goes to the first Logger
		// anywhere under Context. Any other Loggers are left unchanged.
		NodeList logNL = this.contextElmt.getElementsByTagName("Logger");
		Element node = null;
		if (logNL.getLength() > 0) {
			node = (Element) logNL.item(0);
			node.setAttribute("prefix", logprefix);
		}
	}

	/**
	 * This guard fires when loading stopped before a Connector was found.
	 */
	private void cleanupConnector() throws Exception {
		if (this.connectorElmt == null) {
			throw new Exception("Connector node not initialized. Call DebugServerXmlFile.getInstance() first");
		}
		this.connectorElmt.removeAttribute("acceptCount");
		this.connectorElmt.removeAttribute("className");
		this.connectorElmt.removeAttribute("connectionTimeout");
		this.connectorElmt.removeAttribute("enableLookups");
		this.connectorElmt.removeAttribute("maxProcessors");
		this.connectorElmt.removeAttribute("minProcessors");
	}

	/**
	 * Renames only the first Service in the document. A document without one throws here, before
	 * anything is saved.
	 */
	private void updateServiceName(String serviceName) throws Exception {
		if (this.dsxDoc == null) {
			throw new Exception("Document node not initialized. Call  DebugServerXmlFile.getInstance() first");
		}
		NodeList serviceList = this.dsxDoc.getElementsByTagName("Service");
		Element serviceElmt = null;
		if (serviceList.getLength() > 0) {
			serviceElmt = (Element) serviceList.item(0);
			serviceElmt.setAttribute("name", serviceName);
		} else {
			throw new Exception("Couldn't find the Service element in the server.xml file.");
		}
	}

	/**
	 * The Engine takes the same name as the Service, because both update methods pass serviceName
	 * here.
	 */
	private void updateEngineName(String engineName) throws Exception {
		if (this.dsxDoc == null) {
			throw new Exception("Document node not initialized. Call  DebugServerXmlFile.getInstance() first");
		}
		NodeList engineList = this.dsxDoc.getElementsByTagName("Engine");
		Element engineElmt = null;
		if (engineList.getLength() > 0) {
			engineElmt = (Element) engineList.item(0);
			engineElmt.setAttribute("name", engineName);
		} else {
			throw new Exception("Couldn't find the Engine element in the server.xml file.");
		}
	}

	/**
	 * Removes Loggers in two passes: first under the Context, then under the first Engine. A
	 * document without an Engine silently skips the second pass, unlike updateEngineName, which
	 * throws.
	 */
	private void removeLogger() throws Exception {
		NodeList nl = null;
		int len = 0;
		if (this.dsxDoc == null) {
			throw new Exception("Document node not initialized. Call DebugServerXmlFile.getInstance() first");
		}
		if (this.contextElmt == null) {
			throw new Exception("Context Element missing. Document node may not be initialized. Call DebugServerXmlFile.getInstance() first");
		}
		nl = this.contextElmt.getElementsByTagName("Logger");
		Element logElmt = null;
		len = nl.getLength();
		if (len > 0) {
			// the node list is live, so remove from the end to keep indexes valid
			for (int i = len - 1; i >= 0; i--) {
				// removeChild on contextElmt needs each Logger to be a direct child of Context. A
				// Logger nested deeper makes the DOM throw NOT_FOUND_ERR.
				this.contextElmt.removeChild(nl.item(i));
			}
		}

		NodeList engineList = this.dsxDoc.getElementsByTagName("Engine");
		if (engineList.getLength() == 0)
			return;

		Element engineElmt = (Element) engineList.item(0);
		nl = engineElmt.getElementsByTagName("Logger");
		len = nl.getLength();
		if (len > 0) {
			for (int i = len - 1; i >= 0; i--) {
				// Removing each node through its own parent handles Loggers at any depth under the
				// Engine. Both item(i) calls return the same node, because the list changes only
				// after removeChild.
				nl.item(i).getParentNode().removeChild(nl.item(i));
			}
		}
	}

	/**
	 * loadDSXFile returns normally only when all four elements are found, so any instance returned
	 * here has them all set.
	 */
	public static DebugServerXmlFile getInstance(String dsxFilePath) throws Exception {
		DebugServerXmlFile debugServerXmlFile = new DebugServerXmlFile();
		debugServerXmlFile.loadDSXFile(dsxFilePath);
		return debugServerXmlFile;
	}

	/**
	 * Loads a fixed path and discards the result, which checks only that the file parses and
	 * contains the four required elements.
	 */
	public static void main(String[] argv) throws Exception {
		String dsxFilePath = "D:/Apps/builder/Data/g1/Users/u/server_t.xml";
		DebugServerXmlFile debugServerXmlFile = DebugServerXmlFile.getInstance(dsxFilePath);

	}
}
