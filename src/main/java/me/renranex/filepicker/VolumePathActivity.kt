/*
 * Lists the storage volume root paths and opens a file picker for the volume the user taps.
 * onCreate sets the theme, builds the view and checks the read-storage permission. loadList then
 * runs loadFileRunnable on a one-thread pool, which reads the volume paths by reflection and posts
 * back to the main thread to fill the RecyclerView and stop the spinner. A tapped row whose path
 * exists starts FilePickerActivity for a result. When that returns RESULT_OK, this activity
 * answers RESULT_OK and finishes.
 */
package me.renranex.filepicker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.storage.StorageManager
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivano.databox.sd_filepicker.R
import com.mivano.databox.sd_filepicker.databinding.VolumePathActivityBinding
import me.renranex.filepicker.adapter.BaseAdapter
import me.renranex.filepicker.adapter.RecyclerViewListener
import me.renranex.filepicker.adapter.RootPathAdapter
import me.renranex.filepicker.bean.BeanSubscriber
import me.renranex.filepicker.config.FilePickerConfig
import me.renranex.filepicker.config.FilePickerManager
import me.renranex.filepicker.widget.PosLinearLayoutManager
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VolumePathActivity : AppCompatActivity(),
    BeanSubscriber, View.OnClickListener, RecyclerViewListener.OnItemClickListener {

    companion object {
        /**
         * Passed to requestPermissions and matched again in onRequestPermissionsResult, so only
         * the answer to this request triggers loading.
         */
        private const val FILE_PICKER_PERMISSION_REQUEST_CODE = 10201
        private const val KEEP_ALIVE_TIME = 10L
    }

    private var listAdapter: RootPathAdapter? = null
    private lateinit var binding: VolumePathActivityBinding
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Every pool the getter creates uses this same unbounded queue, so extra submissions wait in
     * line behind the single worker.
     */
    private val loadingFileWorkerQueue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()
    /**
     * Request code for the picker launch, checked in onActivityResult.
     */
    private val REQ_CODE:Int = 146

    // Recreated on access once it has been shut down
    private var loadingThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(
        1, 1, KEEP_ALIVE_TIME, TimeUnit.MINUTES, loadingFileWorkerQueue
    )
        get() {
            // After shutdown() in onDestroy, a submit to this pool would be rejected by its
            // default handler, so any later access gets a fresh pool instead.
            if (field.isShutdown) {
                field = ThreadPoolExecutor(
                    1, 1, KEEP_ALIVE_TIME, TimeUnit.MINUTES, loadingFileWorkerQueue
                )
            }
            return field
        }

    /**
     * Lazy, so the same Runnable instance is resubmitted on every load.
     */
    private val loadFileRunnable: Runnable by lazy {
        Runnable {
            val listRootPath = getRootPath()
                // The paths are read on the worker thread, but views may only be touched on the
                // main thread, so the UI work is posted through the main-looper handler.
                mainHandler.post {
                    initRv(listRootPath)
                    setLoadingFinish()
                }
        }
    }

    // StorageManager.getVolumePaths is hidden, so it is called through reflection
    private fun getRootPath(): Array<Any>? {
        val mStorageManager = this.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        try {
            // getMethod finds only public methods. If the method is absent it throws
            // NoSuchMethodException, which the outer catch handles, and the result is null.
            val getVolumePathsMethod = StorageManager::class.java.getMethod("getVolumePaths")
            getVolumePathsMethod.isAccessible = true
            var result: Array<out Any>? = null
            try {
                val invokeResult = getVolumePathsMethod.invoke(mStorageManager)

                // When invoke returns null, the method also returns null, because result is still
                // null.
                if (null != invokeResult) {
                    return (invokeResult as Array<Any>?)
                }
                return result as Array<Any>?
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                return result as Array<Any>?
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached when the lookup or the call fails with anything other than
        // InvocationTargetException.
        return null
    }

    /**
     * Read before super.onCreate, because onCreate needs its themeId first.
     */
    private val pickerConfig: FilePickerConfig
            by lazy { FilePickerManager.config }

    /**
     * Lazy because binding exists only after inflation in onCreate; the first use is in initRv.
     */
    private val fileListListener: RecyclerViewListener by lazy {
        getListener(binding.rvListRootPath)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and inflation so that the inflated views
        // pick it up.
        setTheme(pickerConfig.themeId)
        super.onCreate(savedInstanceState)
        binding = VolumePathActivityBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // Assigning the flag replaces any other visibility flags and asks for dark status-bar
        // icons.
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        initView()
        when {
            isPermissionGrated() -> {
                loadList()
            }
            else -> {
                requestPermission()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (!loadingThreadPool.isShutdown) {
            loadingThreadPool.shutdown()
        }
    }

    private fun isPermissionGrated(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            FILE_PICKER_PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            FILE_PICKER_PERMISSION_REQUEST_CODE -> {
                when {
                    // An empty grantResults array, as when the request is interrupted, is treated
                    // as a denial: a toast is shown and the spinner stops.
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        loadList()
                    }
                    else -> {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.file_picker_request_permission_failed), Toast.LENGTH_SHORT
                        ).show()
                        setLoadingFinish()
                    }
                }
            }
        }
    }


    private fun initView() {

        binding.btnGoBackFilePicker.setOnClickListener(this)

        // The spinner starts at once as the loading indicator; setLoadingFinish stops it on every
        // success and failure path shown.
        binding.swipeRefreshLayout?.apply {
            setOnRefreshListener {
                loadList()
            }
            isRefreshing = true
            setColorSchemeColors(*this.resources.getIntArray(
                when (pickerConfig.themeId) {
                    R.style.FilePickerThemeCrane -> {
                        R.array.crane_swl_colors
                    }
                    R.style.FilePickerThemeReply -> {
                        R.array.reply_swl_colors
                    }
                    R.style.FilePickerThemeShrine -> {
                        R.array.shrine_swl_colors
                    }
                    else -> {
                        R.array.rail_swl_colors
                    }
                }
            ))
        }

        // Pull-to-refresh is turned off, so the refresh listener does not fire from a swipe;
        // isRefreshing still shows the spinner.
        binding.swipeRefreshLayout.isEnabled = false
    }

    private fun loadList() {
        when {
            isPermissionGrated() -> {
                when {
                    // Only the primary external storage state is checked. If it is not mounted, no
                    // volumes are listed even if others exist.
                    Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED -> {
                        loadingThreadPool.submit(loadFileRunnable)
                    }
                    else -> {
                        Toast.makeText(applicationContext, R.string.external_storage_dialog, Toast.LENGTH_SHORT).show()
                        setLoadingFinish()
                    }
                }
            }
            else -> {
                requestPermission()
            }
        }
    }

    /**
     * listData may be null when reflection failed; it is passed to the adapter as it is.
     */
    private fun initRv(listData: Array<Any>?) {
        binding.rvListRootPath.let { rv ->
            listAdapter = RootPathAdapter(this, listData)
            rv.setHasFixedSize(true)
            rv.adapter = listAdapter
            rv.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                rv.context,
                R.anim.layout_item_anim_file_picker
            )
            rv.layoutManager = PosLinearLayoutManager(this)
            // Removing the listener before adding it keeps repeated initRv calls from registering
            // the same listener twice, which would deliver each tap twice.
            rv.removeOnItemTouchListener(fileListListener)
            rv.addOnItemTouchListener(fileListListener)
        }
    }


    private fun setLoadingFinish() {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun updateItemUI(isCheck: Boolean, isAllCheck: Boolean) {
        // No row here is checked, so there is nothing to update.
    }

    /**
     * This activity is both the context and the click callback, so taps arrive at onItemClick
     * below.
     */
    private fun getListener(recyclerView: RecyclerView): RecyclerViewListener {
        return RecyclerViewListener(this,
            recyclerView,
            this
        )
    }

    override fun onItemClick(
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        view: View,
        position: Int
    ) {
        (adapter as BaseAdapter).getItem(position)?.let {
            // Rows whose path no longer exists are ignored without feedback. The storage type
            // passed on is the row's label text, or filePath when the label view or its text is
            // null.
            if (File(it.filePath).exists()) {
                when (view.id) {
                    R.id.item_list_file_picker -> {
                        // Open the file picker for the chosen storage volume
                        FilePickerManager.from(
                            this
                        )
                            .setMediaStorageType(
                                view.findViewById<TextView>(R.id.tv_list_path_name)?.text?.toString() ?: it.filePath
                            )
                            .setTheme(R.style.FilePickerThemeCrane)
                            .maxSelectable(2000)
                            .forResult(REQ_CODE,FilePickerActivity::class.java)
                    }
                }
            }
        }
    }


    override fun onItemLongClick(
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        view: View,
        position: Int
    ) {
        // Only a tap opens a volume.
    }

    override fun onItemChildClick(
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
        view: View,
        position: Int
    ) {
        // Only a tap opens a volume.
    }

    override fun onClick(v: View?) {
        // v is force-unwrapped, so a null view throws here.
        when (v!!.id) {
            R.id.btn_go_back_file_picker -> {
                //on user clicked cancel
                onBackPressed()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only RESULT_OK is passed on. This activity returns its own launching intent rather
            // than the picker's data, and on cancel it stays open.
            REQ_CODE == requestCode && Activity.RESULT_OK == resultCode -> {
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        }
    }
}
