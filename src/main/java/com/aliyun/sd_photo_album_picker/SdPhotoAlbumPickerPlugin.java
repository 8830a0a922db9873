/*
 * Flutter plugin that serves "takePhoto" by launching the system camera into a new file under the
 * app's external pictures directory. When the camera activity returns, it makes a JPEG thumbnail
 * of the photo in a private .thumbnails directory. It then answers with a list of maps holding the
 * photo path and thumbnail path. The pending reply sits in pickResultWrapper between the call and
 * the result and is cleared after one answer, while photoPath carries the file path across that
 * round trip. Replies go through MethodResultWrapper, which posts them to the main looper.
 */
package com.aliyun.sd_photo_album_picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SdPhotoAlbumPickerPlugin
 */
public class SdPhotoAlbumPickerPlugin implements FlutterPlugin, MethodCallHandler, PluginRegistry.ActivityResultListener, ActivityAware {

  /**
   * Request code that marks the camera result in onActivityResult.
   */
  private final static int RESULT_CAMERA = 1;
  /**
   * Lower-case extensions that isImage treats as pictures; anything else goes down the video
   * thumbnail path.
   */
  static Set<String> imageType = new HashSet<>();
  static {
    imageType.add("jpg");
    imageType.add("jpeg");
    imageType.add("png");
    imageType.add("gif");
    imageType.add("bmp");
    imageType.add("webp");
  }

  private Activity mActivity;

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the handler for the FlutterEngine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Holds the reply for the outstanding takePhoto call; a second call before the camera returns
   * replaces it.
   */
  private MethodResultWrapper pickResultWrapper;
  /**
   * Absolute path of the file the camera writes to, set by saveFilePath and read in
   * onActivityResult.
   */
  private String photoPath;
  private Uri photoUri;
  private File thumbnailsDir;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the one the Dart side opens.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.aliyun.pds/sd_photo_album_picker");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    mActivity = activityPluginBinding.getActivity();
    // Thumbnails live in the app's internal files directory, which is created on first attach.
    thumbnailsDir = new File(mActivity.getFilesDir(), ".thumbnails");
    if (!thumbnailsDir.exists()) {
      thumbnailsDir.mkdirs();
    }
    activityPluginBinding.addActivityResultListener(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("takePhoto")) {
      // The reply is kept rather than answered here. It is answered when the camera activity
      // returns or when the file cannot be created.
      pickResultWrapper = new MethodResultWrapper(result);
      openCamera();
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // The Activity was destroyed to change configuration.
    // This call will be followed by onReattachedToActivityForConfigChanges().
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
  }

  @Override
  public void onDetachedFromActivity() {
  }

  private void openCamera() {
    //调用系统相机
    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    //将拍照结果保存至photo_file的Uri中，不保留在相册中
    File photoFile = saveFilePath();
    if(photoFile != null){
      // The authority must match a FileProvider declared as package name plus ".provider". The
      // content URI and the write grant let the camera app write into this app's own file; without
      // a file the pending reply gets a FILE_ERROR instead.
      photoUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", photoFile);
      intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // With EXTRA_OUTPUT the camera saves the full image to that file, so the result handler
      // reads photoPath instead of the returned intent.
      intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      mActivity.startActivityForResult(intentCamera, RESULT_CAMERA);
    } else if (pickResultWrapper != null) {
      pickResultWrapper.error("FILE_ERROR", "The photo file could not be created", null);
      pickResultWrapper = null;
    }
  }

  private File saveFilePath() {
    File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    //创建图片名称
    String fileName = System.currentTimeMillis() + ".jpg";

    try {
      // The name is the current time in milliseconds plus .jpg, and createNewFile makes an empty
      // file for the camera to fill. On any exception null is returned and photoPath keeps its
      // previous value.
      File file = new File(dir + "/" + fileName);
      file.createNewFile();
      photoPath = file.getAbsolutePath();
      return file;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  //创建图片路径
  private Uri getDestinationUri() {
    Date date = new Date(System.currentTimeMillis());
    return Uri.fromFile(new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), date + ".jpg"));
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful camera result is handled here; the photo goes through handleResule as a
    // one-item list.
    if(requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK) {
      if(photoPath == null) return false;
      try {
        List<Uri> results = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Uri.parse on a plain path gives a URI whose last segment is not a number, so
        // handleResule takes the file-based thumbnail route for it.
        Uri fileUri = Uri.parse(photoPath);
        String path = photoPath;
        results.add(fileUri);
        paths.add(path);
        handleResule(results, paths);
      } catch (Exception e) {

      }
      return false;
    }
    // A cancelled camera answers an empty list, as handleResule does when no photo file is left.
    if (requestCode == RESULT_CAMERA && pickResultWrapper != null) {
      pickResultWrapper.success(new ArrayList<Map<String, String>>());
      pickResultWrapper = null;
    }
    return false;
  }

