/*
 * Builds the ordered menu entries for a message, the attachment picker, the chat screen and a
 * link, each made through MenuEntry.builder from an action constant. Message actions come from the
 * first item type check that matches. A debug entry may be appended, and entries whose key repeats
 * an earlier one are then dropped.
 */
package com.synevik.library

fun buildMessageActions(type: ItemType, canEdit: Boolean, debugMode: Boolean): List<MenuEntry> {
    val items = mutableListOf<MenuEntry>()

    // The checks form an else-if chain, so only the first matching type adds entries. A type that
    // matches none yields at most the debug entry.
    if (type.isText()) {
        items.add(MenuEntry.builder.build(MenuEntry.Action.COPY))
        if (canEdit) items.add(MenuEntry.builder.build(MenuEntry.Action.EDIT))
    }
    else if (type.isImage()) {
        items.add(MenuEntry.builder.build(MenuEntry.Action.COPY))
        items.add(MenuEntry.builder.build(MenuEntry.Action.OPEN_LINK))
        items.add(MenuEntry.builder.build(MenuEntry.Action.SHARE))
    }
    else if (type.isFile()) {
        items.add(MenuEntry.builder.build(MenuEntry.Action.COPY))
        items.add(MenuEntry.builder.build(MenuEntry.Action.OPEN_LINK))
        items.add(MenuEntry.builder.build(MenuEntry.Action.SHARE))
    }
    else if (type.isVideo()) {
        items.add(MenuEntry.builder.build(MenuEntry.Action.COPY))
        items.add(MenuEntry.builder.build(MenuEntry.Action.OPEN_LINK))
    }
    else if (type.isKnowledgeBaseItem()) {
        items.add(MenuEntry.builder.build(MenuEntry.Action.COPY_LINK))
        items.add(MenuEntry.builder.build(MenuEntry.Action.OPEN_LINK))
    }

    if (debugMode) items.add(MenuEntry.builder.build(MenuEntry.Action.DEBUG))

    // distinctBy keeps the first entry for each key, so the order of the adds above decides which
    // duplicate survives.
    return items.distinctBy { it.key }
}

fun buildPickerActions(): List<MenuEntry> =
    listOf(
        MenuEntry.builder.build(MenuEntry.Action.OPEN_IMAGE_PICKER),
        MenuEntry.builder.build(MenuEntry.Action.OPEN_FILE_PICKER)
    )

fun buildChatActions(canEdit: Boolean): List<MenuEntry> {
    val items = mutableListOf<MenuEntry>()

    // Without edit rights the chat menu is empty.
    if (canEdit) {
        items.add(MenuEntry.builder.build(MenuEntry.Action.END_CHAT))
    }

    return items
}

fun buildLinkActions(): List<MenuEntry> = mutableListOf(
    MenuEntry.builder.build(MenuEntry.Action.COPY_LINK),
    MenuEntry.builder.build(MenuEntry.Action.OPEN_LINK),
    MenuEntry.builder.build(MenuEntry.Action.SHARE),
)
