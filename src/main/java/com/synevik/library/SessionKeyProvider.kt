package com.synevik.library

/** Gives the key a chat's session is kept under: the text of its stored draft. */
internal interface SessionKeyProvider {
    suspend fun getSessionKey(chatId: Int): String?
}
