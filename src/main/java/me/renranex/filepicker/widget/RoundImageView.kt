/*
 * Image view that clips its content to a rounded rectangle. The corner radius comes from the
 * radius0 attribute, defaults to 20, and can be changed at runtime.
 */
package me.renranex.filepicker.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.mivano.databox.sd_filepicker.R

class RoundImageView : AppCompatImageView {
    private var mRadius = 20f

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.obtainStyledAttributes(attrs, R.styleable.RoundImageView).apply {
            // Falls back to 20 when the attribute is not set in XML.
            mRadius = getFloat(R.styleable.RoundImageView_radius0, 20f)
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The clip path is rebuilt on every draw so it follows the current width and height, and
        // it is applied before super.onDraw so the image is painted only inside the rounded shape.
        Path().apply {
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), mRadius, mRadius, Path.Direction.CW)
            canvas.clipPath(this)
        }

        super.onDraw(canvas)
    }

    /**
     * 设置圆角半径并重绘
     */
    fun setRadius(radius: Float) {
        this.mRadius = radius
        // Requests a redraw so onDraw clips again with the new radius.
        invalidate()
    }
}
