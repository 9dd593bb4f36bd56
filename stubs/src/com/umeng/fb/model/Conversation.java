/*
 * Stand-in for the Umeng feedback SDK: a feedback conversation. The user replies are kept in
 * memory; sync sends nothing anywhere and reports success, with the replies not yet synced, to
 * the listener if one is given.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<String> replies = new ArrayList<String>();

	private int syncedCount = 0;

	public synchronized void addUserReply(String content) {
		replies.add(content);
	}

	public void sync(SyncListener listener) {
		List<String> sent;
		synchronized (this) {
			sent = new ArrayList<String>(replies.subList(syncedCount, replies.size()));
			syncedCount = replies.size();
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
		}
	}
}
