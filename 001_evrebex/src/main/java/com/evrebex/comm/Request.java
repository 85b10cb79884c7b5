/*
 * Serializes a call request as a UTF header string of "||"-separated key=value fields, followed by
 * the table and list parameters written as objects, and reads them back in the same order.
 * writeExternal builds the header from the scalar fields and text renderings of both collections.
 * readExternal parses that header into the fields, then replaces the parsed collections with the
 * objects read next. The header fields must stay in the order ID, function, USER_ID, sent_time,
 * clientProcessID, tableParams, params, because parsing finds them by position 0 to 6.
 */
package com.evrebex.comm;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class Request implements Externalizable
{
	public void setID(Long id){ID=id; }
	public Long getID(){return ID;}
	private Long ID=null;

	public void setFunction(String func){function=func;}
	public String getFunction(){return function;}
	String function=null;

	public void setParams(Vector params){this.params=params;}
	public Vector getParams(){return params;}
	Vector params=new Vector();
	public void addParam(Object param){params.add(param);}

	public void setTableParams(Hashtable tableParams){this.tableParams=tableParams;}
	public Hashtable getTableParams(){return tableParams;}
	Hashtable tableParams=null;

	public String clientProcessID=null;
	public Long USER_ID=null;

	public long sent_time=-1;
	
	public transient boolean responseExpected=true;
	public Request()
	{

	}

	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		// Reads must mirror writeExternal: header first, then table, then list. The header
		// supplies the scalar fields; its string-only collections are then overwritten by the
		// objects, which keep their original element types.
		String requestStr = in.readUTF();
		createRequestObject(requestStr);
		setTableParams((Hashtable) in.readObject());
		setParams((Vector) in.readObject());
	}

	public void writeExternal(ObjectOutput out)
		throws IOException
	{
		// Example: ID 5, function f, no user, sent_time 10, no process, table {a=1}, params [x]
		// gives
		// "ID=5||function=f||USER_ID=null||sent_time=10||clientProcessID=null||tableParams={a=1}||params=[x]";
		// null fields print as the word null, which createRequestObject maps back to null.
		String requestString = "ID=" + ID + "||function=" + function + "||USER_ID=" + USER_ID + "||sent_time=" + sent_time + "||clientProcessID=" + clientProcessID + "||tableParams=" + hashTableToString() + "||params=" + vectorToString();

		out.writeUTF(requestString);
		out.writeObject(tableParams);
		out.writeObject(params);
	}
	private String hashTableToString()
	{
		StringBuffer output = new StringBuffer("{");
		String hashString = "";
		// A null table is treated as empty and gives "{}". Each key is cast to String, so every
		// key must be a String.
		Set keys = tableParams == null ? new Hashtable().keySet() : tableParams.keySet();
		Iterator itr = keys.iterator();
		String key, value;
		while (itr.hasNext())
		{
			key = (String) itr.next();
			value = tableParams.get(key).toString();
			output.append(key);
			output.append("=");
			output.append(value);
			output.append(", ");
		}
		// Length above 2 means at least one entry was appended, so the trailing ", " is cut:
		// "{a=1, " becomes "{a=1".
		if (output.length() > 2)
		{
		  hashString = output.substring(0, output.length() - 2);
		}
		else
		{
			hashString = output.toString();
		}
		hashString += "}";
		return hashString;
	}

	private String vectorToString()
	{
		StringBuffer output = new StringBuffer("[");
		String vectorString = "";
		String value;
		// An empty list takes the else branch and gives "[]"; otherwise the same trailing ", " is
		// cut as in hashTableToString.
		if (params.size() > 0)
		{
			Iterator itr = params.iterator();
			while (itr.hasNext())
			{
				value = itr.next().toString();
				output.append(value);
				output.append(", ");
			}
			if (output.length() > 2)
			{
				vectorString = output.substring(0, output.length() - 2);
			}
		}
		else
		{
			vectorString = output.toString();
		}
		vectorString += "]";
		return vectorString;
	}

	private void createRequestObject(String input)
	{
		// The pipes are escaped because split takes a regular expression. Fields are then read by
		// fixed index, so the header needs at least seven segments.
		String[] requestArray = input.split("\\|\\|");

		System.out.println("RequestObject "+requestArray.length);

		Hashtable tableParams = new Hashtable();
		Vector params = new Vector();
		if (requestArray[0] != null && requestArray[0].indexOf("ID=") > -1)
		{
			String[] idStr = requestArray[0].split("=");
			setID("null".equals(idStr[1]) ? null : new Long(idStr[1]));
		}
		if (requestArray[1] != null && requestArray[1].indexOf("function=") > -1)
		{
			String[] functionStr = requestArray[1].split("=");
			setFunction("null".equals(functionStr[1]) ? null : functionStr[1]);
		}
		if (requestArray[2] != null && requestArray[2].indexOf("USER_ID=") > -1)
		{
			String[] userIdStr = requestArray[2].split("=");
			this.USER_ID="null".equals(userIdStr[1]) ? null : new Long(userIdStr[1]);
		}
		if (requestArray[3] != null && requestArray[3].indexOf("sent_time=") > -1)
		{
			String[] sentTimeStr = requestArray[3].split("=");
			// No "null" branch here: sent_time is a primitive and is always written as a number,
			// -1 when unset.
			this.sent_time = Long.parseLong(sentTimeStr[1]);
		}
		if (requestArray[4] != null && requestArray[4].indexOf("clientProcessID=") > -1)
		{
			String[] clientIdStr = requestArray[4].split("=");
			this.clientProcessID = "null".equals(clientIdStr[1]) ? null : clientIdStr[1];
		}

		if (requestArray[5] != null && requestArray[5].indexOf("tableParams=") > -1)
		{
			// Entries are cut out between the first "{" and first "}" and split on commas; an
			// entry is kept only if it has an "=" that is not its last character. Example:
			// "tableParams={a=1, b=2}" yields key a with value "1" and key b with value "2", all
			// stored as Strings.
			int index = requestArray[5].indexOf("{");
			int endindex = requestArray[5].indexOf("}");
			String hashStr = requestArray[5].substring(index + 1, endindex);
			String[] hashArrya = hashStr.split(",");
			int start_index;
			String key, value;
			for (int i = 0; i < hashArrya.length; i++)
			{
				if (hashArrya[i].indexOf("=") > -1 && hashArrya[i].indexOf("=") < (hashArrya[i].length() - 1))
				{
					start_index = hashArrya[i].indexOf("=");
					key = hashArrya[i].substring(0, start_index).trim();
					value = hashArrya[i].substring(start_index + 1);
					tableParams.put(key, value);
				}
			}
			setTableParams(tableParams);
		}

		if (requestArray[6] != null && requestArray[6].indexOf("[") > -1 && requestArray[6].indexOf("]") > -1)
		{
			int index = requestArray[6].indexOf("[");
			int endindex = requestArray[6].indexOf("]");
			String valueStr = requestArray[6].substring(index + 1, endindex);
			// An empty "[]" yields no elements instead of one empty string; "[x, 7]" yields the
			// trimmed Strings "x" and "7".
			String[] valuesArrya = valueStr.length() == 0 ? new String[0] : valueStr.split(",");
			for (int i = 0; i < valuesArrya.length; i++)
			{
				params.add(valuesArrya[i].trim());
			}
			setParams(params);
		}
	}
}
