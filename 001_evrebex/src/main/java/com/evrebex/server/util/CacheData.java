package com.evrebex.server.util;

import java.util.Date;

/**
 * This class is to attach live state kind of data to any cached object, for instance,
 * if you are caching an Account object with UserCache class, and you want to add 
 * information to the cached Account object to keep track of whether the data is dirty (i.e.
 * not persisted) or not, you need this object, as the object from the Cache always returns
 * the real object hence not allowing you to attach/add additional information to the object
 */


public class CacheData {
	/**
	 * data is the cached object itself. The other fields carry state about it that the object
	 * cannot hold.
	 */
	private Object data;
	private boolean dirty;
	private Date dirtiedTime;
	private Object realDataSource;

	public CacheData() {
	}


	public CacheData(Object dt) {
		this.data = dt;
	}

	public synchronized void setData(Object dt) {
		this.data = dt;
	}
	
	public synchronized Object getData() {
		return data;
	}


	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Records when the data became dirty. setClean clears both the flag and the time, so
	 * dirtiedTime is null while clean.
	 */
	public void setDirty() {
		dirty = true;
		dirtiedTime = new Date();
	}

	// Don't call this from accidentally(for instanc, from struts serialization)
	public void setClean() {
		dirty = false;
		dirtiedTime = null;
	}

	public Date getDirtiedTime() {
		return dirtiedTime;
	}

	public void setDirtiedTime(Date dt) {
		dirtiedTime = dt;
	}

	public void setDirtiedTimeToNow() {
		dirtiedTime = new Date();
	}


	public void setRealDataSource(Object dt) {
		realDataSource = dt;
	}

	public Object getRealDataSource() {
		return realDataSource;
	}
	
	/**
	 * Stays 0 until setLoadedTime is called.
	 */
	long loadedTime = 0;
	public void setLoadedTime(long lt) {
		loadedTime = lt;
	}
	
	public long getLoadedTime() {
		return loadedTime;
	}
}
