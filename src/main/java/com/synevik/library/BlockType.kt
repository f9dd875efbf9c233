/*
 * Enumerates block kinds, each tied to a string value used for lookup.
 */
package com.synevik.library

/**
 * Blocks
 *
 */
enum class BlockType(val value: String) {
    NONE(""),
    BLOCK("block"),
    TEXT("text"),
    CODE("code"),
    IMAGE("image"),
    BLOCKQUOTE("blockquote"),
    KNOWLEDGE_BASE("knowledgeBase");

    companion object {
        fun fromValue(value: String?): BlockType {
            // Null or unmatched input falls back to NONE.
            return BlockType.values().firstOrNull { it.value == value } ?: NONE
        }
    }
}
