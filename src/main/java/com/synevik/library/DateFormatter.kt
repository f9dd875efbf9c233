/*
 * Parses message text through DefaultFormatter and records the result in text; for the customer
 * role the output is a single date-only text part.
 */
package com.synevik.library

open class DateFormatter(role: String) : DefaultFormatter(role) {

    private val role: String = role

    /**
     * For the customer role the first text part is re-parsed and shown as a date only.
     */
    override fun parse(text: String): List<MessageContent> {
        val parsed: List<MessageContent>
        if (role == "customer") {
            parsed = super.parse(
                text
            )
            // A first part that is not text, or has null text, gives an empty string; an empty
            // parse result makes first() throw.
            val textFrom = when (val first = parsed.first()) {
                is MessageContent.TextContent -> first.text ?: ""
                else -> ""
            }
            // A parse that returns 0 counts as a failure, so the first nonzero pattern wins and
            // date is null when both fail.
            val date = arrayOf(
                    "yyyy-MM-dd'T'hh:mm",
                    "yyyy-MM-dd hh:mm:ss"
                ).map { textFrom.parseDate(it) }.firstOrNull { it != 0L }
            val formattedDate = formatDate(
                date,
                "MM / dd / yyyy"
            )
            this.text = formattedDate
            return listOf(MessageContent.TextContent(formattedDate))
        } else {
            this.text = text
            return super.parse(
                text
            )
        }
    }
}
