/*
 * Shows a dialog without a system title bar, on a transparent background, with an optional title,
 * message, confirm button and cancel button. A view whose text is null is hidden. Views are bound
 * once during construction. Either button runs its optional listener and then cancels the dialog,
 * and the back key also cancels it because the dialog is cancelable.
 */
package com.synevik.library

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

class ConfirmDialog(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val confirmText: String? = null,
    private val cancelText: String? = null,
    private val confirmListener: (() -> Unit)? = null,
    private val cancelListener: (() -> Unit)? = null
) : Dialog(context) {
    
	/**
	 * Inflated as a property initializer, which runs before the init block, so the binding is
	 * ready for setContentView.
	 */
	private val binding: DialogHcBinding = DialogHcBinding.inflate(layoutInflater)

	init {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(binding.root)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		setCancelable(true)
		
		bindViews()
	}

	private fun bindViews() = with(binding) {
		titleText.apply {
			if (this@ConfirmDialog.title == null) visibility = View.GONE
			else text = this@ConfirmDialog.title
		}
		messageText.apply {
			if (this@ConfirmDialog.message == null) visibility = View.GONE
			else text = this@ConfirmDialog.message
		}
		okBtn.apply {
			if(confirmText == null) visibility = View.GONE
			else {
				setOnClickListener(::onConfirmClick)
				text = confirmText
			}
		}
		cancelBtn.apply {
			if(cancelText == null) visibility = View.GONE
			else {
				setOnClickListener(::onCancelClick)
				text = cancelText
			}
		}
	}

	private fun onConfirmClick(view: View) {
		if (confirmListener != null) confirmListener.invoke()
		// cancel() rather than dismiss() also fires any cancel listener set on the Dialog, then
		// dismisses it.
		cancel()
	}

	private fun onCancelClick(view: View) {
		if (cancelListener != null) cancelListener.invoke()
		cancel()
	}

}
