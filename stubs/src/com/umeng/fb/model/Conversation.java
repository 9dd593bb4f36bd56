/*
 * Stand-in for the Umeng feedback SDK: a feedback conversation. There is no feedback server
 * here, so a reply is not kept and sync sends nothing.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

public class Conversation {

	public void addUserReply(String content) {
	}

	public void sync(SyncListener listener) {
	}
}
