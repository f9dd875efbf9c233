package com.synevik.library

/** Gives the text of a chat's stored draft. */
internal interface DraftTextProvider {
    /**
     * May return null, which callers must treat as having no draft text.
     */
    suspend fun loadDraftText(chatId: Int): String?
}
