/*
 * Carries the reply to a Request as one "||"-joined string: the echoed ID, function, user ID and
 * client process ID, plus optional result, error, suggestion and VM process info. Unlike Request,
 * createResponseObject matches segments by label rather than by position. Every value read back is
 * a String except ID, USER_ID and vmInfo.
 */
package com.evrebex.comm;

import com.evrebex.compilerprocess.VmpInfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Response implements Externalizable
{
	public void setID(Long id){ID=id; }
	public Long getID(){return ID;}
	Long ID=new Long(0);

	public Response()
	{

	}

	public Object result=null, error=null, suggestion=null;
	public String function=null;
    public Long USER_ID=null;
    public String clientProcessID=null;
	
	public Object vmInfo = null;

	/**
	 * Copies the identifying fields that writeExternal echoes back. A null request leaves the
	 * defaults in place, including ID 0.
	 */
	public void copyRequiredAttributesFromRequest(Request request)
	{
		if (request == null)
		{
			return;
		}
		this.ID=request.getID();
		this.function=request.function;
		this.clientProcessID = request.clientProcessID;
		this.USER_ID = request.USER_ID;
	}

	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		String responseStr = in.readUTF();
		createResponseObject(responseStr);
	}

	public void writeExternal(ObjectOutput out)
		throws IOException
	{
		// Example: ID 7 and result "ok", with nothing else set, give
		// "ID=7||function=null||USER_ID=null||clientProcessID=null||result=ok||vmInfo=". Null
		// result, error or suggestion segments are left out, but vmInfo is always written.
		String response = "ID=" + ID + "||function=" + function + "||USER_ID=" + USER_ID + "||clientProcessID=" + clientProcessID;
		response += (result != null) ? "||result=" + result.toString() : "";
		response += (error != null) ? "||error=" + error.toString() : "";
		response += (suggestion != null) ? "||suggestion=" + suggestion.toString() : "";
		response += "||vmInfo=" + (vmInfo!=null?vmInfo.toString():"");
		out.writeUTF(response);
	}

	public void createResponseObject(String input)
	{
		System.out.println("response object " + input);

		String[] responseArray = null;
		if (input != null && input.length() > 0)
		{
			responseArray = input.split("\\|\\|");
			try
			{

				for (int i = 0; i < responseArray.length; i++)
				{
					// Requiring "ID=" at index 0 keeps the "USER_ID=" and "clientProcessID="
					// segments, which also contain "ID=", from being read as the ID.
					if (responseArray[i].indexOf("ID=") > -1 && responseArray[i].indexOf("ID=") < 1)
					{
						String[] idStr = responseArray[i].split("=");
						setID(new Long(idStr[1]));
					}
					else if (responseArray[i].indexOf("function=") > -1)
					{
						// The -1 limit keeps the empty trailing part, so "function=" gives an
						// empty name instead of failing. "function=null" stays the text "null".
						String[] functionStr = responseArray[i].split("=", -1);
						this.function = functionStr[1];
					}
					else if (responseArray[i].indexOf("USER_ID=") > -1)
					{
						String[] userIdStr = responseArray[i].split("=");
						this.USER_ID = "null".equals(userIdStr[1]) ? null : new Long(userIdStr[1]);
					}
					else if (responseArray[i].indexOf("clientProcessID=") > -1)
					{
						String[] clientIdStr = responseArray[i].split("=");
						this.clientProcessID = clientIdStr[1];
					}
					else if (responseArray[i].indexOf("result=") > -1)
					{
						if (responseArray[i].equals("result="))
						{
							this.result = "";
						}
						else
						{
							int start_index = responseArray[i].indexOf("=");
							String key = responseArray[i].substring(0, start_index).trim();
							// Only the first "=" splits the segment, so "result=a=b" keeps "a=b"
							// as the result.
							String value = responseArray[i].substring(start_index + 1);
							this.result = value;
						}
					}
					else if (responseArray[i].indexOf("error=") > -1)
					{
						if (responseArray[i].equals("error="))
						{
							this.error = "";
						}
						else
						{
							int start_index = responseArray[i].indexOf("=");
							String key = responseArray[i].substring(0, start_index).trim();
							String value = responseArray[i].substring(start_index + 1);
							this.error = value;
						}
					}
					else if (responseArray[i].indexOf("suggestion=") > -1)
					{
						int start_index = responseArray[i].indexOf("=");
						String key = responseArray[i].substring(0, start_index).trim();
						String value = responseArray[i].substring(start_index + 1);
						this.suggestion = value;
					}
					else if(responseArray[i].indexOf("vmInfo=")>-1){
						String[] vmInfoStr = responseArray[i].split("=");
						// Example: "vmInfo=a:b:3" yields VmpInfo("b", 3, "a").
						if(vmInfoStr[1]!=null && vmInfoStr[1].length()>0 && vmInfoStr[1].indexOf(":")>0){
							String[] vmpInfoStr=vmInfoStr[1].split(":"); 
							vmInfo=new VmpInfo(vmpInfoStr[1],Integer.parseInt(vmpInfoStr[2]),vmpInfoStr[0]);
						}
					}
				}
			}
			catch (Throwable th)
			{
				// Any exception, such as an unparsable number, is printed and stops parsing of the
				// remaining segments, keeping the fields set so far.
				th.printStackTrace();
			}
		}
	}
}
