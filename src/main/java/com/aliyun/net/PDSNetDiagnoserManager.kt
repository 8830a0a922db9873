/*
 * Runs a fixed sequence of network checks and reports each one to an OnNetworkDiagnoserListener:
 * device info, online state, ping, two web fetches, then an upload and a download speed test
 * against the drive. startCollectInfo runs the first two checks on the caller's thread. Only when
 * online does it hand off to a background thread, which carries the ping, both fetches and the
 * upload in turn; the upload callback starts the download on a further thread. Each step writes
 * into the shared resultsInfo, and later steps post their onStart and onEnd calls to the main
 * looper. isInspect, cleared by cancelCollect, is checked before each step, and uploadFileId links
 * the upload to the remote delete in cleanFile.
 */
package com.aliyun.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.aliyun.net.listener.OnNetworkDiagnoserListener
import com.aliyun.net.model.CollectInfoType
import com.aliyun.net.model.DiagnoserResultsInfo
import com.aliyun.net.model.FileInfo
import com.aliyun.net.model.NetworkDiagnoserStatus
import com.aliyun.net.model.NetworkDiagnoserType
import com.aliyun.net.model.PDSNetCurrentDeviceInfo
import com.aliyun.net.utils.FileUtil
import com.aliyun.net.utils.LogUtil
import com.aliyun.net.utils.NetworkUtil
import com.aliyun.net.utils.TransferUtil
import com.aliyun.pds.sdk.SDClient
import com.aliyun.pds.sdk.SDErrorInfo
import com.aliyun.pds.sdk.SDTransferError
import com.aliyun.pds.sdk.model.FileDeleteRequest
import java.io.File
import kotlin.concurrent.thread

/**
 * One instance holds one run's state: startCollectInfo replaces resultsInfo, networkUtil and the
 * listener, so a new start while an earlier run's threads are still going shares these fields with
 * them.
 */
class PDSNetDiagnoserManager(val context: Context) {
    val TAG = "PDSNetDiagnoserManager"
    lateinit var networkUtil: NetworkUtil
    lateinit var listener: OnNetworkDiagnoserListener
    lateinit var resultsInfo: DiagnoserResultsInfo
    lateinit var driveId: String

    val TEST_WEB = "https://www.baidu.com"

    /**
     * Set only by collectInfo, so it stays TransferSpeed through the download as well, because
     * loadDownloadSpeed is started directly rather than through collectInfo; cancelCollect reads
     * it to decide whether transfers must be stopped.
     */
    private var currentStep: CollectInfoType? = null
    /** Addresses handed in for the ping, web and domain checks; null or empty keeps the host each check names. */
    private var pingAddress: String? = null
    private var webAddress: String? = null
    private var domainAddress: String? = null
    /**
     * Cleared by cancelCollect and reset by startCollectInfo; a step already running finishes, but
     * the next collectInfo call returns without doing anything.
     */
    private var isInspect = true

    /**
     * 开始收集信息
     */
    fun startCollectInfo(driveId: String?, listener: OnNetworkDiagnoserListener, pingAddress: String? = null, webAddress: String? = null, domainAddress: String? = null) {
        isInspect = true;
        resultsInfo = DiagnoserResultsInfo()
        networkUtil = NetworkUtil(context)
        // A null driveId becomes an empty string, which is then passed as is to both transfers and
        // to the remote delete.
        this.driveId = driveId ?: ""
        this.pingAddress = pingAddress
        this.webAddress = webAddress
        this.domainAddress = domainAddress
        this.listener = listener
        //手机信息
        this.collectInfo(CollectInfoType.DeviceInfo)
        //是否联网
        this.collectInfo(CollectInfoType.NetworkState)
        //网络是否通畅
        if (this.resultsInfo.isOnline) {
            //ping
            this.collectInfo(CollectInfoType.Ping)
        } else {
            // Offline, the run ends after two steps: onComplete is called directly on the caller's
            // thread, with only the device info and online state filled in.
            this.listener.onComplete(resultsInfo)
        }
    }

    /**
     * For example orDefault("", host) and orDefault(null, host) both give host, while any
     * non-empty address is used as given, even one of only spaces.
     */
    private fun orDefault(address: String?, host: String) = if (address.isNullOrEmpty()) host else address

