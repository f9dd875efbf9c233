/*
 * Turns pre-chat setting items into form fields, skipping items that are not visible and keeping
 * their order.
 */
package com.synevik.library

internal class PreChatFieldsConverter {

    suspend fun mapItems(input: List<NPreChatSettingItem>): List<FormField> {
        val formFieldConverter = FormFieldConverter()
        return input.filter { it.isVisible() }.map { formFieldConverter.convert(it) }
    }

}
