package com.synevik.library

/** Builds a pre-chat form field from the application's setting for it. */
internal class FormFieldConverter {
    fun convert(item: NPreChatSettingItem): FormField = FormField(FormField.FieldType.INPUT, item.isRequired()).apply {
        value = item.getAttribute()
        kind = FormField.FieldName.fromValue(item.getAttribute())
    }
}
