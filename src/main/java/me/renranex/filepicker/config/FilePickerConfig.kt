package me.renranex.filepicker.config

import android.content.Intent
import com.mivano.databox.sd_filepicker.R

class FilePickerConfig(private val pickerManager: FilePickerManager) {
    var maxSelectable = Int.MAX_VALUE
        private set
    var themeId: Int = R.style.FilePickerThemeRail
        private set
    /** Directory the picker starts in; null means the default external storage. */
    var rootPath: String? = null
        private set

    /** A negative count means no limit. */
    fun maxSelectable(max: Int): FilePickerConfig {
        maxSelectable = if (max < 0) Int.MAX_VALUE else max
        return this
    }

    fun setTheme(themeId: Int): FilePickerConfig {
        this.themeId = themeId
        return this
    }

    /** Takes the storage volume's path whose files the picker shows. */
    fun setMediaStorageType(volumePath: String): FilePickerConfig {
        rootPath = volumePath
        return this
    }

    /** Starts the picker from the activity given to [FilePickerManager.from]. */
    fun forResult(requestCode: Int, activityClass: Class<*>) {
        val activity = pickerManager.contextRef?.get() ?: return
        activity.startActivityForResult(Intent(activity, activityClass), requestCode)
    }
}
