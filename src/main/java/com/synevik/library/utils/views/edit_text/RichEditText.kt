/*
 * Emoji-capable text field that tells the keyboard it accepts image content and passes committed
 * content to a RichEditListener. onCreateInputConnection declares the MIME types and wraps the
 * connection. Each commit then goes through handleCommitContent, which may request read permission
 * first, and then through handleInputContent. handleInputContent reports a link when the content
 * has a non-blank link URI, and otherwise an AttachmentMeta built from the content URI.
 */
package com.synevik.library.utils.views.edit_text

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.emoji.widget.EmojiAppCompatEditText
import com.synevik.library.AttachmentMeta

class RichEditText : EmojiAppCompatEditText {
    private var listener: RichEditListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun handleInputContent(inputContentInfo: InputContentInfoCompat) {
        // A null link and a blank link are treated the same way: the content URI is reported
        // instead.
        val link = inputContentInfo.linkUri?.toString()
        if (link.isNullOrBlank()) {
            listener?.onContentReceived(
                AttachmentMeta(
                    context,
                    inputContentInfo.contentUri
                )
            )
        } else {
            listener?.onLinkReceived(link)
        }
    }

    fun getListener(): RichEditListener? {
        return listener
    }

    fun setListener(listener: RichEditListener?) {
        this.listener = listener
    }

    fun setStopTypingDelay(delay: Long) {}

    /**
     * If anything below throws, including the non-null assertion on a null base connection, the
     * unwrapped connection from super is returned.
     */
    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        val ic = super.onCreateInputConnection(editorInfo)

        return try {
            // These types are written into editorInfo so the keyboard knows it may commit images
            // or GIFs here.
            EditorInfoCompat.setContentMimeTypes(
                editorInfo,
                arrayOf("image/gif", "image/*", "image/jpg", "image/png")
            )

            val commitListener =
                InputConnectionCompat.OnCommitContentListener { inputContentInfo, i, bundle ->
                    handleCommitContent(this, inputContentInfo, i, bundle)
                }

            InputConnectionCompat.createWrapper(ic!!, editorInfo, commitListener)
        } catch (e: Exception) {
            ic
        }
    }

    protected override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        super.onTextChanged(text, start, before, count)
    }

    /**
     * Exactly one of these is called for each successfully handled commit.
     */
    interface RichEditListener {
        fun onContentReceived(content: AttachmentMeta)
        fun onLinkReceived(link: String)
    }

    companion object {
        /**
         * Returns false only when the permission request throws. Otherwise the content is handed
         * to the view and true is returned.
         */
        private fun handleCommitContent(
            editText: RichEditText,
            inputContentInfo: InputContentInfoCompat,
            i: Int,
            bundle: Bundle?
        ): Boolean {
            // Infix and binds tighter than !=, so this is true when the read-grant flag bit is set
            // in i.
            val lacksPermission = 0 != i and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION
            // Permission is requested only on API 25 and above, and only when that flag is
            // present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && lacksPermission) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return false
                }
            }
            editText.handleInputContent(inputContentInfo)
            return true
        }
    }
}
