/*
 * Element type for VectorMap, which indexes each element by the object getKey returns.
 */
package com.evrebex.dataobjects.core;

public interface VectorMapDatum {

	public abstract Object getKey();

}
