package com.synevik.library

import java.util.concurrent.TimeUnit

class ConfigItemMapper  {

    suspend fun toConfig(item: TechData): ChatMessage.MessageAuthor {
        return ChatMessage.MessageAuthor().apply {
            // Falls back from the agent name to the agent to the department name, taking the first that is not null.
            name = item.agentName ?: item.agent ?: item.departmentName
            id = item.agentId
            rating = item.rating
            text = item.label?.trimIndent().orEmpty()
            kind = item.by
            status = item.status
            key = item.interval?.toString()
            unit = parseTimeUnit(item.unit)
            timeout = item.snoozedUntil.value
            // Interval plus the first letter of the unit, e.g. interval 5 and unit "minutes" give "5m";
            // with no unit, just the interval.
            shortName = "${item.interval ?: ""}${item.unit?.firstOrNull() ?: ""}"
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
