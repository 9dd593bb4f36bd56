/*
 * Stand-in for the Umeng feedback SDK: the user info attached to feedback. Only the contact
 * map is held, in memory.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact = null;

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