    fun cancelCollect() {
        this.isInspect = false;
        // Transfers are stopped only when the last step begun is TransferSpeed, which also covers
        // the download phase; cleanFile then deletes the uploaded remote file if its id has
        // already been stored.
        if (currentStep == CollectInfoType.TransferSpeed) {
            TransferUtil.uploadCancel()
            TransferUtil.downloadCancel()
            cleanFile()
        }
    }


    /**
     * Runs one step on the current thread; each step calls collectInfo for the next one at its
     * end, so the order comes from those calls and not from this when.
     */
    private fun collectInfo(infoType: CollectInfoType) {
        if (!isInspect) return
        currentStep = infoType
        when (infoType) {
            CollectInfoType.DeviceInfo -> loadDeviceInfo()
            CollectInfoType.NetworkState -> loadNetworkState()
            CollectInfoType.Ping -> ping()
            CollectInfoType.CallBaidu -> callBaidu()
            CollectInfoType.CallDomain -> callDomain()
            CollectInfoType.TransferSpeed -> loadUploadSpeed()
            else -> {
            }
        }
    }

    /**......................................... 获取设备信息start ......................................... */
    private fun loadDeviceInfo() {
        // Runs on the thread that called startCollectInfo, so onStart and onEnd here are called
        // directly and not posted to the main looper, unlike the later steps.
        listener.onStart(NetworkDiagnoserType.DiagnoserDeviceInfo)
        resultsInfo.deviceInfo = PDSNetCurrentDeviceInfo(context)
        LogUtil.e(TAG, "环境信息 ===> " + resultsInfo.deviceInfo)

        val map: HashMap<Any, Any> = HashMap()
        // The map is keyed by the step type itself; the value is the device info object just
        // created, so the non-null assertion holds.
        map[NetworkDiagnoserType.DiagnoserDeviceInfo] = resultsInfo.deviceInfo!!
        listener.onEnd(NetworkDiagnoserType.DiagnoserDeviceInfo, map)
    }

    /**......................................... 获取设备信息end ......................................... */

    /**......................................... 网络状态 start ......................................... */
    private fun loadNetworkState() {
        listener.onStart(NetworkDiagnoserType.DiagnoserNetworkState)
        // This value decides in startCollectInfo whether the ping chain starts at all.
        resultsInfo.isOnline = networkUtil.checkNetworkAvailable()
        LogUtil.e(TAG, "网络链接状态 ===> " + resultsInfo.isOnline)

        val map: HashMap<Any, Any> = HashMap()
        map[NetworkDiagnoserType.DiagnoserNetworkState] = resultsInfo.isOnline
        listener.onEnd(NetworkDiagnoserType.DiagnoserNetworkState, map)
    }

    /**......................................... 网络状态 end ......................................... */


    /** ......................................... ping 百度 start ......................................... */
    private fun ping() {
        // The new thread runs the ping and then, through collectInfo, the web, domain and upload
        // steps in sequence, so the blocking network calls stay off the caller's thread.
        Thread {
            // Callbacks are only queued on the main looper while the check goes on here, so the
            // listener may receive onStart after the check has already begun.
            Handler(Looper.getMainLooper()).post {
                listener.onStart(NetworkDiagnoserType.DiagnoserPing)
            }

            resultsInfo.isPing = networkUtil.ping(orDefault(pingAddress, "www.baidu.com"), 2, 2)
            LogUtil.e(TAG, "是否ping通百度 ===> " + resultsInfo.isPing)

            val result = HashMap<Any, Any>()
            result[NetworkDiagnoserType.DiagnoserPing] = resultsInfo.isPing
            Handler(Looper.getMainLooper()).post {
                listener.onEnd(NetworkDiagnoserType.DiagnoserPing, result)
            }
            // The next step starts whatever the ping returned, and before this onEnd has been
            // delivered; posts to the main looper still arrive in order.
            collectInfo(CollectInfoType.CallBaidu)
        }.start()
    }


    /**......................................... ping 百度 end ......................................... */

