/*
 * Binds one pre-chat form field to an input view, styles it from the theme, and forwards each text
 * edit to the adapter's listener.
 */
package com.synevik.library

import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

internal class PreChatFieldViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = EditFieldBinding.bind(itemView)

    /** The text watcher of the field bound last, taken off when the holder is bound again. */
    private var watcher: TextWatcher? = null

    fun bind(item: FormField, isLast: Boolean, listener: PreChatAdapter.PreChatListener) {
        val theme = theme.preChatTheme

        // When position is set, it is read as a string resource for the hint; otherwise item.hint
        // is used.
        val hint = item.position.let { if (it != null) binding.root.context.getString(it) else item.hint }

        binding.input.apply {
            this.hint = hint
            this.inputType = item.order ?: InputType.TYPE_CLASS_TEXT
            // The last field shows Done on the keyboard and the others show Next.
            this.imeOptions = if (isLast) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT

            setTextColor(itemView.resolveColor(theme.inputFieldTextColor))
            setBackgroundResource(theme.inputFieldBackgroundDrawableRes)
            setHintTextColor(itemView.resolveColor(theme.inputFieldTextHintColor))

            // Holders are reused across fields, so the previous watcher is removed first.
            // Otherwise edits would also be reported for the field bound before.
            watcher?.let(::removeTextChangedListener)
            watcher = doAfterTextChanged {
                // Reports item.value together with the new text, or an empty string when the text
                // is null.
                listener.onFieldChanged(item.value, it?.toString().orEmpty())
            }
        }

        binding.requiredIndicator.visibility = if (item.required) View.VISIBLE else View.GONE
    }

}
