/*
 * Stand-in for the Umeng feedback SDK: a feedback conversation. It keeps each reply that it is
 * given, in order; there is no feedback server here, so sync only marks the kept replies as sent.
 */
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<Reply> replies = new ArrayList<Reply>();

	public void addUserReply(String content) {
		replies.add(new Reply(content));
	}

	public void sync(SyncListener listener) {
		for (Reply reply : replies) {
			reply.sent = true;
		}
	}

	/** The replies kept so far, oldest first. */
	public List<Reply> getReplyList() {
		return replies;
	}

	/** A reply that the user gave, and whether sync has marked it as sent. */
	public static class Reply {

		public final String content;

		public boolean sent = false;

		Reply(String content) {
			this.content = content;
		}
	}
}
