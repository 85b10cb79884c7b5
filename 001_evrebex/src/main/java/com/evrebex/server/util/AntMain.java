/*
 * Parses an Ant-style argument list into a build file and targets, then configures an Ant Project
 * with a DefaultLogger at INFO level and runs the targets in this VM. When buffers are given, the
 * logger writes into byte streams whose text is appended to the buffers after the build, even when
 * the build fails. Any build error is rethrown once the build-finished event has fired.
 */
package com.evrebex.server.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs Ant inside the server's VM: "-buildfile <file> [target ...]".
 * The build's output and errors go to the given buffers (to System.out/err when they are null).
 */
public class AntMain {

	public static void main(String[] args) throws Throwable {
		main(args, null, null);
	}

	public static void main(String[] args, StringBuffer outMsg, StringBuffer errMsg) throws Throwable {
		String buildFile = "build.xml";
		Vector targets = new Vector();
		for (int i = 0; i < args.length; i++) {
			// Each of the three flags consumes the next argument, and one given last throws
			// ArrayIndexOutOfBoundsException. Example: "-f b.xml dist" gives build file b.xml and
			// target dist.
			if (args[i].equals("-buildfile") || args[i].equals("-file") || args[i].equals("-f")) {
				buildFile = args[++i];
			} else {
				targets.add(args[i]);
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		DefaultLogger logger = new DefaultLogger();
		logger.setOutputPrintStream(outMsg != null ? new PrintStream(out, true) : System.out);
		logger.setErrorPrintStream(errMsg != null ? new PrintStream(err, true) : System.err);
		logger.setMessageOutputLevel(Project.MSG_INFO);

		Project project = new Project();
		project.addBuildListener(logger);
		Throwable error = null;
		try {
			project.fireBuildStarted();
			project.init();
			File file = new File(buildFile).getAbsoluteFile();
			// The absolute path goes into ant.file, so a build file that refers to its own
			// location resolves it from this path.
			project.setUserProperty("ant.file", file.getPath());
			ProjectHelper.configureProject(project, file);
			if (targets.isEmpty()) {
				targets.add(project.getDefaultTarget());
			}
			project.executeTargets(targets);
		} catch (Throwable t) {
			error = t;
			throw t;
		} finally {
			// This runs on failure too, passing the error so the logger reports it before the
			// captured output is copied into the buffers.
			project.fireBuildFinished(error);
			if (outMsg != null) {
				outMsg.append(out.toString());
			}
			if (errMsg != null) {
				errMsg.append(err.toString());
			}
		}
	}
}
