/*
 * Shows a list of root path strings in a RecyclerView, one text row per entry, with a radio button
 * for selection. Every position has the same view type, so getItem wraps any in-range entry as a
 * file bean built from that path string. Creating a view holder records the parent RecyclerView,
 * which getItemView later uses to find on-screen rows. A partial bind with a Boolean payload
 * updates only the radio button.
 */
package me.renranex.filepicker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivano.databox.sd_filepicker.R

import me.renranex.filepicker.VolumePathActivity
import me.renranex.filepicker.bean.FileBean
import me.renranex.filepicker.bean.FileItemBeanImpl

class RootPathAdapter (private val context: VolumePathActivity, private var dataList: Array<out Any>?)
    : BaseAdapter() {

    companion object {
        const val DEFAULT_FILE_TYPE = 10001
    }

    private lateinit var recyclerView: RecyclerView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (parent is RecyclerView) {
            // getItemView reads this lateinit field, so it must run after at least one holder has
            // been created.
            this.recyclerView = parent
        }
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_root_path_list, parent, false)
        return PathListItemHolder(view)
    }

    override fun getItem(position: Int): FileBean? {
        // Out-of-range positions give null; with three paths, position 3 returns null.
        if (position < 0 || position >= dataList!!.size) {
            return null
        }

        // getItemViewType always returns DEFAULT_FILE_TYPE, so this branch runs for every in-range
        // position.
        if (getItemViewType(position) == DEFAULT_FILE_TYPE) {
            // Each entry is treated as a path string.
            return FileItemBeanImpl("", dataList!![position] as String, false, "", null, false, false, context)
        }

        return null
    }

    override fun getItemView(position: Int): View? {
        // Returns null when no holder is currently bound at that position, for example a row
        // scrolled off screen.
        return recyclerView.findViewHolderForAdapterPosition(position)?.itemView
    }

    override fun getItemCount() = dataList?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PathListItemHolder).bind(dataList!![position] as String)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind; otherwise the first payload is taken as the
        // new checked state, and the path text is left as is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val checkView = holder.itemView.findViewById<RadioButton>(R.id.rb_list_file_picker)
            checkView?.isChecked = payloads[0] as Boolean
        }
    }

    override fun getItemViewType(position: Int): Int  = DEFAULT_FILE_TYPE

    inner class PathListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTvPathName = itemView.findViewById<TextView>(R.id.tv_list_path_name)!!

        fun bind(path: String) {
            mTvPathName.text = path
        }

    }

}
