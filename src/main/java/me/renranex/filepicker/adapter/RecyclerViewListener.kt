package me.renranex.filepicker.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mivano.databox.sd_filepicker.R

/**
 * Turns taps on the rows of [recyclerView] into item clicks, long clicks and, for a tap on a row's
 * check box, child clicks.
 */
class RecyclerViewListener(
    context: Context,
    private val recyclerView: RecyclerView,
    private val itemClickListener: OnItemClickListener
) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, position: Int)
        fun onItemLongClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, position: Int)
        fun onItemChildClick(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            dispatch(e, false)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            dispatch(e, true)
        }
    }).apply {
        // No double-tap detection: two quick taps on two rows are two clicks.
        setOnDoubleTapListener(null)
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(e: MotionEvent, longPress: Boolean) {
        val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
        val position = recyclerView.getChildAdapterPosition(child)
        val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val checkView = if (longPress) null else checkViewUnder(child, e)
        when {
            longPress -> itemClickListener.onItemLongClick(adapter, child, position)
            checkView != null -> itemClickListener.onItemChildClick(adapter, checkView, position)
            else -> itemClickListener.onItemClick(adapter, child, position)
        }
    }

    /** The row's visible check box if the tap (in list coordinates) falls on it. */
    private fun checkViewUnder(row: View, e: MotionEvent): View? {
        val checkView = row.findViewById<View>(R.id.cb_list_file_picker) ?: return null
        if (!checkView.isShown) {
            return null
        }
        val listPos = IntArray(2).also { recyclerView.getLocationInWindow(it) }
        val checkPos = IntArray(2).also { checkView.getLocationInWindow(it) }
        val x = e.x + listPos[0] - checkPos[0]
        val y = e.y + listPos[1] - checkPos[1]
        return if (x >= 0 && x < checkView.width && y >= 0 && y < checkView.height) checkView else null
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
