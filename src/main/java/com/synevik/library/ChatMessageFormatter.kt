/*
 * Builds styled CharSequences for chat system events and drafts. formatMessage chooses the name to
 * show with pickDisplayName, then formatSystemMessage maps the event type, rating and status to a
 * string resource. Names and labels get a medium font through applyTypeface.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import io.noties.markwon.core.spans.CustomTypefaceSpan

object ChatMessageFormatter {

    /**
     * Returns null when the message has no type, and also for any type that formatSystemMessage
     * does not handle.
     */
    fun formatMessage(context: Context, message: ChatMessage, currentUserId: Int?, botRequest: HcUserModel?): CharSequence? {
        return message.type?.let {
            val author = message.author
            formatSystemMessage(
                    context,
                    it,
                    pickDisplayName(
                            currentUserId,
                            author?.id,
                            context.getString(R.string.hc_you),
                            author?.name,
                            botRequest?.name
                    ),
                    author?.rating,
                    author?.status
            )
        }

    }

    private fun formatSystemMessage(context: Context, type: String, displayName: String?, rating: Int?, status: Int?): CharSequence? {
        // If the font can't be loaded, typeface is null and applyTypeface leaves the text
        // unstyled.
        val typeface = ResourcesCompat.getFont(context, R.font.open_sans_medium)
        return when (type) {
            "set_rating" -> {
                // Ratings 1 to 3 map to string resources, and any other value, null included,
                // shows as "Unknown".
                val ratingText = when (rating) {
                    1 -> context.getString(R.string.hc_tech_chat_rated_poor)
                    2 -> context.getString(R.string.hc_tech_chat_rated_average)
                    3 -> context.getString(R.string.hc_tech_chat_rated_great)
                    else -> "Unknown"
                }
                context.formatHtml(R.string.hc_tech_chat_rated,
                        applyTypeface(ratingText, typeface))
            }
            "request_rating" -> {
                context.formatHtml(R.string.hc_tech_chat_rating_sent)
            }
            "chat_status_changed" -> {
                if (displayName != null) {
                    // A status outside 1..4 has no label, so the message falls back to naming the
                    // person who closed the chat.
                    if (status == null || status !in 1..4) {
                        context.formatHtml(R.string.hc_tech_someone_closed_chat,
                                applyTypeface(displayName, typeface))
                    } else {
                        context.formatHtml(R.string.hc_tech_chat_marked_by,
                                applyTypeface(getChatStatusName(context, status), typeface),
                                applyTypeface(displayName, typeface))
                    }
                } else if (status != null) {
                    context.formatHtml(R.string.hc_tech_chat_marked_as,
                            applyTypeface(getChatStatusName(context, status), typeface))
                } else null

            }
            else -> null
        }

    }

    fun pickDisplayName(currentUserId: Int?, authorId: Int?, youName: String, authorName: String?, botName: String?): String? {
        // Two null ids count as equal, so a message whose author has no id, seen with no current
        // user id, shows the "you" string.
        return if (authorId != currentUserId) {
            authorName ?: botName
        } else {
            youName
        }
    }

    /**
     * Colours only the draft label, then adds a space and the unstyled text.
     */
    fun formatDraft(context: Context, text: String): CharSequence {
        val draft = SpannableString(context.getString(R.string.hc_draft_message))
        draft.setSpan(ForegroundColorSpan(context.getColorCompat(R.color.hc_checkbox_color)), 0,
                draft.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannableStringBuilder().append(draft).append(" ").append(text)
    }

    /**
     * Status n reads array entry n − 1, so status 1 gives the first label, and any index past the
     * array gives an empty string.
     */
    private fun getChatStatusName(context: Context, index: Int): String =
            context.resources.getStringArray(R.array.hc_chat_statuses).getOrNull(index - 1) ?: ""

    fun applyTypeface(string: String, typeface: Typeface?): SpannableString = SpannableString(string).apply {
        if (typeface != null) {
            // EXCLUSIVE_INCLUSIVE lets text typed at the end of the span take the typeface too.
            setSpan(CustomTypefaceSpan.create(typeface), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }


}
