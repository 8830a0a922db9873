/*
 * Connects Dart's feedback calls to the FeedbackUtils singleton. initFeedback passes FeedbackUtils
 * the Application stored by platform.init. openFeedback passes the user nick and extra info
 * through. The unread count does not come back as the reply to fetchUnreadCount; it is pushed to
 * Dart later through the FeedbackFlutterApi given to the constructor.
 */
package com.aliyun.pds.sd_profile.feedback;

import android.app.Application;
import android.util.Log;

import com.aliyun.pds.sd_profile.feedback.api.FeedbackFlutterAPI;
import com.aliyun.pds.sd_profile.feedback.api.FeedbackNativeAPI;
import com.mivano.databox_sd_platform.IxvaViaApplication;
import com.mivano.databox_sd_platform.utils.feedback.FeedbackUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Answers the feedback calls from Dart through FeedbackUtils and sends the unread count back
 * through FeedbackFlutterApi.
 */
public class FeedbackImpl implements FeedbackNativeAPI.FeedbackNativeApi {
    private static final String TAG = "FeedbackImpl";
    /**
     * Set once in the constructor and used for every count that fetchUnreadCount later delivers.
     */
    private final FeedbackFlutterAPI.FeedbackFlutterApi flutterApi;

    public FeedbackImpl(FeedbackFlutterAPI.FeedbackFlutterApi flutterApi) {
        this.flutterApi = flutterApi;
    }

    /**
     * Needs the Application that platform.init hands to IxvaViaApplication.
     */
    @Override
    public void initFeedback() {
        Application application = IxvaViaApplication.getApplication();
        if (application == null) {
            // Thrown as a FlutterError so the channel handler's wrapError sends Dart the code
            // NO_APPLICATION and this message, not a generic exception description.
            throw new FeedbackNativeAPI.FlutterError("NO_APPLICATION", "platform.init has not run", null);
        }
        FeedbackUtils.getInstance().initFeedback(application);
    }

    @Override
    public void openFeedback(String userNick, Map<String, Object> extInfo) {
        // The Dart map becomes a JSONObject for FeedbackUtils; a null map stays null rather than
        // becoming an empty object.
        FeedbackUtils.getInstance().openFeedback(userNick, extInfo == null ? null : new JSONObject(extInfo));
    }

    /**
     * The count reaches Dart only when the fetch succeeds.
     */
    @Override
    public void fetchUnreadCount() {
        // The reply to Dart's call carries no count; the count travels in a separate onUnreadCount
        // message each time this listener runs.
        FeedbackUtils.getInstance().fetchUnreadCount(unreadCount ->
                flutterApi.onUnreadCount(unreadCount, new FeedbackFlutterAPI.Result<Void>() {
                    @Override
                    public void error(Throwable error) {
                        // A failed delivery is only logged; the count is not sent again.
                        Log.w(TAG, "onUnreadCount not delivered", error);
                    }

                    @Override
                    public void success(Void value) {
                    }
                }));
    }
}
