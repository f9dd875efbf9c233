package com.synevik.library.core.options

import com.synevik.library.FormField

/**
 * The fields the host app adds to the pre-chat form, in the order given.
 */
data class HCPreChatForm private constructor(val data: List<FormField>) {

    /**
     * Fields keep the order of the withField calls, and duplicates are kept.
     */
    class Builder {
        private val fields = mutableListOf<FormField>()

        fun withField(field: FormField) = apply { fields += field }

        /**
         * Copies the list, so later withField calls do not change a form already built.
         */
        fun build() = HCPreChatForm(fields.toList())
    }
}
