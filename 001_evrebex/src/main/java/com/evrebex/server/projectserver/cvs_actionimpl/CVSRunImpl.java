package com.evrebex.server.projectserver.cvs_actionimpl;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.tomcat5logging.util.Tomcat5Logger;
import com.evrebex.server.projectserver.util.UserProjectProperties;
import com.evrebex.server.util.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * The users' Tomcat contexts. One Tomcat (the TOMCAT_5_* settings) is laid out under
 * CATALINA_HOME_DIR and runs in a process of its own, started with the first context; it serves
 * at TOMCAT_5_IP:TOMCAT_5_RUN_PORT and stops on "SHUTDOWN" at TOMCAT_5_REGISTRY_PORT. Each user's
 * project is a context at the user's context path, deployed from its descriptor in
 * conf/Catalina/localhost; its log goes where Tomcat5Logger sets it up.
 */
public class CVSRunImpl {
	static CVSRunImpl SINGLETON = new CVSRunImpl();
	static final long WAIT_MILLIS = 60000;
	// a class of each jar the users' Tomcat runs on: Tomcat, Jasper, EL, the JDT compiler, the
	// annotations, these classes (InvokerServlet), and Ant (JspC is an Ant task)
	static final String[] TOMCAT_CLASSES = { "org/apache/catalina/startup/Bootstrap.class",
			"org/apache/jasper/JspC.class", "org/apache/el/ExpressionFactoryImpl.class",
			"org/eclipse/jdt/internal/compiler/Compiler.class", "javax/annotation/PostConstruct.class",
			"com/evrebex/server/projectserver/cvs_actionimpl/InvokerServlet.class", "org/apache/tools/ant/Task.class" };

	public static CVSRunImpl getInstance() {
		return SINGLETON;
	}

	/**
	 * [0] "true" when the context runs, "false" when it doesn't, "null" when the Tomcat doesn't answer.
	 */
	public String[] queryTomcatServerContext(String context) {
		int status = probe(context);
		return new String[] { status == 0 ? "null" : String.valueOf(status == HttpURLConnection.HTTP_MOVED_TEMP) };
	}