    /**......................................... 连接 百度 start ......................................... */
    private fun callBaidu() {
        Handler(Looper.getMainLooper()).post {
            listener.onStart(NetworkDiagnoserType.DiagnoserCallBaidu)
        }
        // Runs on the ping thread; TEST_WEB is used unless a web address was given.
        resultsInfo.isOpenWeb = networkUtil.isOpenWeb(orDefault(webAddress, TEST_WEB))
        LogUtil.e(TAG, "是否可以正常访问百度 ===> " + resultsInfo.isOpenWeb)
        val result = HashMap<Any, Any>()
        result[NetworkDiagnoserType.DiagnoserCallBaidu] = resultsInfo.isOpenWeb
        Handler(Looper.getMainLooper()).post {
            listener.onEnd(NetworkDiagnoserType.DiagnoserCallBaidu, result)
        }
        collectInfo(CollectInfoType.CallDomain)
    }
    /**......................................... 连接 百度 end ......................................... */

    /**......................................... 连接 domain start ......................................... */
    private fun callDomain() {
        Handler(Looper.getMainLooper()).post {
            listener.onStart(NetworkDiagnoserType.DiagnoserCallDomain)
        }
        // The same fetch check as callBaidu, against the given domain address or else the fixed
        // page URL.
        resultsInfo.isOpenDomain =
            networkUtil.isOpenWeb(orDefault(domainAddress, "https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud201802111644_32057.html?"))
        LogUtil.e(TAG, "是否可以正常访问domain ===> " + resultsInfo.isOpenDomain)
        val result = HashMap<Any, Any>()
        result[NetworkDiagnoserType.DiagnoserCallDomain] = resultsInfo.isOpenDomain
        Handler(Looper.getMainLooper()).post {
            listener.onEnd(NetworkDiagnoserType.DiagnoserCallDomain, result)
        }
        collectInfo(CollectInfoType.TransferSpeed)
    }


    /**......................................... 测速 上传 start ......................................... */


    internal var uploadFileId: String = ""

    /**
     * 传输工具类的初始化,初始化完成方可进行上传等操作
     */
    fun initTransfer(context: Context, accessToken: String, apiHost: String) {
        TransferUtil.init(context, accessToken, apiHost)
    }

    /**
     * Runs on the ping thread, so the 500 ms sleep blocks only that thread.
     */
    private fun loadUploadSpeed() {
        //等待500ms
        Thread.sleep(500)
        Handler(Looper.getMainLooper()).post {
            listener.onStart(NetworkDiagnoserType.DiagnoserUploadSpeed)
        }

        val fileDirectory: File? = context.getExternalFilesDir(null)
        // The local file is named after the current time in milliseconds, and the downloaded copy
        // later reuses the same name.
        val file = File(fileDirectory, (System.currentTimeMillis()).toString())
        // If creation fails the step stops here: no onEnd is sent, the download never starts and
        // onComplete is never called.
        if (!FileUtil.createFile(file.absolutePath)) {
            return
        }

        // The size is read from the file as FileUtil left it; the remote id used afterwards is
        // taken from the fileInfo the callback returns.
        val fileInfo = FileInfo(fileName = file.name, fileSize = file.length(), filePath = file.absolutePath)
        TransferUtil.uploadStart(fileInfo, driveId, object : TransferUtil.OnSpeedSuccessListener {
            override fun onSuccess(
                trafficBandwidth: String,
                errorInfo: SDErrorInfo,
                fileInfo: FileInfo
            ) {
                // The local test file is deleted whether the upload succeeded or failed.
                file.delete()
                val result = HashMap<Any, Any>()

                // On success the map holds state true and the bandwidth string; on failure it
                // holds state false and the error message under the same step key, so listeners
                // must check state before reading the value.
                if (errorInfo.code === SDTransferError.None) {
                    resultsInfo.uploadSpeed = trafficBandwidth
                    LogUtil.e(TAG, "上传成功,速度 ===> $trafficBandwidth")
                    result[NetworkDiagnoserStatus.state] = true
                    result[NetworkDiagnoserType.DiagnoserUploadSpeed] = resultsInfo.uploadSpeed!!
                } else {
                    LogUtil.e(TAG, "上传失败 ===> ${errorInfo.message}")
                    result[NetworkDiagnoserStatus.state] = false
                    result[NetworkDiagnoserType.DiagnoserUploadSpeed] = errorInfo.message
                }

                // The download starts whether or not the upload succeeded, and only after the
                // upload's onEnd has run on the main looper.
                Handler(Looper.getMainLooper()).post {
                    listener.onEnd(
                        NetworkDiagnoserType.DiagnoserUploadSpeed,
                        result
                    )
                    // Stored before the download starts so that cleanFile, called from the
                    // download callback or from cancelCollect, can delete the uploaded remote
                    // file. The download step waits 500 ms, so it runs on its own thread, not here
                    // on the main thread.
                    uploadFileId = fileInfo.fileId
                    thread { loadDownloadSpeed(fileInfo) }
                }
            }
        })
    }

