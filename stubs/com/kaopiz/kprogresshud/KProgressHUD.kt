// Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud, not served here): a modal
// loading HUD. It is a real android.app.Dialog holding an indeterminate ProgressBar spinner, built
// in code (no layout resource), with the dim amount applied to the dialog's window.
package com.kaopiz.kprogresshud

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar

class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var style = Style.SPIN_INDETERMINATE
    private var cancellable = true
    private var animationSpeed = 1
    private var dimAmount = 0f
    private var dialog: Dialog? = null

    fun setStyle(style: Style): KProgressHUD {
        this.style = style
        return this
    }

    fun setCancellable(isCancellable: Boolean): KProgressHUD {
        cancellable = isCancellable
        dialog?.setCancelable(isCancellable)
        return this
    }

    /** Spinner turns per second; 1 is one full turn a second, 2 twice as fast. */
    fun setAnimationSpeed(scale: Int): KProgressHUD {
        require(scale > 0) { "animation speed must be positive: $scale" }
        animationSpeed = scale
        return this
    }

    /** 0 leaves what is behind the HUD as it is, 1 blacks it out. */
    fun setDimAmount(dimAmount: Float): KProgressHUD {
        require(dimAmount in 0f..1f) { "dim amount must be within 0..1: $dimAmount" }
        this.dimAmount = dimAmount
        dialog?.window?.let { applyDim(it) }
        return this
    }

    /** Shows the HUD; nothing is shown for an activity that is already finishing. */
    fun show(): KProgressHUD {
        if (context is Activity && context.isFinishing) return this
        val d = dialog ?: buildDialog().also { dialog = it }
        if (!d.isShowing) d.show()
        return this
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun dismiss() {
        val d = dialog ?: return
        if (d.isShowing) d.dismiss()
    }

    private fun buildDialog(): Dialog {
        val d = Dialog(context)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setCancelable(cancellable)
        d.setCanceledOnTouchOutside(false)

        val density = context.resources.displayMetrics.density
        val box = FrameLayout(context)
        val padding = (24 * density).toInt()
        box.setPadding(padding, padding, padding, padding)
        box.background = GradientDrawable().apply {
            setColor(Color.argb(0xB0, 0, 0, 0))
            cornerRadius = 10 * density
        }
        val spinner = ProgressBar(context)
        spinner.isIndeterminate = true
        if (style == Style.SPIN_INDETERMINATE) {
            spinner.indeterminateDrawable = SpinDrawable(animationSpeed, 4 * density)
        }
        val size = (40 * density).toInt()
        box.addView(spinner, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        d.setContentView(box)

        d.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            applyDim(window)
        }
        return d
    }

    private fun applyDim(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val attributes = window.attributes
        attributes.dimAmount = dimAmount
        window.attributes = attributes
    }

    /** A white three-quarter arc that turns `turnsPerSecond` times a second while running. */
    private class SpinDrawable(private val turnsPerSecond: Int, strokeWidth: Float) : Drawable(), Animatable, Runnable {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            this.strokeWidth = strokeWidth
        }
        private val oval = RectF()
        private var running = false
        private var startedAt = 0L
        private var angle = 0f

        override fun draw(canvas: Canvas) {
            val inset = paint.strokeWidth / 2
            oval.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
            canvas.drawArc(oval, angle, 270f, false, paint)
        }

        override fun run() {
            if (!running) return
            val elapsed = SystemClock.uptimeMillis() - startedAt
            angle = (elapsed * 360f * turnsPerSecond / 1000f) % 360f
            invalidateSelf()
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS)
        }

        override fun start() {
            if (running) return
            running = true
            startedAt = SystemClock.uptimeMillis()
            scheduleSelf(this, startedAt + FRAME_MS)
        }

        override fun stop() {
            running = false
            unscheduleSelf(this)
        }

        override fun isRunning(): Boolean = running

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        companion object {
            private const val FRAME_MS = 16L
        }
    }

    companion object {
        /** Takes the fragment's nullable context as callers pass it; a null one is refused. */
        @JvmStatic
        fun create(context: Context?): KProgressHUD =
            KProgressHUD(requireNotNull(context) { "KProgressHUD needs a context" })
    }
}
