package com.synevik.library

import java.util.concurrent.TimeUnit

class ConfigItemMapper  {

    suspend fun toConfig(item: ServerConfigItem): ChatMessage.MessageAuthor {
        return ChatMessage.MessageAuthor().apply {
            // Falls back from name to displayName to code, taking the first that is not null.
            name = item.name ?: item.displayName ?: item.code
            id = item.id
            text = item.text?.trimIndent().orEmpty()
            email = item.email
            icon = item.icon
            kind = item.kind
            status = item.status
            role = item.role
            key = item.key
            unit = parseTimeUnit(item.unit)
            timeout = item.timeout.value.toLong()
            // Key plus the first letter of the unit, e.g. key "5" and unit "minutes" give "5m";
            // with no unit, just the key.
            shortName = "${item.key}${item.unit?.firstOrNull() ?: ""}"
        }
    }

    /**
     * Only these four lowercase words are recognised; any other value or null gives no unit.
     */
    private fun parseTimeUnit(value: String?): TimeUnit? {
        return when (value) {
            "days" -> TimeUnit.DAYS
            "hours" -> TimeUnit.HOURS
            "minutes" -> TimeUnit.MINUTES
            "seconds" -> TimeUnit.SECONDS
            else -> null
        }
    }
}