	/**
	 * (Re)deploys the user's project at the user's context, starting the Tomcat first when it
	 * doesn't answer; result the context's address.
	 */
	public synchronized ResultObject startTomcatServerContext(Long userId, Long projectId) {
		ResultObject ro = new ResultObject();
		try {
			String context = getContext(userId);
			String projectDir = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
			if (probe("/") == 0) {
				startTomcat();
			}
			stopTomcatServerContext(userId);
			Tomcat5Logger.getInstance().setUpLogging(userId, projectDir);
			FileWriter fw = new FileWriter(getDescriptor(context));
			fw.write("<Context docBase=\"" + projectDir + "\" swallowOutput=\"true\" reloadable=\"true\"/>\n");
			fw.close();
			if (waitFor(context, true)) {
				ro.result = "http://" + Constants.TOMCAT_5_IP + Constants.TOMCAT_5_RUN_PORT + context;
			} else {
				ro.error = "The context " + context + " did not start; see the Tomcat log.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while starting the Tomcat context: " + e.getMessage();
		}
		return ro;
	}

	public synchronized ResultObject stopTomcatServerContext(Long userId) {
		ResultObject ro = new ResultObject();
		try {
			String context = getContext(userId);
			if (getDescriptor(context).delete() && !waitFor(context, false)) {
				ro.error = "The context " + context + " did not stop.";
			} else {
				ro.result = "The context " + context + " is stopped.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ro.error = "Error occurred while stopping the Tomcat context: " + e.getMessage();
		}
		return ro;
	}

	/**
	 * The class path of the users' Tomcat, from the jars this server has.
	 */
	public static String getTomcatClasspath() throws Exception {
		StringBuffer cp = new StringBuffer();
		for (int i = 0; i < TOMCAT_CLASSES.length; i++) {
			cp.append(i > 0 ? File.pathSeparator : "").append(getClasspathOf(TOMCAT_CLASSES[i]));
		}
		return cp.toString();
	}

	/**
	 * The jar or folder from which this server loads the class file.
	 */
	public static String getClasspathOf(String classFile) throws Exception {
		String url = CVSRunImpl.class.getClassLoader().getResource(classFile).toString();
		if (url.startsWith("jar:")) {
			url = url.substring(4, url.indexOf("!/"));
		} else {
			url = url.substring(0, url.length() - classFile.length());
		}
		return new File(new URI(url)).getPath();
	}

	String getContext(Long userId) throws Exception {
		User user = AppServer.getUserManager().getUserObject(userId);
		return UserProjectProperties.getInstance().getContextWithSlash(user);
	}

	File getDescriptor(String context) {
		return new File(Constants.CATALINA_HOME_DIR + "/conf/Catalina/localhost", context.substring(1).replace('/', '#') + ".xml");
	}

	/**
	 * Lays the Tomcat out under CATALINA_HOME_DIR, with no context deployed, and starts it; its
	 * output goes to TOMCAT_LOG_FILE and TOMCAT_ERROR_LOG_FILE in TOMCAT_LOGS_DIR.
	 */
	void startTomcat() throws Exception {
		File base = new File(Constants.CATALINA_HOME_DIR);
		File descriptors = new File(base, "conf/Catalina/localhost");
		descriptors.mkdirs();
		File[] old = descriptors.listFiles();
		for (int i = 0; i < old.length; i++) {
			old[i].delete();
		}
		new File(base, "webapps").mkdirs();
		new File(Constants.TOMCAT_LOGS_DIR).mkdirs();
		copyResource("tomcat5/server.xml", new File(base, "conf/server.xml"));
		copyResource("tomcat5/web.xml", new File(base, "conf/web.xml"));
		ProcessBuilder pb = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
				"-Djava.util.logging.manager=org.apache.juli.ClassLoaderLogManager",
				"-Dcatalina.base=" + base.getPath(), "-Dcatalina.home=" + base.getPath(),
				"-Dtomcat5.run.port=" + Constants.TOMCAT_5_RUN_PORT.substring(1),
				"-Dtomcat5.registry.port=" + Constants.TOMCAT_5_REGISTRY_PORT,
				"-cp", getTomcatClasspath(), "org.apache.catalina.startup.Bootstrap", "start" });
		pb.redirectOutput(Redirect.appendTo(new File(Constants.TOMCAT_LOGS_DIR, Constants.TOMCAT_LOG_FILE)));
		pb.redirectError(Redirect.appendTo(new File(Constants.TOMCAT_LOGS_DIR, Constants.TOMCAT_ERROR_LOG_FILE)));
		Process p = pb.start();
		long t = System.currentTimeMillis();
		while (probe("/") == 0 && p.isAlive() && System.currentTimeMillis() - t < WAIT_MILLIS) {
			Thread.sleep(200);
		}
	}

	void copyResource(String name, File to) throws Exception {
		InputStream is = getClass().getClassLoader().getResourceAsStream(name);
		FileOutputStream os = new FileOutputStream(to);
		os.write(is.readAllBytes());
		os.close();
		is.close();
	}

	boolean waitFor(String context, boolean running) throws Exception {
		long t = System.currentTimeMillis();
		while ((probe(context) == HttpURLConnection.HTTP_MOVED_TEMP) != running) {
			if (System.currentTimeMillis() - t > WAIT_MILLIS) {
				return false;
			}
			Thread.sleep(200);
		}
		return true;
	}

	/**
	 * The Tomcat's answer to the path, 0 when it doesn't answer. A running context answers its
	 * bare path with a redirect to the path with a slash.
	 */
	int probe(String path) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://" + Constants.TOMCAT_5_IP
					+ Constants.TOMCAT_5_RUN_PORT + path).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setConnectTimeout(2000);
			con.setReadTimeout(10000);
			int status = con.getResponseCode();
			con.disconnect();
			return status;
		} catch (Exception e) {
			return 0;
		}
	}
}
