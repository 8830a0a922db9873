package me.renranex.filepicker.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import me.renranex.filepicker.bean.FileBean

abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** The bean at [position], or null when there is none. */
    abstract fun getItem(position: Int): FileBean?

    /** The row view shown for [position], or null when it is not laid out. */
    open fun getItemView(position: Int): View? = null
}
