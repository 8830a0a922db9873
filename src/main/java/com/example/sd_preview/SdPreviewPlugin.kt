/*
 * Opens a local file in another Android app for a Flutter caller, using the
 * `com.mivano.smartdrive/sd_preview` method channel. `registerWith` must run first: it stores the
 * registrar in the companion, wires the channel and listens for permission results. A
 * `preview.file` call stores its path, MIME type and result, then checks storage permission. If
 * the permission is held, the preview runs at once. Otherwise the stored call is resumed or
 * answered false in `onRequestPermissionsResult`.
 */
package com.example.sd_preview

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import java.io.File

class SdPreviewPlugin: MethodCallHandler, RequestPermissionsResultListener {

  companion object {

    var _extToMime = mapOf(
      "jpeg" to "image/jpeg", "png" to "image/png", "jpg" to "image/jpeg", "heic" to "image/heic",
      "gif" to "image/gif", "bmp" to "image/bmp", "webp" to "image/webp", "tiff" to "image/tiff",
      "doc" to "application/msword", "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
      "wps" to "application/vnd.ms-works", "xlsx" to "application/vnd.ms-excel", "csv" to "text/csv",
      "xml" to "text/xml", "numbers" to "application/x-iwork-numbers-sffnumbers", "pdf" to "application/pdf",
      "zip" to "application/zip", "gzip" to "application/x-gzip", "rar" to "application/x-rar-compressed",
      "txt" to "text/plain", "pages" to "application/x-iwork-pages-sffpages", "md" to "text/markdown",
      "html" to "text/html", "ppt" to "application/vnd.ms-powerpoint", "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
      "mp4" to "video/mp4", "mkv" to "video/x-matroska", "flv" to "video/x-flv",
      "vob" to "video/mpeg", "rmvb" to "video/rmvb", "rm" to "application/vnd.rn-realmedia", "wmv" to "video/x-ms-wmv",
      "avi" to "video/x-msvideo", "mov" to "video/quicktime", "mp3" to "audio/mpeg", "wav" to "audio/x-wav",
      "m4a" to "audio/m4a"
    )

    /**
     * Set only by `registerWith`. The permission and preview code read the activity and context
     * from it with `!!`, so a call that arrives before registration throws.
     */
    var _registrar: Registrar? = null

    @JvmStatic
    fun registerWith(registrar: Registrar) {
      this._registrar = registrar
      val channel = MethodChannel(registrar.messenger(), "com.mivano.smartdrive/sd_preview")
      val plugin = SdPreviewPlugin()
      channel.setMethodCallHandler(plugin)
      registrar.addRequestPermissionsResultListener(plugin)
    }
  }

  /**
   * The default implementation checks and requests permissions against the registrar's current
   * activity. Because this is an internal `var`, another `PermissionManager` can be assigned
   * within the module.
   */
  internal var permissionManager : PermissionManager = object :
    PermissionManager {
    override fun isPermissionsGranted(permissionNames: Array<String>): Boolean {
      for (it in permissionNames)
        // A single permission that is not granted makes the whole array count as not granted. An
        // empty array counts as granted.
        if(ActivityCompat.checkSelfPermission(_registrar!!.activity()!!, it) != PackageManager.PERMISSION_GRANTED)
          return false
      return true
    }

    override fun askForPermissions(permissionNames: Array<String>, requestCode: Int) {
      ActivityCompat.requestPermissions(_registrar!!.activity()!! , permissionNames, requestCode)
    }
  }

  // Pending call, kept until the storage permission request is answered.
  var _lastMime: String? = null
  var _lastPath: String? = null
  var _lastResult: Result? = null

  /**
   * Passed to `requestPermissions` and compared in `onRequestPermissionsResult`, so results for
   * other requests leave the stored call alone.
   */
  val REQ_GRANT_CODE = 4132

  /**
   * Returns false for a null or empty path or MIME type. Returns true only after starting a viewer
   * for an existing regular file.
   */
  fun previewFile(path: String?, mime: String?): Boolean {
    if (path.isNullOrEmpty() || mime.isNullOrEmpty())
      return false
    var uri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      uri = FileProvider.getUriForFile(_registrar!!.activeContext(), "com.example.sd_preview.fileProvider", File(path))
    else
      uri = Uri.fromFile(File(path));

    val file = File(path)
    val mgr = _registrar?.activeContext()?.packageManager;
    val intent: Intent? = Intent(Intent.ACTION_VIEW)
    intent?.type = mime
    // Matches viewers by MIME type alone, with no data URI. For example, "application/pdf" with no
    // PDF viewer installed gives an empty list and a false result.
    val infos = mgr!!.queryIntentActivities(intent!!, PackageManager.MATCH_DEFAULT_ONLY);
    if (infos.isNotEmpty() && file.isFile) {
      val newIntent = Intent().apply {
        // Lets the receiving app read the content URI without holding storage permission itself.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        setAction(Intent.ACTION_VIEW)
        setDataAndType(uri, mime!!)
      }
      _registrar?.activeContext()?.startActivity(newIntent)
      return true
    }
    return false
  }

  /**
   * Does nothing unless both a path and a result are stored. Otherwise it answers the result once
   * and clears all three fields, so a later permission callback finds nothing to answer again.
   */
  fun _previewForLastCall() {
    if (_lastPath != null && _lastResult != null) {
      if (previewFile(_lastPath, _lastMime))
        _lastResult?.success(true)
      else
        _lastResult?.success(false)
      _lastPath = null
      _lastMime = null
      _lastResult = null
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if (call.method == "preview.file") {
      // A later call replaces any stored path, MIME type and result; the earlier one, still
      // waiting for the permission, is answered false first.
      var arg = call.arguments as HashMap<String, String>
      _lastResult?.success(false)
      _lastPath = arg["path"]
      _lastMime = arg["mime"]
      _lastResult = result
      val permission = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
      // Without the permission, the call stays pending and its result is answered later from
      // `onRequestPermissionsResult`.
      if (!this.permissionManager.isPermissionsGranted(permission)) {
        this.permissionManager.askForPermissions(permission, REQ_GRANT_CODE)
        return
      }
      _previewForLastCall()
    } else {
      result.notImplemented()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permission: Array<out String>, grantResults: IntArray): Boolean {
    // Only the first grant is read, because the request holds just `READ_EXTERNAL_STORAGE`.
    val permissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    if (requestCode == REQ_GRANT_CODE) {
      if (permissionGranted)
        _previewForLastCall()
      else {
        // Denied: the stored call is answered as a failed preview and cleared.
        _lastResult?.success(false)
        _lastPath = null
        _lastMime = null
        _lastResult = null
      }
    }
    // Returning false reports the result as not consumed here, so other registered listeners still
    // receive it.
    return false
  }

  /**
   * Separates the permission check and request from `ActivityCompat`, so `onMethodCall` works
   * through whichever implementation is assigned.
   */
  interface PermissionManager {
    fun isPermissionsGranted(permissionNames: Array<String>): Boolean
    fun askForPermissions(permissionNames: Array<String>, requestCode: Int)
  }
}
