package com.synevik.library

internal class SectionMapper {

    /**
     * Sections are built in sequence, because each buildSection suspends before the next one
     * starts.
     */
    suspend fun mapSections(
        messages: List<NKbSection>,
    ): List<CategoryListItem> {
        // One builder is shared across all messages in a single call.
        val responseBuilder = SectionBuilder()
        // Output keeps input order, one CategoryListItem per message; an empty list gives an empty result.
        return messages.map {
            responseBuilder.buildSection(it)
        }
    }

}
