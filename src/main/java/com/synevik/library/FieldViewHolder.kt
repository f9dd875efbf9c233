/*
 * Recycler view holder for a pre-chat picker field. bind sets a clickable label from the field and
 * colors it, the picker arrow and the progress indicator from the pre-chat theme. A click on the
 * label reports the field kind to the adapter's listener. setText replaces the label text, and
 * setLoading shows the progress indicator in place of the arrow while loading.
 */
package com.synevik.library

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

internal class FieldViewHolder(
    itemView: View,
    private val theme: HCTheme
) : RecyclerView.ViewHolder(itemView) {

    private val binding = PickerFieldBinding.bind(itemView)

    fun bind(item: FormField, listener: PreChatAdapter.PreChatListener) {
        val optionsTheme = theme.preChatTheme
        // A non-null position is used as a string resource id for the label; otherwise the field's
        // hint text is shown.
        val label = if (item.position != null) {
            binding.root.context.getString(item.position ?: 0)
        } else {
            item.hint
        }

        binding.label.apply {
            text = label
            setTextColor(itemView.context.getColorCompat(optionsTheme.inputFieldTextColor))
            setBackgroundResource(optionsTheme.inputFieldBackgroundDrawableRes)
            setHintTextColor(itemView.context.getColorCompat(optionsTheme.inputFieldTextHintColor))
            setOnClickListener {
                handleClick(listener, item, it)
            }
        }

        binding.pickerIndicator.colorFilter = PorterDuffColorFilter(
            binding.root.context.getColorCompat(optionsTheme.inputFieldTextColor),
            PorterDuff.Mode.SRC_IN
        )

        binding.progressIndicator.setIndicatorColor(
            itemView.context.getColorCompat(optionsTheme.inputFieldTextHintColor
            )
        )
    }

    fun setText(text: String?) {
        binding.label.apply {
            this.text = text
        }
    }

    fun setLoading(loading: Boolean) {
        binding.progressIndicator.apply {
            isVisible = loading
        }

        binding.pickerIndicator.apply {
            isVisible = !loading
        }
    }

    companion object {
        private fun handleClick(listener: PreChatAdapter.PreChatListener, item: FormField, view: View) {
            // A field without a kind is reported as OTHER; the clicked view is ignored.
            listener.onItemAction(item.kind ?: FormField.FieldName.OTHER)
        }
    }
}
