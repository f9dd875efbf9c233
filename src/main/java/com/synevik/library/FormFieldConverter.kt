package com.synevik.library

import android.util.Patterns

/** Builds a pre-chat form field from the application's setting for it. */
internal class FormFieldConverter {
    fun convert(item: NPreChatSettingItem): FormField = FormField(FormField.FieldType.INPUT, item.isRequired()).apply {
        value = item.getAttribute()
        kind = FormField.FieldName.fromValue(item.getAttribute())
        // The field's label; an attribute the SDK has no name for shows as it is.
        position = when (kind) {
            FormField.FieldName.NAME -> R.string.hc_pre_chat_name
            FormField.FieldName.EMAIL -> R.string.hc_pre_chat_email
            FormField.FieldName.PHONE -> R.string.hc_pre_chat_phone
            FormField.FieldName.COMPANY -> R.string.hc_pre_chat_company
            else -> null
        }
        hint = item.getAttribute()
        // The form checks a value against the field's placeholder pattern.
        if (kind == FormField.FieldName.EMAIL) placeholder = Patterns.EMAIL_ADDRESS.pattern()
    }
}
