/*
 * Stand-in for the Umeng feedback SDK: the listener told the result of Conversation.sync. The
 * app passes none and the stand-in sync reports nothing, so it has no methods here.
 */
package com.umeng.fb;

public interface SyncListener {
}
