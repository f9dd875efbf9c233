/*
 * Shows a themed confirm/cancel dialog with a message and displays itself as soon as it is
 * constructed. The init block prepares the window and then calls setupViews. setupViews colors the
 * card, header, text and both buttons from a PermissionsDialogColors, wires the buttons, calls
 * show() and finally sizes the window to wrap its content. Each button runs its optional callback
 * and then dismisses the dialog.
 */
package com.synevik.library

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.synevik.library.core.options.design.HCSystemAlertsTheme

internal class AttachmentPermissionsDialog(
    context: Context,
    private val message: String?,
    private val themeModel: PermissionsDialogColors,
    private val onConfirm: (() -> Unit)? = null,
    private val onCancel: (() -> Unit)? = null
): Dialog(context) {

    init {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_hc_attachment_permissions)
        // A back press cancels the dialog without calling onCancel; only the close button runs
        // that callback.
        setCancelable(true)
        // A transparent window background leaves only the CardView's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        setupViews()
    }

    private fun setupViews() {
        val lp = WindowManager.LayoutParams()
        // Starting from the current window attributes means only the width and height change.
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        findViewById<CardView>(R.id.dialog_container)?.setCardBackgroundColor(themeModel.backgroundColor)
        findViewById<View>(R.id.dialog_header)?.setBackgroundColor(themeModel.headerColor)

        findViewById<TextView>(R.id.content)?.run {
            setTextColor(themeModel.messageTextColor)
            text = message
        }

        findViewById<AppCompatButton>(R.id.btn_close)?.run {
            setTextColor(themeModel.cancelButtonTextColor)
            setText(R.string.hc_permissions_cancel)
            setOnClickListener { onCancelClicked(it) }
        }

        findViewById<AppCompatButton>(R.id.btn_ok)?.run {
            setTextColor(themeModel.acceptButtonTextColor)
            setText(R.string.hc_permissions_ok)
            setOnClickListener { onConfirmClicked(it) }
        }

        // The wrap-content size is applied after show(), once the window is on screen.
        show()
        window?.attributes = lp
    }

    private fun onConfirmClicked(view: View) {
        onConfirm?.invoke()
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        onCancel?.invoke()
        dismiss()
    }

    /**
     * Holds resolved color ints; the secondary constructor builds them by passing each theme field
     * through getColorCompat.
     */
    internal class PermissionsDialogColors(
        @ColorInt val headerColor: Int,
        @ColorInt val backgroundColor: Int,
        @ColorInt val messageTextColor: Int,
        @ColorInt val acceptButtonTextColor: Int,
        @ColorInt val cancelButtonTextColor: Int
    ) {
        constructor(ctx: Context, dialogTheme: HCSystemAlertsTheme): this(
                headerColor = ctx.getColorCompat(dialogTheme.headerColor),
                backgroundColor = ctx.getColorCompat(dialogTheme.backgroundColor),
                messageTextColor = ctx.getColorCompat(dialogTheme.messageTextColor),
                acceptButtonTextColor = ctx.getColorCompat(dialogTheme.acceptButtonTextColor),
                cancelButtonTextColor = ctx.getColorCompat(dialogTheme.cancelButtonTextColor)
        )
    }

}
