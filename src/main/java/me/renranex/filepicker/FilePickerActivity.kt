package me.renranex.filepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivano.databox.sd_filepicker.R
import com.mivano.databox.sd_filepicker.SdFilepickerPlugin
import com.mivano.databox.sd_filepicker.databinding.EmptyFileListFilePickerBinding
import com.mivano.databox.sd_filepicker.databinding.FilePickerActivityBinding
import me.renranex.filepicker.adapter.FileListAdapter
import me.renranex.filepicker.adapter.FileNavAdapter
import me.renranex.filepicker.adapter.RecyclerViewListener
import me.renranex.filepicker.bean.BeanSubscriber
import me.renranex.filepicker.bean.FileItemBeanImpl
import me.renranex.filepicker.bean.FileNavBeanImpl
import me.renranex.filepicker.config.FilePickerConfig
import me.renranex.filepicker.config.FilePickerManager
import me.renranex.filepicker.widget.PosLinearLayoutManager
import java.io.File
import java.util.concurrent.Executors

/**
 * Browses the configured storage root and picks up to maxSelectable files. Confirm saves their
 * absolute paths through [FilePickerManager.saveData] and returns RESULT_OK. The first breadcrumb
 * opens [VolumePathActivity]; a pick made from there is returned as this screen's own.
 */
