// Stand-in for com.alibaba.sdk.android.feedback.util.IUnreadCountCallback (the
// feedback SDK, not served here): the callback FeedbackUtils passes to FeedbackAPI.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int errorCode, String errorMessage);
}
