/*
 * Receives the unread feedback count that FeedbackUtils.fetchUnreadCount reports on success.
 */
package com.mivano.databox_sd_platform.utils.feedback;

public interface OnUnreadCountCallback {

    public void onUnreadCount(long unreadCount);
}
