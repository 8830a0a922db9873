/*
 * Lets Flutter call four configuration operations on native code: read a value, trigger a load,
 * and add or remove a change listener for a key. setUp binds each operation to its own named
 * channel on the BinaryMessenger using the standard codec. Each handler unpacks the first list
 * element as the argument and calls the MPConfigNativeApi implementation. It replies with either a
 * one-element result list or the three-element list from wrapError. Changes flowing the other way
 * go through MPConfigFlutterAPI, which reads this same list layout.
 */
package com.aliyun.pds.sd_platform.mpconfig.api;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;

public class MPConfigNativeAPI {

    public interface MPConfigNativeApi {
        static MessageCodec<Object> getCodec() {
            return new StandardMessageCodec();
        }

        String getConfig(String arg);

        void loadConfig(Boolean immediately);

        void addConfigChangeListener(String configKey);

        void removeConfigChangeListener(String configKey);

        /**
         * Calling with a null api removes all four handlers; calling again with an implementation
         * replaces whatever handler was on each channel.
         */
        static void setUp(BinaryMessenger binaryMessenger, final MPConfigNativeApi api) {
            BasicMessageChannel<Object> channel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_platform.MPConfigNativeApi.getConfig", getCodec());
            if (api != null) {
                channel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    ArrayList<Object> args = (ArrayList) message;
                    String configKey = (String) args.get(0);
                    try {
                        String output = api.getConfig(configKey);
                        // The result string travels back as the single element of the success
                        // list.
                        wrapped.add(0, output);
                    } catch (Throwable exception) {
                        wrapped = MPConfigNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                channel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> loadConfigChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_platform.MPConfigNativeApi.loadConfig", getCodec());
            if (api != null) {
                loadConfigChannel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    ArrayList<Object> args = (ArrayList) message;
                    // A null here reaches loadConfig unchanged; the implementation's unboxing then
                    // throws, and the catch below turns that into an error reply.
                    Boolean immediatelyArg = (Boolean) args.get(0);
                    try {
                        api.loadConfig(immediatelyArg);
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = MPConfigNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                loadConfigChannel.setMessageHandler(null);
            }
            // The listener handlers only forward the key; which listener object is added or
            // removed is decided by the implementation.
            BasicMessageChannel<Object> addConfigChangeListenerChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_platform.MPConfigNativeApi.addConfigChangeListener", getCodec());
            if (api != null) {
                addConfigChangeListenerChannel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    ArrayList<Object> args = (ArrayList) message;
                    String argKeyArg = (String) args.get(0);
                    try {
                        api.addConfigChangeListener(argKeyArg);
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = MPConfigNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                addConfigChangeListenerChannel.setMessageHandler(null);
            }
            BasicMessageChannel<Object> removeConfigChangeListenerChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.sd_platform.MPConfigNativeApi.removeConfigChangeListener", getCodec());
            if (api != null) {
                removeConfigChangeListenerChannel.setMessageHandler((message, reply) -> {
                    ArrayList<Object> wrapped = new ArrayList<>();
                    ArrayList<Object> args = (ArrayList) message;
                    String argKeyArg = (String) args.get(0);
                    try {
                        api.removeConfigChangeListener(argKeyArg);
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = MPConfigNativeAPI.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                removeConfigChangeListenerChannel.setMessageHandler(null);
            }
        }
    }

    /**
     * Same layout as the backup API's error list: code, message and details for a FlutterError,
     * otherwise the exception text, its simple class name, and its cause with the stack trace.
     */
    protected static ArrayList<Object> wrapError(Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        if (exception instanceof FlutterError) {
            FlutterError error = (FlutterError) exception;
            errorList.add(error.code);
            errorList.add(error.getMessage());
            errorList.add(error.details);
        } else {
            errorList.add(exception.toString());
            errorList.add(exception.getClass().getSimpleName());
            errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        }
        return errorList;
    }

    /**
     * Thrown by an implementation to control exactly which code, message and details Flutter
     * receives.
     */
    public static class FlutterError extends RuntimeException {
        public final String code;
        public final Object details;

        public FlutterError(String code, String message, Object details) {
            super(message);
            this.code = code;
            this.details = details;
        }
    }
}
