/*
 * Serializable key and value pair; toString shows the key, so the key must be non-null before the
 * pair is displayed.
 */
package com.evrebex.dataobjects.core;

import java.io.Serializable;

public class ListDatum implements Serializable {
	public Object key = null;
	public Object value = null;

	public String toString() {
		return key.toString();
	}
}
