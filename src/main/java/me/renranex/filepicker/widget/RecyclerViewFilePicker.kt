/*
 * Swaps visibility between the list and emptyView whenever the adapter reports a full change, or
 * when the adapter or emptyView is replaced. Without an emptyView, the list's own visibility is
 * left alone.
 */
package me.renranex.filepicker.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that shows [emptyView] instead of itself while its adapter has no rows. */
class RecyclerViewFilePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    var emptyView: View? = null
        set(value) {
            field = value
            checkIfEmpty()
        }

    /**
     * Only the full onChanged is observed; single insert or remove notifications do not update the
     * empty state.
     */
    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // The old adapter is unregistered first, so a replaced adapter no longer toggles this
        // view.
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        val empty = emptyView ?: return
        val isEmpty = (adapter?.itemCount ?: 0) == 0
        empty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
