/*
 * Stand-in for the Umeng feedback SDK: the listener told the result of Conversation.sync. In
 * this stand-in a sync always succeeds.
 */
package com.umeng.fb;

import java.util.List;

public interface SyncListener {

	/**
	 * Called with the texts of the user replies that this sync sent.
	 */
	void onSendUserReply(List<String> replies);
}
