package me.renranex.filepicker.config

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Entry point of the picker: [from] starts a new configuration for the calling activity, and the
 * picker hands its result over through [saveData] / [obtainData].
 */
object FilePickerManager {
    /** Weak, so a finished caller is not kept alive by this singleton. */
    internal var contextRef: WeakReference<Activity>? = null
        private set

    var config: FilePickerConfig = FilePickerConfig(this)
        private set

    private var dataList: List<String> = ArrayList()

    fun from(activity: Activity): FilePickerConfig {
        contextRef = WeakReference(activity)
        config = FilePickerConfig(this)
        return config
    }

    /** Keeps the absolute paths of the last confirmed pick. */
    fun saveData(list: List<String>) {
        dataList = ArrayList(list)
    }

    fun obtainData(): List<String> = dataList
}
