/*
 * Vector that also indexes its VectorMapDatum elements by key in a HashMap, so they can be found
 * by key.
 */
package com.evrebex.dataobjects.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class VectorMap extends Vector implements Serializable {
	HashMap map = null;

	public VectorMap() {
		map = new HashMap();

	}

	/**
	 * Only this overload fills the map. With a repeated key, both elements stay in the list, but
	 * the map keeps the last one.
	 */
	public void addElement(VectorMapDatum object) {
		super.add(object);
		map.put(object.getKey(), object);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public boolean constainsKey(Object key) {
		return map.containsKey(key);
	}
}
