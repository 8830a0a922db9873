package me.renranex.filepicker.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Vertical list layout of the picker's lists. */
class PosLinearLayoutManager(context: Context) : LinearLayoutManager(context)
