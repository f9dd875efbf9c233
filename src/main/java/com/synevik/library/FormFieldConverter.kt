package com.synevik.library

import android.util.Patterns

/** Builds a pre-chat form field from the application's setting for it. */
internal class FormFieldConverter {
    /**
     * Every setting becomes an INPUT field, and only its required flag carries over.
     */
    fun convert(item: NPreChatSettingItem): FormField = FormField(FormField.FieldType.INPUT, item.isRequired()).apply {
        value = item.getAttribute()
        // Both value and kind come from the attribute name. Kinds outside the four below get no
        // label resource.
        kind = FormField.FieldName.fromValue(item.getAttribute())
        // The field's label, for the attributes the SDK names.
        position = when (kind) {
            FormField.FieldName.NAME -> R.string.hc_pre_chat_name
            FormField.FieldName.EMAIL -> R.string.hc_pre_chat_email
            FormField.FieldName.PHONE -> R.string.hc_pre_chat_phone
            FormField.FieldName.COMPANY -> R.string.hc_pre_chat_company
            else -> null
        }
        // The form checks a value against the field's placeholder pattern.
        if (kind == FormField.FieldName.EMAIL) placeholder = Patterns.EMAIL_ADDRESS.pattern()
    }
}
