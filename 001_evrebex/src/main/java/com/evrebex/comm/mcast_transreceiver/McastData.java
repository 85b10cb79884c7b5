/*
 * Message exchanged by McastTransReceiver, holding a type (request 1 or info 2), an info type
 * name, the sender's domain and optional info. writeExternal writes info's text, then "||", then
 * "domain:type:infoType". createMcastDataObject reads it back and rebuilds info only as a VmpInfo.
 */
package com.evrebex.comm.mcast_transreceiver;

import com.evrebex.compilerprocess.VmpInfo;
import com.evrebex.dataobjects.Constants;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class McastData implements Externalizable{

	public McastData(){}
	public McastData(int mcast_type,String infoType){
		this.mcast_type=mcast_type;
		this.infoType=infoType;
		this.domain=Constants.DOMAIN;
		}
	public McastData(int mcast_type,String infoType,Object info){
		this(mcast_type,infoType);
		this.info=info;
	}
	
	public static int MCAST_REQ_TYPE=1;
	public static int MCAST_INFO_TYPE=2;
	
	public int mcast_type;
	public String infoType;
	public Object info=null;
	public String domain;
	public String messg;
	
	public String toString(){
		return "mcast_type="+mcast_type+":"
			+"infoType="+infoType+":"
		+(info!=null?info.toString():"");
	}
	
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
	{
		String mcastDataStr=in.readUTF();
		createMcastDataObject(mcastDataStr);
	}
	
	
	public void writeExternal(ObjectOutput out)
		throws IOException{
		String mcast = "";
		if(info!=null){
			String vmpInfo = info.toString();
			mcast += vmpInfo;
		}
		// Example: no info, domain D, type 1 and infoType "VMProcessInfo" give
		// "||D:1:VMProcessInfo". The leading empty part still counts, so the reader sees two
		// parts.
		mcast += "||" + domain + ":" + mcast_type + ":" + infoType;
		out.writeUTF(mcast);
	}
	
	private void createMcastDataObject(String mcastData){
		VmpInfo info=null;
		String domain,infoType;
		int mcast_type;
		String[] mcastStrArray=mcastData.split("\\|\\|");
		if(mcastStrArray!=null && mcastStrArray.length>1){
			if(mcastStrArray[0].length()>0 && mcastStrArray[0].indexOf(":")>0){
				String[] vmpInfoStr=mcastStrArray[0].split(":"); 
				// The info text must split on ":" into at least three parts with an int third, so
				// "a:b:3" becomes VmpInfo("b", 3, "a").
				info=new VmpInfo(vmpInfoStr[1],Integer.parseInt(vmpInfoStr[2]),vmpInfoStr[0]);
			}
			if(mcastStrArray[1].length()>0 && mcastStrArray[1].indexOf(":")>0){
				String[] mcastInfoStr=mcastStrArray[1].split(":");
				domain = mcastInfoStr[0];
				mcast_type = Integer.parseInt(mcastInfoStr[1]);
				infoType = mcastInfoStr[2];
				this.domain = domain;
				this.mcast_type = mcast_type;
				this.infoType = infoType;
				
				// Fields, including info, are set only when the second part holds a colon.
				// Otherwise the object keeps its no-arg defaults, with domain null.
				this.info=info;
			}
		}
	}
}
