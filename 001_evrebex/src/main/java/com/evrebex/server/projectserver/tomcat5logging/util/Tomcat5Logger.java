package com.evrebex.server.projectserver.tomcat5logging.util;

import com.evrebex.dataobjects.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The Tomcat log of each user's web project: the users' Tomcat writes it, through the
 * logging.properties put into the project's WEB-INF/classes, to TOMCAT_LOGS_DIR/<user id>.log.
 * Each call hands on what was written since the one before, once the user's context is set up.
 */
public class Tomcat5Logger {
	static Tomcat5Logger SINGLETON = null;
	Hashtable offsets = new Hashtable();

	public static synchronized void startInstance() {
		if (SINGLETON == null) {
			new File(Constants.TOMCAT_LOGS_DIR).mkdirs();
			SINGLETON = new Tomcat5Logger();
		}
	}

	public static Tomcat5Logger getInstance() {
		startInstance();
		return SINGLETON;
	}

	File getLogFile(Long userId) {
		return new File(Constants.TOMCAT_LOGS_DIR, userId + Constants.TOMCAT_LOG_FILE_SUFFIX);
	}

	/**
	 * Writes the project's logging.properties from the template; the log is read from its end on.
	 */
	public synchronized void setUpLogging(Long userId, String projectDir) throws Exception {
		Properties props = new Properties();
		InputStream is = getClass().getClassLoader().getResourceAsStream(Constants.LOGGING_PROPERTIES_TEMPLATE);
		props.load(is);
		is.close();
		props.setProperty("org.apache.juli.FileHandler.directory", Constants.TOMCAT_LOGS_DIR);
		props.setProperty("org.apache.juli.FileHandler.prefix", userId.toString());
		props.setProperty("org.apache.juli.FileHandler.suffix", Constants.TOMCAT_LOG_FILE_SUFFIX);
		File file = new File(projectDir, Constants.PROJECT_WEBINF_CLASSES_DIR + "/" + Constants.LOGGING_PROPERTIES_FILENAME);
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		props.store(os, Constants.TOMCAT_LOGGER);
		os.close();
		offsets.put(userId, new Long(getLogFile(userId).length()));
	}

	public synchronized String getLogsForUserId(Long userId) {
		File log = getLogFile(userId);
		Long offset = (Long) offsets.get(userId);
		long from = (offset == null || offset.longValue() > log.length()) ? 0 : offset.longValue();
		if (offset == null || !log.exists()) {
			return "";
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(log, "r");
			byte[] b = new byte[(int) (raf.length() - from)];
			raf.seek(from);
			raf.readFully(b);
			raf.close();
			offsets.put(userId, new Long(from + b.length));
			return new String(b, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