  /**
   * 处理文件uri
   *
   */
  private void handleResule(List<Uri> uris, List<String> paths) {
    // Builds one map per existing file, pairing its path with a thumbnail path, and answers the
    // pending reply with the list; missing files are skipped, so the list can be empty.
    List<Map<String, String>> datas = new ArrayList<>();
    for (int i = 0; i < uris.size(); i++) {
      Uri uri = uris.get(i);
      String path = paths.get(i);
      if (!new File(path).exists()) continue;
      long id = -1;
      try {
        // A last path segment that is not a number makes parseId throw, leaving id at -1. That
        // value selects decoding the file itself instead of MediaStore thumbnails.
        id = ContentUris.parseId(uri);
      } catch (Exception e) {

      }

      String thumbnailPath = "";
      File file = null;
      try {
        // The thumbnail name comes from the media id or, without one, the file name minus
        // extension: a photo at /dir/1700.jpg gets _1700.jpg. An existing file of that name is
        // reused as is.
        file = new File(thumbnailsDir, "_" + (id == -1 ? getFileName(path) : id) + ".jpg");
        if (!file.exists()) {
          Bitmap bitmap;
          if (id == -1) {
            if (isImage(path)) {
              bitmap = createImageThumbnail(path, 256, 256);
            } else {
              bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            }
          } else {
            ContentResolver cr = mActivity.getContentResolver();
            if (isImage(path)) {
              bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            } else {
              bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
          }
          // Thumbnail creation can yield null, in which case no file is written and the thumbnail
          // path stays empty.
          if (bitmap != null) {
            // 检测角度
            int degree = getBitmapDegree(path);
            bitmap = rotateBitmap(bitmap, degree);
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
          }
        }
      } catch (Exception e) {
        // 生成缩略图错误
        e.printStackTrace();
      }

      // A failure while writing is only logged; the empty thumbnail path is sent unless a file
      // exists.
      if (file != null && file.exists()) {
        thumbnailPath = file.getAbsolutePath();
      }

      Map<String, String> map = new HashMap<>();
      map.put("relativePath", path);
      map.put("relativeThumbnailPath", thumbnailPath);
      datas.add(map);
    }

    if (pickResultWrapper != null) {
      pickResultWrapper.success(datas);
      pickResultWrapper = null;
    }
  }
  boolean isImage(String path) {
    String element = "";
    // The text after the last dot is compared case-sensitively, so "a.JPG" is not treated as an
    // image; a path with no dot compares the whole path and fails.
    String[] array = path.split("\\.");
    if (array != null) {
      element = array[array.length - 1];
      if (imageType.contains(element)) {
        return true;
      }
    }
    return false;
  }


  private String getFileName(String pathandname){
    String filename = "";
    // Returns the text between the last slash and the last dot, or an empty string when either is
    // missing, as for "/a/b/photo.png" giving "photo".
    int start = pathandname.lastIndexOf("/");
    int end = pathandname.lastIndexOf(".");
    if(start!=-1 && end!=-1){
      filename = pathandname.substring(start+1,end);
    }
    return filename;
  }

  private Bitmap createImageThumbnail(String path, int width, int height) {
    if (!new File(path).exists())
      return null;
    if (!(width > 0 && height > 0))
      return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // 先设置这个参数为true,不加载图片到内存,只返回这张图片的高宽
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    // The sample size is the larger of the width and height ratios. For 4000×3000 against 256×256
    // the ratios are 15 and 11, so 15 is used, which the decoder rounds down to 8. A ratio of 0
    // for a small image decodes at full size.
    int w = options.outWidth / width;
    int h = options.outHeight / height;
    options.inJustDecodeBounds = false;
    options.inSampleSize = w > h ? w : h;
    return BitmapFactory.decodeFile(path, options);
  }

  /***
   * 检测相片角度
   *
   * @param path
   */
  private int getBitmapDegree(String path) {
    int degree = 0;
    try {
      // 从指定路径下读取图片，并获取其EXIF信息
      ExifInterface exifInterface = new ExifInterface(path);
      // 获取图片的旋转信息
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_NORMAL);
      // Only the three plain rotations are mapped; mirrored or unknown orientations, and
      // unreadable files, leave 0.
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

  private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
    if (degree != 0 && bitmap != null) {
      Matrix m = new Matrix();
      // Rotation is about the bitmap's centre, and createBitmap sizes the result to the rotated
      // bounds, so 90 and 270 swap width and height.
      m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
      Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
      // The source is recycled only when a new bitmap was returned, so the caller never gets back
      // a recycled one.
      if (bitmap != bmp) {
        bitmap.recycle();
        bitmap = bmp;
      }
    }
    return bitmap;
  }

  /**
   * Forwards each reply to the wrapped Flutter result on the main looper, so replies can be sent
   * from any thread.
   */
  private static class MethodResultWrapper implements Result {

    private Result methodResult;
    private Handler handler;

    MethodResultWrapper(Result result) {
      methodResult = result;
      handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void success(final Object result) {
      handler.post(
              new Runnable() {
                @Override
                public void run() {
                  methodResult.success(result);
                }
              });
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
      handler.post(
              new Runnable() {
                @Override
                public void run() {
                  methodResult.error(errorCode, errorMessage, errorDetails);
                }
              });
    }

    @Override
    public void notImplemented() {
      handler.post(
              new Runnable() {
                @Override
                public void run() {
                  methodResult.notImplemented();
                }
              });
    }
  }
}
