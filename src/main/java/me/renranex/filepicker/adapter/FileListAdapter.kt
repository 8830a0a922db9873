/*
 * Shows a list of file rows, each inflated from one layout and filled by FileListItemHolder.bind.
 * setData replaces the whole list and redraws every row. A payload of a Boolean only flips that
 * row's check box, so a selection change does not rebind the icon, name and size. getItem returns
 * null outside the list, while onBindViewHolder indexes dataList directly.
 */
package me.renranex.filepicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivano.databox.sd_filepicker.R
import me.renranex.filepicker.bean.FileItemBeanImpl

/** Rows of the directory being browsed: icon, name, size and, for files, a check box. */
class FileListAdapter : BaseAdapter() {

    var dataList: List<FileItemBeanImpl> = emptyList()
        private set

    fun setData(list: List<FileItemBeanImpl>) {
        dataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_file_picker, parent, false)
        return FileListItemHolder(view)
    }

    /**
     * The cast assumes the holder came from onCreateViewHolder; a position past the list throws
     * here, unlike getItem.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileListItemHolder).bind(dataList[position])
    }

    /** A Boolean payload only sets the check box. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list is a full rebind; otherwise only the first payload is read, and it
        // must be a Boolean.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            (holder as FileListItemHolder).checkBox.isChecked = payloads[0] as Boolean
        }
    }

    override fun getItemCount() = dataList.size

    override fun getItem(position: Int): FileItemBeanImpl? = dataList.getOrNull(position)

    class FileListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.iv_icon_list_file_picker)!!
        private val name = itemView.findViewById<TextView>(R.id.tv_list_file_picker)!!
        private val size = itemView.findViewById<TextView>(R.id.size_list_file_picker)!!
        val checkBox = itemView.findViewById<CheckBox>(R.id.cb_list_file_picker)!!

        fun bind(item: FileItemBeanImpl) {
            icon.setImageResource(item.fileIcon ?: R.drawable.ic_unknown_file_picker)
            name.text = item.fileName
            size.text = item.fileSize
            // Directories are opened, not picked.
            checkBox.visibility = if (item.isDir) View.GONE else View.VISIBLE
            // The check box is set even when hidden, so a recycled holder does not keep the
            // previous item's state.
            checkBox.isChecked = item.isChecked()
        }
    }
}