    /**......................................... 测速 上传 end ......................................... */

    /**......................................... 测速 下载 start ......................................... */
    fun loadDownloadSpeed(fileInfo: FileInfo) {
        Thread.sleep(500)
        // A cancel between upload and download, this wait included, ends the run here, with no
        // onComplete.
        if (!isInspect) return
        Handler(Looper.getMainLooper()).post {
            listener.onStart(NetworkDiagnoserType.DiagnoserDownloadSpeed)
        }

        // The remote id, name and size come from the upload callback's fileInfo, so the download
        // fetches the file this run just uploaded.
        val remoteFileId = fileInfo.fileId
        val localName = fileInfo.fileName
        val remoteSize = fileInfo.fileSize
        val downloadDir = context.getExternalFilesDir(null)
        // The copy goes into a Download folder under the app's external files directory, created
        // below when absent.
        val downloadDirFile = File(downloadDir, "Download")
        val downloadfile = File(downloadDirFile, localName);
        val downloadFilePath = downloadfile.path
        LogUtil.d("dir", downloadDirFile.absolutePath)
        if (!downloadDirFile.exists()) downloadDirFile.mkdirs()

        // Positional arguments: the remote id, name, size and local path, with the last field left
        // empty.
        val downloadFileInfo = FileInfo(remoteFileId, localName, remoteSize, downloadFilePath, "")
        TransferUtil.downloadStart(downloadFileInfo,
            driveId,
            object : TransferUtil.OnSpeedSuccessListener {
                override fun onSuccess(
                    trafficBandwidth: String,
                    errorInfo: SDErrorInfo,
                    fileInfo: FileInfo
                ) {
                    // The local copy and the remote upload are both removed before the result is
                    // reported, on success and on failure alike.
                    downloadfile.delete()
                    cleanFile()
                    val result = HashMap<Any, Any>()
                    // Same map layout as the upload: state plus either the bandwidth or the error
                    // message under the step key.
                    if (errorInfo.code === SDTransferError.None) {
                        resultsInfo.downloadSpeed = trafficBandwidth
                        LogUtil.e(TAG, "下载成功,速度 ===> " + trafficBandwidth)

                        result[NetworkDiagnoserStatus.state] = true
                        result[NetworkDiagnoserType.DiagnoserDownloadSpeed] =
                            resultsInfo.downloadSpeed!!
                    } else {
                        LogUtil.e(TAG, "下载失败 ===> ${errorInfo.message}")

                        result[NetworkDiagnoserStatus.state] = false
                        result[NetworkDiagnoserType.DiagnoserDownloadSpeed] = errorInfo.message
                    }

                    Handler(Looper.getMainLooper()).post {
                        listener.onEnd(
                            NetworkDiagnoserType.DiagnoserDownloadSpeed,
                            result
                        )
                        // Posted right after the download's onEnd; this is the only onComplete of
                        // an online run, so a cancel or an early stop ends the run without it.
                        listener.onComplete(resultsInfo)
                    }
                }
            })
    }

    /**......................................... 测速 下载 end ......................................... */


    fun cleanFile() {
        // An empty id means no upload has reported back to this manager since the last delete, so
        // nothing is deleted remotely. The id is cleared so a later run or cancel does not delete it again.
        if (uploadFileId.isNotEmpty()) {
            val fileId = uploadFileId
            uploadFileId = ""
            // The delete request runs on its own thread, and its result is not read here.
            thread {
                val req = FileDeleteRequest()
                // Uses the current run's driveId, the same one the upload and download used.
                req.driveId = driveId
                req.fileId = fileId
                SDClient.instance.fileApi.fileDelete(req)
            }
        }
    }
}
