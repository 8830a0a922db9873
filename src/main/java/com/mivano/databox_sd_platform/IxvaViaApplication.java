/*
 * Tracks whether this app's activities are in the foreground or background, and announces each
 * change with a broadcast. The Application is held as a process-wide static context. init must run
 * first: it stores the Application and compares the package name with the current process name. It
 * registers the lifecycle listener only when the two match, then starts IxvaViaSdk, printing any
 * failure instead of passing it on. Each broadcast carries the run-mode flag and a "foreground" or
 * "background" state string.
 */
package com.mivano.databox_sd_platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mivano.databox_sd_platform.SecondarySdk.IxvaViaSdk;

public class IxvaViaApplication {
    /**
     * Set to the same Application as _globalCtx by init; both stay null until init runs.
     */
    private static Application _globalApplication;
    private static Context _globalCtx;
    public static final String TAG = "IxvaViaApplication";
    /**
     * Receivers filter on this action; SdPlatformPlugin registers a receiver for it.
     */
    public static final String RunModeBroadcastAction = "com.mivano.databox.SecondarySdk.RunModeChanged";

    /**
     * 当前是否在后台
     */
    private static boolean _runInBackground = false;

    public static Context getCtx() {
        return _globalCtx;
    }

    public static Application getApplication() {
        return _globalApplication;
    }

    /**
     * Extra key for the boolean value of _runInBackground at the moment the broadcast is built.
     */
    public static final String RunModeBroadcastInBackgroundKey = "com.mivano.databox.SecondarySdk.RunModeChanged.RunModeBroadcastInBackgroundKey";

    /**
     * 发送run mode 变化广播
     */
    private static void _sendRunModeBroadcast(String state) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(RunModeBroadcastAction);
        // The flag is read here, so callers update _runInBackground before sending; on the last
        // stop it is set true first, giving extra true with state "background".
        intentBroadcast.putExtra(RunModeBroadcastInBackgroundKey, _runInBackground);
        intentBroadcast.putExtra("state", state);
        // Only reached from callbacks that init registers after setting _globalCtx.
        getCtx().sendBroadcast(intentBroadcast);
    }

    /**
     * app 到前台
     */
    private static void _appEnterForeground() {
        _sendRunModeBroadcast("foreground");
    }

    /**
     * app 退后台
     */
    private static void _appEnterBackground() {
        _sendRunModeBroadcast("background");
    }

    /**
     * 初始化前后台模式
     */
    private static void _initBackgroundMode() {
        // 注册Activity生命周期监听
        _globalApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities started but not yet stopped, across the whole app, for this one
            // listener.
            private int _activityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                _activityCount++;

                // 从后台回到前台或首个Activity启动
                if (_runInBackground || _activityCount == 1) {
                    _runInBackground = false;
                    _appEnterForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                _activityCount--;
                // Example: A starts (1), B starts (2), A stops (1), with no broadcast. B stops
                // (0): the flag becomes true and "background" is sent once. Further stops send
                // nothing, because the flag is already true.
                if (_activityCount <= 0 && !_runInBackground) {
                    _runInBackground = true;
                    _appEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Matches this process's pid against the running app processes; returns null if no entry
     * matches.
     */
    private static String _getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * The main process is the one named after the package. Returns false before init, when no
     * context is stored.
     */
    public static boolean isMainProcess() {
        Context ctx = IxvaViaApplication.getCtx();
        if (ctx == null) {
            return false;
        }

        Log.i(TAG, " isMainProcess packageName=" + ctx.getPackageName() + ",processName=" + _getCurProcessName(ctx));
        if (ctx.getPackageName().equals(_getCurProcessName(ctx))) {
            return true;
        }

        return false;
    }

    public static void init(Application application) throws Exception {
        if (application == null) {
            throw new Exception("application cannot be null");
        }

        _globalCtx = application;
        _globalApplication = application;

        //主进程才初始化后台前后台模式
        if (IxvaViaApplication.isMainProcess()) {
            _initBackgroundMode();
        }

        // A failure in IxvaViaSdk.start is printed and not rethrown, so init throws only for a
        // null application.
        try {
            IxvaViaSdk.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
