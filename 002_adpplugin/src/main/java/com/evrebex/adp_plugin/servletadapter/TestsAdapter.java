/*
 * Reads one Java-serialized ArrayList from the request body, whose first element names a function,
 * and runs it through functionBranchOff. The outcome is written back as one serialized object. The
 * only name handled is "getUrl", which hands a Long user id and a String type to the TestsManager
 * singleton and returns its ResultObject. A failure while dispatching is returned as a
 * ResultObject carrying error text. A failure while reading or writing the stream is only printed.
 */
package com.evrebex.adp_plugin.servletadapter;

import com.evrebex.adp_plugin.server.TestsManager;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.Log;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestsAdapter extends HttpServlet {
	
	public void service(HttpServletRequest req, HttpServletResponse resp) 
	                                      throws ServletException, IOException {
		
		try {
			
			ObjectInputStream oi = new ObjectInputStream(req
							.getInputStream()) {
				// Only ArrayList, String, Long and Number are resolved, and any other class in the
				// stream raises InvalidClassException before it is loaded. Number is listed
				// because a serialized Long also describes its superclass Number.
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals("java.util.ArrayList")
							&& !name.equals("java.lang.String")
							&& !name.equals("java.lang.Long")
							&& !name.equals("java.lang.Number")) {
						throw new InvalidClassException(name, "Class not allowed");
					}
					return super.resolveClass(desc);
				}
			};
			
			ArrayList alFuncAndParams = (ArrayList)oi.readObject() ;
			
			Object result = null ;
			
			try {
			  // A short list or wrong element types, e.g. ["getUrl", "5", "x"], throw here and are
			  // sent back as a ResultObject whose error holds the message.
			  result = functionBranchOff(alFuncAndParams);
			} catch (Throwable t) {
				t.printStackTrace();
				Log.logException(t);
				ObjectOutputStream os = 
					        new ObjectOutputStream(resp.getOutputStream());
				ResultObject res = new ResultObject() ;	
				res.error = "Error occurred in TestsAdapter.service(): " + t.getMessage();
				os.writeObject(res) ;
				os.flush() ;
				os.close() ;
				return ;
			}
			
			// The result is serialized as is, so an unrecognized function name sends back null.
			ObjectOutputStream os = 
				        new ObjectOutputStream(resp.getOutputStream());

			os.writeObject(result) ;
			os.flush() ;
			os.close() ;
			
		} catch (Throwable ce) {
			// Catches failures while reading, resolving or writing, so the client gets no
			// serialized reply.
			ce.printStackTrace() ;			
		}
		
		
		
	}
	
	
	public Object functionBranchOff(ArrayList alFuncAndParams) {
		
		// Element 0 must be a String; ["getUrl", 42L, "t"] calls getUrl(42L, "t").
		String func = (String)alFuncAndParams.get(0) ;
		Object result = null ;
		
		if(func.equals("getUrl")) {
			result = getUrl((Long)alFuncAndParams.get(1), 
				                       (String)alFuncAndParams.get(2));
		} 
		
		
		// Any name other than "getUrl" leaves result null.
		return result ;
		
	}
	
	
	/**
	 * Brackets the TestsManager call with START and END log lines and returns its ResultObject
	 * unchanged.
	 */
	private ResultObject getUrl(Long userId, String type) {
		Log.pr("Get MoreTests URL : START");
		ResultObject resultObject = TestsManager.getInstance().getUrl(userId, type);
		Log.pr("Get MoreTests URL : END");
		return resultObject ;
	}
	
	

}
