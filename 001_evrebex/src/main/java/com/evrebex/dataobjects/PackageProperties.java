/*
 * Holds one package's settings: its id and whether downloading is allowed, which starts false.
 * getInstance just builds a new object each call.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;

public class PackageProperties implements Serializable{
	long packageId=-1;
	boolean downloadAllowed=false;
	public PackageProperties(long pkgId){
		packageId=pkgId; 
	}	
	public void setDownloadAllowed(boolean dwnLoad){
		downloadAllowed=dwnLoad;
	}
	public boolean isDownloadAllowed(){
		return downloadAllowed;
	}
	public long getpackageId(){
		return packageId;
	}
	public static PackageProperties getInstance(long pkgID){
		PackageProperties pp= new PackageProperties(pkgID);
		return pp;
	}
}
