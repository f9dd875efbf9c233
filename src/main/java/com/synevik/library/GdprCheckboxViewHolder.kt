/*
 * Fills the consent row for a form field. The checked state lives in the holder, starts false and
 * flips on each tap of the indicator. Each flip redraws the icon and reports the field and its new
 * state to the listener.
 */
package com.synevik.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.design.HCTheme

/**
 * The pre-chat form's consent row: a checkbox and its label; the label's link opens the policy.
 */
internal class GdprCheckboxViewHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = CheckboxFieldBinding.bind(itemView)
    /**
     * Held per holder, not in the FormField, so a reused holder keeps its state when bound to
     * another field.
     */
    private var checked = false

    fun bind(item: FormField, listener: PreChatAdapter.PreChatListener) {
        // Without a label, the text is set to null and a tap on the label does nothing.
        binding.label.text = item.label?.let { itemView.context.getString(R.string.hc_gdpr_policy, it) }
        binding.label.setOnClickListener { item.label?.let { listener.onPolicyClicked(it) } }
        binding.checkboxIndicator.setOnClickListener {
            checked = !checked
            refreshCheckbox()
            listener.onItemChecked(item, checked)
        }
        refreshCheckbox()
    }

    fun refreshCheckbox() {
        binding.checkboxIndicator.setImageResource(if (checked) R.drawable.hc_ic_done else R.drawable.ic_hc_close)
    }
}
