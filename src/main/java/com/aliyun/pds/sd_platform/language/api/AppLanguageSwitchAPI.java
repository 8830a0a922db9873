package com.aliyun.pds.sd_platform.language.api;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;

/**
 * Native side of the channel Flutter uses to switch the app's language. Every reply is a list: one
 * element holding the result on success, or the three elements from wrapError on failure.
 */
public class AppLanguageSwitchAPI {

    /**
     * Packs a failure as [code, message, details], as the other Pigeon APIs of the app do.
     */
    protected static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorList;
    }

    /**
     * Methods Flutter calls on the native side.
     */
    public interface AppLanguageSwitchApi {

        static MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        void switchLanguage(String code);

        /**
         * Registers the handler; a null api removes it.
         */
        static void setUp(BinaryMessenger binaryMessenger, final AppLanguageSwitchApi api) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_platform.AppLanguageSwitchApi.switchLanguage", AppLanguageSwitchApi.getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    ArrayList<Object> args = (ArrayList) message;
                    try {
                        api.switchLanguage((String) args.get(0));
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = AppLanguageSwitchAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
        }
    }
}
