/*
 * Feeds each touch event that reaches the RecyclerView into a GestureDetector without claiming it,
 * so scrolling and child views still get the events. A single tap up or a long press is mapped to
 * the row under the touch point. It is reported through OnItemClickListener with the adapter, the
 * row view and its position. onItemChildClick is not called from this class.
 */
package me.renranex.filepicker.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Turns taps on the rows of [recyclerView] into item clicks and long clicks. */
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
        // A missing adapter, or a row whose adapter position is NO_POSITION (e.g. during a layout
        // change), drops the gesture with no callback.
        val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (longPress) {
            itemClickListener.onItemLongClick(adapter, child, position)
        } else {
            itemClickListener.onItemClick(adapter, child, position)
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        // Returning false leaves the gesture to the RecyclerView, so the RecyclerView never calls
        // the onTouchEvent below.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
