/*
 * Holds the settings, set through the plugin's method channel, in one process-wide instance
 * created lazily by the holder class. The string setters ignore null or empty values, so an
 * earlier value stays in place. The number setters accept any value. Only the fast-upload flag is
 * read and written under synchronization.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.text.TextUtils;

public class TransferConfig {
    private TransferConfig() {
    }
    /**
     * The nested holder class builds the instance on first use, and class loading makes that
     * creation happen once even across threads.
     */
    public static final TransferConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static class SingletonHolder {
        private static final TransferConfig INSTANCE = new TransferConfig();
    }
    /**
     * The only field guarded by synchronized getters and setters; the plugin's upload.isFast call
     * writes it.
     */
    private boolean canFastUpload = true;
    public synchronized boolean getCanFastUpload() {
        return canFastUpload;
    }
    public synchronized void setCanFastUpload(boolean can) {
        canFastUpload = can;
    }
    /**
     * Starts as an empty string rather than null, so the plugin's comparison before setUserId has
     * a defined starting value.
     */
    String userId = "";
    String authToken;
    String host;
    /**
     * Defaults to 1800, and is replaced by the plugin's download.expires call.
     */
    int expireSecond = 1800;
    String driveId;
    String userAgent;
    /**
     * Both concurrency limits default to 3, and zero or negative values are stored without checks.
     */
    int uploadConcurrentCount = 3;
    int downloadConcurrentCount = 3;

    public String getUserId() {
        return this.userId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getHost() {
        return this.host;
    }

    public int getExpireSecond() {
        return this.expireSecond;
    }

    public String getDriveId() {
        return this.driveId;
    }

    public int getUploadConcurrentCount() {
        return this.uploadConcurrentCount;
    }

    public int getDownloadConcurrentCount() {
        return this.downloadConcurrentCount;
    }

    public String getUserAgent() {
        return this.userAgent;
    }


    public void setUserId(String userId) {
        // Empty or null ids are ignored, so the stored id can only be replaced, never cleared.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        this.userId = userId;
    }

    public void setAuthToken(String authToken) {
        if (TextUtils.isEmpty(authToken)) {
            return;
        }
        this.authToken = authToken;
    }

    public void setHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        this.host = host;
    }

    public void setExpireSecond(int expireSecond) {
        // Stored without any range check.
        this.expireSecond = expireSecond;
    }

    public void setDriveId(String driveId) {
        if (TextUtils.isEmpty(driveId)) {
            return;
        }
        this.driveId = driveId;
    }

    public void setUserAgent(String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            return;
        }
        this.userAgent = userAgent;
    }

    public void setUploadConcurrentCount(int count) {
        this.uploadConcurrentCount = count;
    }

    public void setDownloadConcurrentCount(int count) {
        this.downloadConcurrentCount = count;
    }
}
