package com.evrebex.c_plugin.servletadapter;

import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.AppServer;
import com.evrebex.server.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves a file of a user's C/C++ project streamed by the client (IAdpCServer.saveTextFile): the
 * length of the header in 6 characters, the header "JUST||saveTextFile||project||dir path||file
 * name||user id||" (" " for an empty dir path), then the file's content. The reply is one
 * serialized ResultObject.
 */
public class CPPFileStreamServlet extends HttpServlet
{
	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		ResultObject ro = new ResultObject();
		try{
			DataInputStream in = new DataInputStream(req.getInputStream());
			byte[] length = new byte[6];
			in.readFully(length);
			byte[] header = new byte[Integer.parseInt(new String(length).trim())];
			in.readFully(header);
			String[] info = new String(header).split("\\|\\|");
			String content = new String(in.readAllBytes());
			if("saveTextFile".equals(info[1])){
				Long userId = Long.valueOf(info[5]);
				Long projectId = new Long(CPPPluginAdapter.getProject(userId, info[2]).getId());
				AppServer.getFileManager().saveFile(projectId, info[3].trim(), info[4].trim(), userId, content);
			}else{
				ro.error = "Unknown function "+info[1];
			}
		}catch(Throwable t){
			t.printStackTrace();
			Log.logException(t);
			ro.error = "Error occurred in CPPFileStreamServlet.service(): "+t.getMessage();
		}
		ObjectOutputStream bw = new ObjectOutputStream(resp.getOutputStream());
		bw.writeObject(ro);
		bw.flush();
		bw.close();
	}
}
