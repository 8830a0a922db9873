/*
 * Holds the breadcrumb list and writes each entry's fileName into one TextView of a holder with no
 * fields. setData swaps the list and redraws all rows, and getItem gives null outside the list.
 */
package me.renranex.filepicker.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivano.databox.sd_filepicker.R
import me.renranex.filepicker.bean.FileNavBeanImpl

/** The breadcrumb row: one label for each directory from the root to the current one. */
class FileNavAdapter : BaseAdapter() {

    private var dataList: List<FileNavBeanImpl> = emptyList()

    fun setData(list: List<FileNavBeanImpl>) {
        dataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nav_file_picker, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The TextView is looked up on each bind because the holder keeps no reference; a layout
        // without this id leaves the row blank.
        holder.itemView.findViewById<TextView>(R.id.tv_btn_nav_file_picker)?.text = dataList[position].fileName
    }

    override fun getItemCount() = dataList.size

    override fun getItem(position: Int): FileNavBeanImpl? = dataList.getOrNull(position)
}
