/*
 * Wraps FeedbackAPI in a lazily created singleton. initFeedback reads credentials through
 * AssetsUtil and initialises the SDK only when they are present. openFeedback sets the back icon,
 * user nickname and extra info before opening the feedback screen. fetchUnreadCount passes the
 * unread count to the caller's callback.
 */
package com.mivano.databox_sd_platform.utils.feedback;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.mivano.databox_sd_platform.R;

import org.json.JSONObject;

public class FeedbackUtils {
    private static FeedbackUtils instance = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static FeedbackUtils getInstance() {
        if (instance == null) {
            instance = new FeedbackUtils();
        }
        return instance;
    }

    public void initFeedback(Application application) {
        EmasInfo emasInfo = AssetsUtil.loadEmasInfo(application);
        if (emasInfo != null) {
            FeedbackAPI.init(application, emasInfo.getAppKey(), emasInfo.getAppSecret());
        }
    }

    public void openFeedback(String userNick, JSONObject extInfo) {
        setEmasConfig(userNick, extInfo);
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     * On success the int count is widened to long for OnUnreadCountCallback; on error the callback
     * is not called.
     */
    public void fetchUnreadCount(OnUnreadCountCallback callback) {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                callback.onUnreadCount(count);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }



    /**
     * These settings are applied before openFeedbackActivity so the screen opens with them.
     */
    private void setEmasConfig(String userNick, JSONObject extInfo) {
        FeedbackAPI.setBackIcon(R.mipmap.back_icon);
        FeedbackAPI.setUserNick(userNick);
        FeedbackAPI.setAppExtInfo(extInfo);
    }
}
