/*
 * Bridges an inspection feature between Dart and Android over Flutter message channels. Dart calls
 * start, restart and stop on a registered InspectApi. setUp binds one BasicMessageChannel per
 * method, decodes arguments with InspectApiCodec, runs the handler and replies with a map holding
 * either a null "result" or an "error". In the other direction, InspectCallback sends progress
 * numbers and InspectResult reports to Dart through InspectCallbackCodec. Both codecs tag their
 * custom class with byte 128 and carry it as a string-keyed map, so the keys in toMap and fromMap
 * must match the Dart side.
 */
package com.aliyun.pds.sd_transfer_sdk;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
public class InspectAPI {

  /**
   * Turns a failure into the map the Dart side reads as an error: "message" comes from toString,
   * "code" from the simple class name (for example "IllegalStateException"), and "details" holds
   * the cause plus the full stack trace.
   */
  private static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put(
        "message", exception.toString());
    errorMap.put(
        "code", exception.getClass().getSimpleName());
    errorMap.put(
        "details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  /**
   * Task kinds numbered 0 to 6, each constant storing its number in index; progressCallback in
   * this file passes the task type as a plain Long rather than as this enum.
   */
  public enum NetTaskType {
    NET_TASK_TYPE_INFO(0),
    NET_TASK_TYPE_PING(1),
    NET_TASK_TYPE_DNS(2),
    NET_TASK_TYPE_BAIDU(3),
    NET_TASK_TYPE_MY_DOMAIN(4),
    NET_TASK_TYPE_UPLOAD(5),
    NET_TASK_TYPE_DOWNLOAD(6);

    private int index;
    private NetTaskType(final int index) {
      this.index = index;
    }
  };

  /**
   * Error categories numbered 0 to 6 in declaration order, each keeping its number in index.
   */
  public enum NetErrorType {
    netErrorTypeNone(0),
    netErrorTypePingFail(1),
    netErrorTypePingTimeOut(2),
    netErrorTypeDNSFail(3),
    netErrorTypePoor(4),
    netErrorTypeFail(5),
    netErrorTypeUnknown(6);

    private int index;
    private NetErrorType(final int index) {
      this.index = index;
    }
  };

  /**
   * Three task phases numbered 0 to 2 in declaration order.
   */
  public enum InspectTaskStatus {
    INSPECT_TASK_STATUS_START(0),
    INSPECT_TASK_STATUS_ING(1),
    INSPECT_TASK_STATUS_END(2);

    private int index;
    private InspectTaskStatus(final int index) {
      this.index = index;
    }
  };

  /**
   * 
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class InspectResult {
    /**
     * The only field of this class that must not be null; the setter rejects null, so both build
     * and fromMap fail without it.
     */
    private @NonNull Boolean success;
  
    public @NonNull Boolean getSuccess() {
      return success;
    }
  
    /**
     * Throws instead of storing null, and this is the check that Builder.build and fromMap rely on
     * for the non-null rule.
     */
    public void setSuccess(@NonNull Boolean setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"success\" is null.");
      }
      this.success = setterArg;
    }
  
    private @Nullable String content;
  
    public @Nullable String getContent() {
      return content;
    }
  
    public void setContent(@Nullable String setterArg) {
      this.content = setterArg;
    }
  
    private @Nullable String errorMessage;
  
    public @Nullable String getErrorMessage() {
      return errorMessage;
    }
  
    public void setErrorMessage(@Nullable String setterArg) {
      this.errorMessage = setterArg;
    }
  
    private @Nullable String context;
  
    public @Nullable String getContext() {
      return context;
    }
  
    public void setContext(@Nullable String setterArg) {
      this.context = setterArg;
    }
  
    /**
     * Lets one report hold sub-reports of the same type; when sent, each nested InspectResult is
     * written by InspectCallbackCodec with its own tag.
     */
    private @Nullable List<InspectResult> results;
  
    public @Nullable List<InspectResult> getResults() {
      return results;
    }
  
    public void setResults(@Nullable List<InspectResult> setterArg) {
      this.results = setterArg;
    }
  
    /** Constructor is private to enforce null safety; use Builder. */
    private InspectResult() {}
  
    /**
     * Produces the same five keys that fromMap reads; unset optional fields appear as null values,
     * and the results list is stored unchanged, so its elements are encoded only when the codec
     * writes the list.
     */
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("success", success);
      toMapResult.put("content", content);
      toMapResult.put("errorMessage", errorMessage);
      toMapResult.put("context", context);
      toMapResult.put("results", results);
      return toMapResult;
    }
  
    /**
     * A missing or null "success" key makes setSuccess throw IllegalStateException, and a value of
     * the wrong type throws ClassCastException; absent optional keys simply leave their fields
     * null.
     */
    static InspectResult fromMap(Map<String, Object> map) {
      InspectResult fromMapResult = new InspectResult();
      Object success = map.get("success");
      fromMapResult.setSuccess((Boolean)success);
      Object content = map.get("content");
      fromMapResult.setContent((String)content);
      Object errorMessage = map.get("errorMessage");
      fromMapResult.setErrorMessage((String)errorMessage);
      Object context = map.get("context");
      fromMapResult.setContext((String)context);
      @SuppressWarnings("unchecked")
      Object results = map.get("results");
      fromMapResult.setResults((List<InspectResult>)results);
      return fromMapResult;
    }
  
    /**
     * Every field here is nullable so the setters can be called in any order; the non-null rule
     * for success is checked only when build runs.
     */
    public static final class Builder {
    
      private @Nullable Boolean success;
      public @NonNull Builder setSuccess(@NonNull Boolean setterArg) {
        this.success = setterArg;
        return this;
      }
    
      private @Nullable String content;
      public @NonNull Builder setContent(@Nullable String setterArg) {
        this.content = setterArg;
        return this;
      }
    
      private @Nullable String errorMessage;
      public @NonNull Builder setErrorMessage(@Nullable String setterArg) {
        this.errorMessage = setterArg;
        return this;
      }
    
      private @Nullable String context;
      public @NonNull Builder setContext(@Nullable String setterArg) {
        this.context = setterArg;
        return this;
      }
    
      private @Nullable List<InspectResult> results;
      public @NonNull Builder setResults(@Nullable List<InspectResult> setterArg) {
        this.results = setterArg;
        return this;
      }
    
      /**
       * Copies the fields through the object's own setters, so build throws IllegalStateException
       * if setSuccess was never called; optional fields stay null.
       */
      public @NonNull InspectResult build() {
        InspectResult pigeonReturn = new InspectResult();
        pigeonReturn.setSuccess(success);
        pigeonReturn.setContent(content);
        pigeonReturn.setErrorMessage(errorMessage);
        pigeonReturn.setContext(context);
        pigeonReturn.setResults(results);
        return pigeonReturn;
      }
    }
  }

  /**
   * 
   * Generated class from Pigeon that represents data sent in messages.
   */
  public static class CustomParameters {
    /**
     * The one required field of this class; every other field may be null.
     */
    private @NonNull String accessToken;
  
    public @NonNull String getAccessToken() {
      return accessToken;
    }
  
    public void setAccessToken(@NonNull String setterArg) {
      if (setterArg == null) {
        throw new IllegalStateException("Nonnull field \"accessToken\" is null.");
      }
      this.accessToken = setterArg;
    }
  
    private @Nullable String driveId;
  
    public @Nullable String getDriveId() {
      return driveId;
    }
  
    public void setDriveId(@Nullable String setterArg) {
      this.driveId = setterArg;
    }
  
    private @Nullable String pingAddress;
  
    public @Nullable String getPingAddress() {
      return pingAddress;
    }
  
    public void setPingAddress(@Nullable String setterArg) {
      this.pingAddress = setterArg;
    }
  
    private @Nullable String dnsAddress;
  
    public @Nullable String getDnsAddress() {
      return dnsAddress;
    }
  
    public void setDnsAddress(@Nullable String setterArg) {
      this.dnsAddress = setterArg;
    }
  
    private @Nullable String myDomainAddress;
  
    public @Nullable String getMyDomainAddress() {
      return myDomainAddress;
    }
  
    public void setMyDomainAddress(@Nullable String setterArg) {
      this.myDomainAddress = setterArg;
    }
  
    /** Constructor is private to enforce null safety; use Builder. */
    private CustomParameters() {}
  
    /**
     * For example, an instance with only accessToken set yields a five-entry map with four null
     * values; these keys must stay in step with fromMap and the Dart decoder.
     */
    Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("accessToken", accessToken);
      toMapResult.put("driveId", driveId);
      toMapResult.put("pingAddress", pingAddress);
      toMapResult.put("dnsAddress", dnsAddress);
      toMapResult.put("myDomainAddress", myDomainAddress);
      return toMapResult;
    }
  
    /**
     * A missing "accessToken" key fails in setAccessToken with IllegalStateException; every other
     * key may be absent.
     */
    static CustomParameters fromMap(Map<String, Object> map) {
      CustomParameters fromMapResult = new CustomParameters();
      Object accessToken = map.get("accessToken");
      fromMapResult.setAccessToken((String)accessToken);
      Object driveId = map.get("driveId");
      fromMapResult.setDriveId((String)driveId);
      Object pingAddress = map.get("pingAddress");
      fromMapResult.setPingAddress((String)pingAddress);
      Object dnsAddress = map.get("dnsAddress");
      fromMapResult.setDnsAddress((String)dnsAddress);
      Object myDomainAddress = map.get("myDomainAddress");
      fromMapResult.setMyDomainAddress((String)myDomainAddress);
      return fromMapResult;
    }
  
    public static final class Builder {
    
      private @Nullable String accessToken;
      public @NonNull Builder setAccessToken(@NonNull String setterArg) {
        this.accessToken = setterArg;
        return this;
      }
    
      private @Nullable String driveId;
      public @NonNull Builder setDriveId(@Nullable String setterArg) {
        this.driveId = setterArg;
        return this;
      }
    
      private @Nullable String pingAddress;
      public @NonNull Builder setPingAddress(@Nullable String setterArg) {
        this.pingAddress = setterArg;
        return this;
      }
    
      private @Nullable String dnsAddress;
      public @NonNull Builder setDnsAddress(@Nullable String setterArg) {
        this.dnsAddress = setterArg;
        return this;
      }
    
      private @Nullable String myDomainAddress;
      public @NonNull Builder setMyDomainAddress(@Nullable String setterArg) {
        this.myDomainAddress = setterArg;
        return this;
      }
    
      /**
       * Throws IllegalStateException if setAccessToken was never called, because the object's
       * setter rejects null.
       */
      public @NonNull CustomParameters build() {
        CustomParameters pigeonReturn = new CustomParameters();
        pigeonReturn.setAccessToken(accessToken);
        pigeonReturn.setDriveId(driveId);
        pigeonReturn.setPingAddress(pingAddress);
        pigeonReturn.setDnsAddress(dnsAddress);
        pigeonReturn.setMyDomainAddress(myDomainAddress);
        return pigeonReturn;
      }
    }
  }
  /**
   * Codec for Dart-to-Java calls: CustomParameters is the only type given a custom tag, and every
   * other value uses the standard encoding.
   */
  private static class InspectApiCodec extends StandardMessageCodec {
    public static final InspectApiCodec INSTANCE = new InspectApiCodec();
    private InspectApiCodec() {}
    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // Tag 128 is read as a nested standard map and rebuilt with fromMap, mirroring writeValue
        // below; both ends must agree on this byte.
        case (byte)128:         
          return CustomParameters.fromMap((Map<String, Object>) readValue(buffer));
        
        default:        
          return super.readValueOfType(type, buffer);
        
      }
    }
    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value)     {
      // Writes tag 128 and then the map form; the recursive writeValue call encodes that map with
      // the standard rules, because a Map is not a CustomParameters.
      if (value instanceof CustomParameters) {
        stream.write(128);
        writeValue(stream, ((CustomParameters) value).toMap());
      } else 
{
        super.writeValue(stream, value);
      }
    }

  }

  /**
   * Generated interface from Pigeon that represents a handler of messages from Flutter.
   */
  public interface InspectApi {

    /** The codec used by InspectApi. */
    static MessageCodec<Object> getCodec() {
      // One shared instance that all three channels in setUp use, so arguments are decoded the
      // same way everywhere.
      return InspectApiCodec.INSTANCE;
    }

  
    /**
     * Called when Dart invokes the matching channel; a RuntimeException or Error thrown here is
     * sent back to Dart as an error map instead of propagating.
     */
    void start(@NonNull CustomParameters customParameters);
  
    void restart();
  
    void stop();
  
    /** Sets up an instance of `InspectApi` to handle messages through the `binaryMessenger`. */
    static void setUp(BinaryMessenger binaryMessenger, InspectApi api) {
      {
        // Each block binds one method to a channel named "dev.flutter.pigeon.InspectApi." followed
        // by the method name, and the Dart side must use exactly the same name.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.InspectApi.start", getCodec());
        // Passing a null api removes the handler, which is how the three methods are unregistered
        // from the messenger.
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              // Arguments arrive as a list in call order; element 0 has already been turned into a
              // CustomParameters by InspectApiCodec's tag 128.
              ArrayList<Object> args = (ArrayList<Object>) message;
              CustomParameters customParametersArg = (CustomParameters)args.get(0);
              // Rejects a null argument before start is called, so implementations never receive
              // null; the NullPointerException reaches Dart through the catch below.
              if (customParametersArg == null) {
                throw new NullPointerException("customParametersArg unexpectedly null.");
              }
              api.start(customParametersArg);
              // A void call still replies with a "result" key set to null, which tells the Dart
              // caller that the call succeeded.
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              // Only unchecked throwables are caught, and in that case the "error" key is set in
              // place of "result".
              wrapped.put("error", wrapError(exception));
            }
            // The reply is sent once per message on both the success and failure paths, so every
            // Dart call gets an answer.
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.InspectApi.restart", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              
              // restart takes no arguments, so the content of the incoming message is not read.
              api.restart();
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.InspectApi.stop", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              
              api.stop();
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /** Reply of a Dart call; InspectCallback only ever calls success, with null. */
  public interface Result<T> {
    void success(T result);
    void error(Throwable error);
  }
  /** Generated class from Pigeon that represents Flutter messages that can be called from Java.*/
  public static class InspectCallback {
    /**
     * Only the messenger is stored; each send builds a new channel with a fixed name and this
     * class's codec.
     */
    private final BinaryMessenger binaryMessenger;
    public InspectCallback(BinaryMessenger argBinaryMessenger){
      this.binaryMessenger = argBinaryMessenger;
    }
    /** Public interface for sending reply. */
    public interface Reply<T> {
      void reply(T reply);
    }
    /** The codec used by InspectCallback. */
    static MessageCodec<Object> getCodec() {
      return InspectCallbackCodec.INSTANCE;
    }

    /**
     * Sends the two numbers as a two-element list; callback runs later, only after Dart replies,
     * and nothing in the reply is read.
     */
    public void progressCallback(@NonNull Long taskTypeArg, @NonNull Long taskStatusArg, Result<Void> callback) {
      final BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.InspectCallback.progressCallback",
              getCodec());
      channel.send(
          new ArrayList<Object>(Arrays.asList(taskTypeArg, taskStatusArg)),
          channelReply -> {
            callback.success(null);
          });
    }
    /**
     * resultArg is written by InspectCallbackCodec as tag 128 plus its map, including any nested
     * results, while shouldCloseArg travels as a standard boolean.
     */
    public void completeCallback(@NonNull InspectResult resultArg, @NonNull Boolean shouldCloseArg, Result<Void> callback) {
      final BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.InspectCallback.completeCallback",
              getCodec());
      channel.send(
          new ArrayList<Object>(Arrays.asList(resultArg, shouldCloseArg)),
          channelReply -> {
            callback.success(null);
          });
    }
  }
  /**
   * Codec for Java-to-Dart callbacks; it mirrors InspectApiCodec, but here InspectResult is the
   * type carried under the custom tag.
   */
  private static class InspectCallbackCodec extends StandardMessageCodec {
    public static final InspectCallbackCodec INSTANCE = new InspectCallbackCodec();
    private InspectCallbackCodec() {}
    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte)128:         
          // In this codec tag 128 stands for InspectResult, while in InspectApiCodec the same byte
          // stands for CustomParameters; the codecs are used on separate channels, so the shared
          // value does not clash.
          return InspectResult.fromMap((Map<String, Object>) readValue(buffer));
        
        default:        
          return super.readValueOfType(type, buffer);
        
      }
    }
    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value)     {
      // StandardMessageCodec writes map values and list elements by calling writeValue again, so
      // InspectResult objects nested in the results list also pass through this check and get
      // their own tag.
      if (value instanceof InspectResult) {
        stream.write(128);
        writeValue(stream, ((InspectResult) value).toMap());
      } else 
{
        super.writeValue(stream, value);
      }
    }

  }
}
