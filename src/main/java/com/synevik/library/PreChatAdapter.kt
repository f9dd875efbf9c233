/*
 * Renders the pre-chat form as a RecyclerView list, where each FieldType maps to its own layout
 * and view holder. setItems frames the given fields with a title row on top and a button row at
 * the bottom. The one listener is handed to every interactive holder, so edits, checks, picker
 * actions and submit all reach one place. Later changes to the department picker and the GDPR
 * checkbox go out as partial-bind payloads rather than full rebinds. The adapter also tells
 * SpacingItemDecoration how much space each row gets, by type.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.synevik.library.FormField.FieldName
import com.synevik.library.FormField.FieldType
import com.synevik.library.core.options.design.HCTheme

internal class PreChatAdapter(
    private val context: Context,
    private val listener: PreChatListener
) : RecyclerView.Adapter<ViewHolder>(), SpacingItemDecoration.OffsetProvider {

    override fun getRightOffset(position: Int) = super<SpacingItemDecoration.OffsetProvider>.getTopOffset(position)

    override fun getLeftOffset(position: Int) = super<SpacingItemDecoration.OffsetProvider>.getLeftOffset(position)

    /**
     * This when has no else branch, so adding a FieldType will not compile until it gets a top gap
     * here and a holder in onCreateViewHolder. Buttons get 18dp above them, and every other row
     * gets 10dp.
     */
    override fun getTopOffset(position: Int): Int {
        return when (items[position].type) {
            FieldType.TITLE -> context.dpToPx(10)
            FieldType.INPUT -> context.dpToPx(10)
            FieldType.DEPARTMENT_PICKER -> context.dpToPx(10)
            FieldType.GDPR_CHECKBOX -> context.dpToPx(10)
            FieldType.BUTTON -> context.dpToPx(18)
        }
    }

    override fun getBottomOffset(position: Int): Int {
        return when (items[position].type) {
            FieldType.TITLE -> 22
            else -> 0
        }
    }

    override fun getEndOffset(position: Int) = 0

    /**
     * Indents by type: the title 10dp, the button 14dp, and inputs, pickers and checkboxes 18dp.
     */
    override fun getStartOffset(position: Int): Int {
        return when (items[position].type) {
            FieldType.TITLE -> context.dpToPx(10)
            FieldType.BUTTON -> context.dpToPx(14)
            else -> context.dpToPx(18)
        }
    }

    /**
     * Rows call back through this interface. The title row is the only one bound without it.
     */
    internal interface PreChatListener {
        fun onFieldChanged(attribute: String, value: String)
        fun onItemChecked(item: FormField, isChecked: Boolean)
        fun onItemAction(name: FieldName)
        fun onSubmit()
        fun onPolicyClicked(url: String)
    }

    /**
     * One payload class carries every partial update: a department name, an enabled flag, or
     * neither, which is what the GDPR refresh sends.
     */
    class PickerPayload(
        // Accepted from callers but not kept
        departmentId: Int = -1,
        private val departmentName: String? = null,
        private val enabled: Boolean? = null
    ) {
        fun getDepartmentName() = departmentName
        fun getEnabled() = enabled
    }

    /**
     * Empty until setItems runs. After that it is always the title row, then the fields, then the
     * button row.
     */
    private val items = arrayListOf<FormField>()
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    /**
     * Replaces the whole list and redraws everything. With an empty data list the form still shows
     * two rows, the title and the button.
     */
    fun setItems(data: List<FormField>) {
        items.clear()
        items.add(FormField(FieldType.TITLE))
        items.addAll(data)
        items.add(FormField(FieldType.BUTTON))
        notifyDataSetChanged()
    }

    /**
     * Stores the theme that is passed to holders when they are created, then asks for a full
     * redraw.
     */
    fun setTheme(theme: HCTheme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    /**
     * Targets only the first picker row and does nothing when there is none. In the payload bind,
     * enabled = false reaches the holder as setLoading(true).
     */
    @Synchronized
    fun setDepartmentPickerEnabled(isEnabled: Boolean) {
        val pos = items.indexOfFirst {
            it.type == FieldType.DEPARTMENT_PICKER
        }
        if (pos == -1) return

        notifyItemChanged(pos, PickerPayload(enabled = isEnabled))
    }

    /**
     * Makes the checkbox holder run only refreshCheckbox instead of a full bind.
     */
    fun refreshGdprCheckbox() {
        val pos = items.indexOfFirst {
            it.type == FieldType.GDPR_CHECKBOX
        }
        if (pos < 0) return

        notifyItemChanged(pos, PickerPayload())
    }

    /**
     * Sends the department name to the first picker row, so only the name reaches the holder. With
     * no picker row, nothing happens.
     */
    fun setDepartment(departmentId: Int, departmentName: String) {
        val pos = items.indexOfFirst {
            it.type == FieldType.DEPARTMENT_PICKER
        }
        if (pos == -1) return

        notifyItemChanged(pos, PickerPayload(departmentId, departmentName))
    }

    override fun getItemCount() = items.size

    /**
     * The view type is the FieldType value, which onCreateViewHolder and onBindViewHolder turn
     * back with fromValue, so each type needs a distinct value.
     */
    override fun getItemViewType(position: Int) = items[position].type.value

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (FieldType.fromValue(viewType)) {
            FieldType.TITLE -> PreChatMessageViewHolder(
                inflater.inflate(
                    R.layout.layout_hc_pre_chat_welcome_message,
                    parent,
                    false
                ),
                theme
            )
            FieldType.INPUT -> PreChatFieldViewHolder(
                inflater.inflate(
                    R.layout.layout_hc_pre_chat_input,
                    parent,
                    false
                ),
                theme
            )
            FieldType.BUTTON -> ContinueButtonViewHolder(
                inflater.inflate(
                    R.layout.layout_hc_pre_chat_button,
                    parent,
                    false
                ),
                theme
            )
            FieldType.DEPARTMENT_PICKER -> FieldViewHolder(
                inflater.inflate(
                    R.layout.layout_hc_pre_chat_picker,
                    parent,
                    false
                ),
                theme
            )
            FieldType.GDPR_CHECKBOX -> GdprCheckboxViewHolder(
                inflater.inflate(
                    R.layout.layout_hc_pre_chat_checkbox,
                    parent,
                    false
                ),
                theme
            )
        }
    }

    /**
     * Full bind. The title holder only applies its theme, and the button gets only the listener.
     * Pickers and checkboxes get the field and the listener, and inputs also get an isLast flag.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val formField = items[position]
        when (FieldType.fromValue(holder.itemViewType)) {
            FieldType.TITLE -> {
                (holder as PreChatMessageViewHolder).bindTheme()
            }
            FieldType.INPUT -> {
                (holder as PreChatFieldViewHolder).bind(
                    item = formField,
                    isLast = position == itemCount - 3,
                    listener = listener
                )
            }
            FieldType.BUTTON -> {
                (holder as ContinueButtonViewHolder).bind(listener)
            }
            FieldType.DEPARTMENT_PICKER -> {
                (holder as FieldViewHolder).bind(
                    item = formField,
                    listener = listener
                )
            }
            FieldType.GDPR_CHECKBOX -> {
                (holder as GdprCheckboxViewHolder).bind(
                    item = formField,
                    listener = listener
                )
            }
        }
    }

    /**
     * A GDPR holder is refreshed for any payload. A picker holder reads only the first payload,
     * where a department name wins over the enabled flag. For example, PickerPayload(enabled =
     * false) leads to setLoading(true). With no payloads, the call falls back to the full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            if (holder is GdprCheckboxViewHolder) {
                holder.refreshCheckbox()
            }
            if (holder is FieldViewHolder) {
                // The cast holds because PickerPayload is the only payload type this adapter
                // posts.
                val payload = payloads.first() as PickerPayload
                val departmentName = payload.getDepartmentName()
                val enabled = payload.getEnabled()
                if (departmentName != null) holder.setText(departmentName)
                else if (enabled != null) holder.setLoading(!enabled)
            }
        } else super.onBindViewHolder(holder, position, payloads)
    }
}
