/*
 * Adds or removes a user's ASP.NET site by sending newline-terminated lines over a fresh socket to
 * the XSP application listener, using one port per action, and reading back a single-line answer.
 * Each public method wraps the exchange in a ResultObject, where result holds the text after "OK"
 * and error holds a message that is also logged. Adding sends the user's context and then the
 * user's project dir; removing sends only the context.
 */
package com.evrebex.server.projectserver.xsp;

import com.evrebex.dataobjects.Constants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.dataobjects.User;
import com.evrebex.server.projectserver.entity.ProjectSO;
import com.evrebex.server.projectserver.util.UserProjectProperties;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * The users' ASP.NET sites in the XSP server at XSP_URL_IP:XSP_RUN_PORT: its application listener
 * (XSP_APPLICATION_LISTENER_IP) adds a user's project at the user's context through XSP_ADD_PORT and
 * removes it through XSP_REMOVE_PORT.
 */
public class XspServerProcess {

	public static ResultObject startXspServer(Long userId, Long projectId) {
		ResultObject ro = new ResultObject();
		try {
			User user = AppServer.getUserManager().getUserObject(userId);
			// The dir is the user's own working copy, so the site is mounted from that copy rather
			// than from the project's shared dir.
			String projectDir = ProjectSO.getInstance().getUserProjectDir(projectId.longValue(), userId.longValue());
			// The message has two lines, the context and then the dir; sendToListener adds the
			// final newline.
			ro.result = sendToListener(Constants.XSP_ADD_PORT, UserProjectProperties.getInstance().getContextWithSlash(user) + "\n" + projectDir);
		} catch (Exception e) {
			// Any failure ends here, whether a refused connection, an unknown user or a non-OK
			// answer, and result is not set.
			ro.error = "Could not start the ASP.NET site of the project: " + e.getMessage();
			Log.logException((String) ro.error, e);
		}
		return ro;
	}

	public static ResultObject stopXspServerInstance(Long userId) {
		ResultObject ro = new ResultObject();
		try {
			User user = AppServer.getUserManager().getUserObject(userId);
			ro.result = sendToListener(Constants.XSP_REMOVE_PORT, UserProjectProperties.getInstance().getContextWithSlash(user));
		} catch (Exception e) {
			ro.error = "Could not stop the ASP.NET site of the project: " + e.getMessage();
			Log.logException((String) ro.error, e);
		}
		return ro;
	}

	/** Sends the lines to the listener's port and returns its answer, "OK ..." (else an IOException). */
	private static String sendToListener(int port, String lines) throws IOException {
		Socket socket = new Socket(Constants.XSP_APPLICATION_LISTENER_IP, port);
		try {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			out.write(lines + "\n");
			out.flush();
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// A closed stream (null) or an answer without the OK prefix is thrown as an
			// IOException carrying the answer text, which the callers put into their error
			// message.
			if (answer == null || !answer.startsWith("OK")) {
				throw new IOException(answer);
			}
			// Example: "OK added" gives "added", and a bare "OK" gives "".
			return answer.substring(2).trim();
		} finally {
			// The socket is closed on both paths, which also closes its writer and reader streams.
			socket.close();
		}
	}
}
