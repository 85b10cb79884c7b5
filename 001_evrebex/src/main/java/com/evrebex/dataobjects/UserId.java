/*
 * Serializable wrapper around a Long user id for use as a map key. hashCode, equals and toString
 * all use the wrapped Long, so two UserId objects with the same number are equal.
 */
package com.evrebex.dataobjects;

import java.io.Serializable;

public class UserId implements Serializable {
	public Long userId;

	public UserId(long userId) {
		this.userId = new Long(userId);
	}

	public UserId(Long userId) {
		this.userId = userId;
	}

	public String toString() {
		return userId.toString();
	}

	public int hashCode() {
		return userId.hashCode();
	}

	public boolean equals(Object obj) {
		if(!(obj instanceof UserId)) return false;
		UserId uid = (UserId) obj;
		return userId.equals(uid.userId);
	}
}
