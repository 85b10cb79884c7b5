/*
 * Serves each request by the servlet class named in the first segment of its path info, loaded
 * through the thread's context class loader. Instances are cached in one table shared by all
 * requests, made and initialised with this servlet's config under that table's lock, and destroyed
 * when this servlet is.
 */
package com.evrebex.server.projectserver.cvs_actionimpl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs in the users' Tomcat (conf/web.xml maps it at /servlet/*): serves /servlet/<class name>
 * with that servlet class of the user's web project, made and initialised at its first request.
 */
public class InvokerServlet extends HttpServlet {
	Hashtable servlets = new Hashtable();

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String name = req.getPathInfo() == null ? "/" : req.getPathInfo();
		// Drops the leading slash and anything after the next one, so "/pkg.Hello/extra" gives
		// "pkg.Hello".
		name = name.substring(1);
		if (name.indexOf('/') > -1) {
			name = name.substring(0, name.indexOf('/'));
		}
		Servlet servlet = null;
		synchronized (servlets) {
			servlet = (Servlet) servlets.get(name);
			if (servlet == null) {
				try {
					Class c = Thread.currentThread().getContextClassLoader().loadClass(name);
					// A class that is not a Servlet answers 404 like a missing one, so the cast
					// below cannot fail.
					if (!Servlet.class.isAssignableFrom(c)) {
						resp.sendError(HttpServletResponse.SC_NOT_FOUND, name);
						return;
					}
					servlet = (Servlet) c.getDeclaredConstructor().newInstance();
				} catch (ClassNotFoundException e) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND, name);
					return;
				} catch (Exception e) {
					throw new ServletException(e);
				}
				// Init runs inside the lock and before caching, so no other request gets an
				// uninitialised instance.
				servlet.init(getServletConfig());
				servlets.put(name, servlet);
			}
		}
		servlet.service(req, resp);
	}

	public void destroy() {
		Enumeration e = servlets.elements();
		while (e.hasMoreElements()) {
			((Servlet) e.nextElement()).destroy();
		}
	}
}
