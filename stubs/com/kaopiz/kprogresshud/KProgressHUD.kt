// Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud, not served here): a modal
// loading HUD, a real android.app.Dialog holding the platform's spinning ProgressBar, with the dim
// amount applied to the dialog's window.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar

class KProgressHUD private constructor(context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(context))
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** SPIN_INDETERMINATE, the only style, is the platform spinner. */
    fun setStyle(style: Style) = this

    fun setCancellable(isCancellable: Boolean) = apply { dialog.setCancelable(isCancellable) }

    /** The platform spinner keeps its own speed. */
    fun setAnimationSpeed(scale: Int) = this

    fun setDimAmount(dimAmount: Float) = apply {
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window!!.setDimAmount(dimAmount)
    }

    fun show() = apply { dialog.show() }

    fun dismiss() = dialog.dismiss()

    val isShowing get() = dialog.isShowing

    companion object {
        /** Callers pass a fragment's nullable context. */
        @JvmStatic
        fun create(context: Context?) = KProgressHUD(context!!)
    }
}