class FilePickerActivity : AppCompatActivity(),
    BeanSubscriber, View.OnClickListener, RecyclerViewListener.OnItemClickListener {

    companion object {
        private const val FILE_PICKER_PERMISSION_REQUEST_CODE = 10201
        private const val VOLUME_REQ_CODE = 147
    }

    private lateinit var binding: FilePickerActivityBinding
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loadingExecutor = Executors.newSingleThreadExecutor()
    private val listAdapter = FileListAdapter()
    private val navAdapter = FileNavAdapter()
    /** Picked paths, kept while browsing other directories. */
    private val selectedPaths = LinkedHashSet<String>()

    private val pickerConfig: FilePickerConfig by lazy { FilePickerManager.config }

    private val rootFile: File by lazy {
        (pickerConfig.rootPath?.let { File(it) } ?: Environment.getExternalStorageDirectory()).absoluteFile
    }
    private var currentDir: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(pickerConfig.themeId)
        super.onCreate(savedInstanceState)
        binding = FilePickerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
        if (isPermissionGranted()) {
            loadDir(rootFile)
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                FILE_PICKER_PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingExecutor.shutdown()
    }

    private fun isPermissionGranted() = ContextCompat.checkSelfPermission(
        this, Manifest.permission.READ_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != FILE_PICKER_PERMISSION_REQUEST_CODE) {
            return
        }
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadDir(rootFile)
        } else {
            Toast.makeText(applicationContext, R.string.file_picker_request_permission_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun initView() {
        binding.btnGoBackFilePicker.setOnClickListener(this)
        binding.btnSelectedAllFilePicker.setOnClickListener(this)
        binding.btnConfirmFilePicker.setOnClickListener(this)
        binding.swipeRefreshLayout.apply {
            setOnRefreshListener { currentDir?.let { loadDir(it) } }
            setColorSchemeColors(*resources.getIntArray(
                when (pickerConfig.themeId) {
                    R.style.FilePickerThemeCrane -> R.array.crane_swl_colors
                    R.style.FilePickerThemeReply -> R.array.reply_swl_colors
                    R.style.FilePickerThemeShrine -> R.array.shrine_swl_colors
                    else -> R.array.rail_swl_colors
                }
            ))
        }
        binding.rvNavFilePicker.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = navAdapter
            addOnItemTouchListener(RecyclerViewListener(this@FilePickerActivity, this, this@FilePickerActivity))
        }
        binding.rvListFilePicker.apply {
            emptyView = EmptyFileListFilePickerBinding.inflate(layoutInflater, binding.clFileBrowserFilePicker, true).root
            layoutManager = PosLinearLayoutManager(context)
            layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_item_anim_file_picker)
            adapter = listAdapter
            addOnItemTouchListener(RecyclerViewListener(this@FilePickerActivity, this, this@FilePickerActivity))
        }
        updateItemUI()
    }

    /** Lists [dir] off the main thread: folders first, then files, by name, hidden ones left out. */
    private fun loadDir(dir: File) {
        currentDir = dir
        binding.swipeRefreshLayout.isRefreshing = true
        val picked = HashSet(selectedPaths)
        loadingExecutor.execute {
            val files = (dir.listFiles() ?: emptyArray()).filter { !it.isHidden }
                .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            val beans = files.map {
                FileItemBeanImpl(
                    it.name, it.absolutePath, it.absolutePath in picked,
                    if (it.isDirectory) "" else SdFilepickerPlugin.getPrintSize(it.length()),
                    iconOf(it), it.isDirectory, it.isHidden, this
                )
            }
            mainHandler.post {
                // A later load may have replaced this one.
                if (!isDestroyed && currentDir == dir) {
                    showDir(dir, beans)
                }
            }
        }
    }

    private fun showDir(dir: File, beans: List<FileItemBeanImpl>) {
        listAdapter.setData(beans)
        binding.rvListFilePicker.scheduleLayoutAnimation()
        val nav = ArrayList<FileNavBeanImpl>()
        var f: File? = dir
        while (f != null && f != rootFile) {
            nav.add(0, FileNavBeanImpl(f.name, f.absolutePath))
            f = f.parentFile
        }
        nav.add(0, FileNavBeanImpl(rootFile.name, rootFile.absolutePath))
        // The first crumb leads to the list of storage volumes.
        nav.add(0, FileNavBeanImpl(getString(R.string.file_picker_tv_sd_card), ""))
        navAdapter.setData(nav)
        binding.rvNavFilePicker.scrollToPosition(nav.size - 1)
        binding.swipeRefreshLayout.isRefreshing = false
        updateItemUI()
    }

    private fun iconOf(file: File): Int = when {
        file.isDirectory -> R.drawable.ic_folder_file_picker
        else -> when (file.extension.lowercase()) {
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" -> R.drawable.ic_image_file_picker
            "mp4", "mkv", "mov", "avi", "3gp", "webm", "flv", "wmv", "m4v", "ts" -> R.drawable.ic_video_file_picker
            "mp3", "aac", "wav", "flac", "m4a", "ogg", "amr" -> R.drawable.ic_music_file_picker
            else -> R.drawable.ic_unknown_file_picker
        }
    }

    private fun showMaxTips() {
        Toast.makeText(this, getString(R.string.max_select_count_tips, pickerConfig.maxSelectable), Toast.LENGTH_SHORT).show()
    }

    private fun toggle(item: FileItemBeanImpl, position: Int) {
        when {
            item.isChecked() -> {
                selectedPaths.remove(item.filePath)
                item.setCheck(false)
            }
            selectedPaths.size >= pickerConfig.maxSelectable -> {
                showMaxTips()
                return
            }
            else -> {
                selectedPaths.add(item.filePath)
                item.setCheck(true)
            }
        }
        listAdapter.notifyItemChanged(position, item.isChecked())
    }

    /** Selects every file of this directory, or clears them when all are selected already. */
    private fun selectAll() {
        val files = listAdapter.dataList.filter { !it.isDir }
        val unchecked = files.filter { !it.isChecked() }
        if (unchecked.isEmpty()) {
            files.forEach {
                selectedPaths.remove(it.filePath)
                it.setCheck(false)
            }
        } else if (selectedPaths.size + unchecked.size > pickerConfig.maxSelectable) {
            showMaxTips()
            return
        } else {
            unchecked.forEach {
                selectedPaths.add(it.filePath)
                it.setCheck(true)
            }
        }
        listAdapter.notifyItemRangeChanged(0, listAdapter.itemCount)
    }

    override fun updateItemUI(isCheck: Boolean, isAllCheck: Boolean) {
        val count = selectedPaths.size
        binding.btnConfirmFilePicker.text = getString(R.string.file_picker_tv_select_done, count)
        binding.btnConfirmFilePicker.isEnabled = count > 0
        binding.tvToolbarTitleFilePicker.text = getString(R.string.file_picker_selected_count, count)
        val files = listAdapter.dataList.filter { !it.isDir }
        binding.btnSelectedAllFilePicker.setText(
            if (files.isNotEmpty() && files.all { it.isChecked() }) R.string.file_picker_tv_deselect_all
            else R.string.file_picker_tv_select_all
        )
    }

    override fun onItemClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, position: Int) {
        when (view.id) {
            R.id.item_list_file_picker -> listAdapter.getItem(position)?.let {
                if (it.isDir) loadDir(File(it.filePath)) else toggle(it, position)
            }
            R.id.item_nav_file_picker -> navAdapter.getItem(position)?.let {
                if (position == 0) {
                    startActivityForResult(Intent(this, VolumePathActivity::class.java), VOLUME_REQ_CODE)
                } else {
                    loadDir(File(it.filePath))
                }
            }
        }
    }

    override fun onItemLongClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, position: Int) {
        // A long press does the same as a tap.
        onItemClick(adapter, view, position)
    }

    override fun onItemChildClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, position: Int) {
        // A tap on a row's check box is a tap on the row.
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_go_back_file_picker -> onBackPressed()
            R.id.btn_selected_all_file_picker -> selectAll()
            R.id.btn_confirm_file_picker -> if (selectedPaths.isNotEmpty()) {
                FilePickerManager.saveData(ArrayList(selectedPaths))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /** Goes up one directory; at the root it leaves the picker with RESULT_CANCELED. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val dir = currentDir
        if (dir != null && dir != rootFile && dir.parentFile != null) {
            loadDir(dir.parentFile!!)
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The pick made through the volume list is already saved; pass it on.
        if (requestCode == VOLUME_REQ_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
