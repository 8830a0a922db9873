/*
 * Flutter plugin that opens a native file picker from Dart and returns the chosen files over the
 * "sd_filepicker" method channel. An "openFilePicker" call stores its reply in pickResult and
 * launches the picker activity with REQ_CODE. The reply is sent later from onActivityResult,
 * either as one map per selected path or as an empty list on cancel or an empty selection. The
 * activity fields are filled in onAttachedToActivity, which must run before a pick can start.
 * Static helpers read EXIF orientation, scale and rotate bitmaps, and format byte counts.
 */
package com.mivano.databox.sd_filepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.renranex.filepicker.FilePickerActivity;
import me.renranex.filepicker.config.FilePickerManager;

/** SdFilepickerPlugin */
public class SdFilepickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Reply for the pick in progress, or null when none is pending. Every path that answers it
   * resets it to null, which lets the next openFilePicker through.
   */
  private MethodChannel.Result pickResult = null;

  /**
   * Set on activity attach; it launches the picker and is the base for thumbnailsDir.
   */
  private Activity mActivity;
  private File thumbnailsDir;

  /**
   * Tags the picker launch so that onActivityResult takes only results carrying this code.
   */
  private static final int REQ_CODE = 145;
  /**
   * Extensions are lowercase and the lookup is case sensitive, so "PNG" does not match.
   */
  private static Set<String> imageType = new HashSet<String>();
  private static Set<String> videoType = new HashSet<String>();

  static {
    imageType.add("jpg");
    imageType.add("jpeg");
    imageType.add("png");
    imageType.add("gif");
    imageType.add("bmp");
    imageType.add("webp");

    videoType.add("mp4");
    videoType.add("mkv");
    videoType.add("mov");
    videoType.add("mpg");
    videoType.add("mpeg");
    videoType.add("3gp");
    videoType.add("3gpp");
    videoType.add("3g2");
    videoType.add("3gpp2");
    videoType.add("webm");
    videoType.add("rmvb");
    videoType.add("ts");
    videoType.add("asf");
    videoType.add("avi");
    videoType.add("f4v");
    videoType.add("flv");
    videoType.add("swf");
    videoType.add("vob");
    videoType.add("wmv");
    videoType.add("m4v");
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The channel name has to match the one used on the Dart side for calls to arrive here.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "sd_filepicker");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    }else if(call.method.equals("openFilePicker")){
      // Only one pick may be pending. A new call meanwhile gets error "400"; the pending pick keeps its slot.
      if (pickResult != null) {
        result.error("400","pick image is already active", null);
        return;
      }

      pickResult = result;
      // The argument must be present as an int, because unboxing a missing argument throws.
      int maxSelectCount = call.argument("maxSelectCount");
      // Starts the picker for a result; the reply waits in pickResult until onActivityResult runs.
      FilePickerManager.INSTANCE
              .from(mActivity)
              .maxSelectable(maxSelectCount)
      	      .setTheme(R.style.FilePickerThemeCrane)
              .forResult(REQ_CODE, FilePickerActivity.class);
    }else {
      result.notImplemented();
    }
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning false for other codes leaves those results to other listeners.
    if(REQ_CODE == requestCode) {
      if(Activity.RESULT_OK == resultCode) {
        // The selected paths are read back from FilePickerManager rather than from the result
        // Intent.
        List<String> files = FilePickerManager.INSTANCE.obtainData();
        // A non-empty selection is answered with its files, an empty one with an empty list.
        if(!files.isEmpty()) {
          getThumbnail(files);
        } else if(this.pickResult!=null) {
          this.pickResult.success(new ArrayList<Map<String,String>>());
          this.pickResult = null;
        }
      }else {
        // A cancelled pick answers an empty list.
        if(this.pickResult!=null) {
          this.pickResult.success(new ArrayList<Map<String,String>>());
          this.pickResult = null;
        }
      }
      return true;
    }
    return false;
  }


  /**
   * Builds one map per path and sends the list. For example, "/sdcard/DCIM/a.jpg" gives
   * originalFilename "a.jpg", and a path with no "/" keeps the whole string because lastIndexOf
   * returns -1.
   */
  private void getThumbnail(List<String> list) {
    ArrayList<Map<String,String>> files = new ArrayList<>();
    int len = list.size();
    for(int idx=0; idx< len; idx++) {
      String relativePath = list.get(idx);
      int start = relativePath.lastIndexOf("/");
      String originalFilename = relativePath.substring(start + 1);
      Map<String, String> file = new HashMap<>();
      file.put("originalFilename", originalFilename);
      file.put("relativePath", relativePath);
      // The id is the string hash of the path: equal paths get equal ids, but distinct paths can
      // share one.
      file.put("localIdentifier", String.valueOf(relativePath.hashCode()));
      // No thumbnail is produced; the key is sent as an empty string.
      file.put("relativeThumbnailPath", "");
      files.add(file);
    }
    if (pickResult != null) {
      pickResult.success(files);
      pickResult = null;
    }
  }

  /**
   * The suffix is the text after the last "."; "x.tar.gz" gives "gz", and a path without "." is
   * compared whole.
   */
  private boolean isImage(String path) {
    String[] tmp = path.split("\\.");
    String suffix = tmp[tmp.length - 1];
    return imageType.contains(suffix);
  }

  private boolean isVideo(String path) {
    String[] tmp = path.split("\\.");
    String suffix = tmp[tmp.length - 1];
    return videoType.contains(suffix);
  }

  /**
   * Returns the text between the last "/" and the last "."; "/a/b.mp4" gives "b", and a path
   * lacking either character gives null.
   */
  private static String getFileName(String url) {
    int start = url.lastIndexOf("/");
    int end = url.lastIndexOf(".");
    if (start != -1 && end != -1) {
      return url.substring(start + 1, end);
    } else {
      return null;
    }
  }

  private static Bitmap createImageThumbnail(String fp, int width, int height) {
    File file = new File(fp);
    if (!file.exists()) {
      return null;
    }
    // Both sizes must be positive; otherwise, or when the file is missing, null is returned.
    if (width > 0 && height > 0) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // The first pass reads only the dimensions, so no pixels are allocated.
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(fp, opts);

      final int w = opts.outWidth / width;
      final int h = opts.outHeight / height;

      opts.inJustDecodeBounds = false;
      // The sample size is the larger of the two integer ratios, so both sides fit: 4000x3000 into
      // 200x200 gives w=20 and h=15, so 20.
      opts.inSampleSize = w > h ? w : h;
      return BitmapFactory.decodeFile(fp, opts);
    } else {
      return null;
    }
  }

  /**
   * Maps EXIF orientation to an angle. Only the three rotation tags give a nonzero result; flips,
   * a missing tag or a read error give 0.
   */
  private static int _getBitmapDegree(String path) {
    int degree = 0;
    try {
      ExifInterface exifInterface = new ExifInterface(path);
      //orientation标签读取
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return degree;
  }

  private static Bitmap _rotateBitmap(Bitmap bm, int rotate) {
    // Rotates about the bitmap's center; the input is returned untouched when rotate is 0 or bm is
    // null.
    if ((rotate != 0) && (bm != null)) {
      Matrix m = new Matrix();
      m.setRotate(rotate, bm.getWidth() >> 1,
              bm.getHeight() >> 1);
      // 有一个新的 Bitmap 实例
      Bitmap rotateBitmap = Bitmap.createBitmap(bm, 0, 0,
              bm.getWidth(), bm.getHeight(), m, true);
      // 原来的 bitmap 没用了，因为rotateBitmap 是新创建的
      bm.recycle();
      // bm has been recycled by this point, so callers must use only the returned bitmap.
      return rotateBitmap;
    } else {
      return bm;
    }
  }

  /**
   * Each division truncates. For example, 500 gives "500B", 1536 gives "1KB", 1536 MB gives
   * 153600/1024 = 150 and "1.50GB", and 1100 MB gives 107 and, through the zero pad, "1.07GB".
   */
  public static String getPrintSize(long size) {
    if(size < 1024){
      return String.valueOf(size) + "B";
    }else {
      size = size / 1024;
    }
    //如果不够 1MB,就用 KB标识
    if(size < 1024){
      return String.valueOf(size) + "KB";
    }else{
      size = size / 1024;
    }

    if(size < 1024){
      size = size * 100;
      return String.valueOf((size / 100)) + "." + String.valueOf((size % 100)) + "MB";
    }else{
      size = size * 100 / 1024;
      return String.valueOf((size / 100)) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "GB";
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    // Stores the activity, creates the .thumbnails folder under the app's files dir if it is
    // absent, and registers for activity results; without that listener the pick's reply would
    // never be sent.
    mActivity = activityPluginBinding.getActivity();
    thumbnailsDir = new File(mActivity.getFilesDir(), ".thumbnails");
    if(!thumbnailsDir.exists()) {
      thumbnailsDir.mkdirs();
    }
    activityPluginBinding.addActivityResultListener(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Clears the handler so that no further calls reach this plugin.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onDetachedFromActivity() {

  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

  }
}
