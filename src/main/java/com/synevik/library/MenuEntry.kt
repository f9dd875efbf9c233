/*
 * One selectable row of a menu or picker. Built-in actions take their title and icon from Action.
 * Free items carry their own id and title under SELECT.
 */
package com.synevik.library

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One entry of a menu or picker: an action of the message, chat or article menus, or an item
 * such as a department, with its icon and title.
 */
class MenuEntry(
    val itemId: Int = 0,
    val action: Action = Action.SELECT,
    @DrawableRes val iconRes: Int? = null,
    @StringRes val titleRes: Int? = null,
    val title: String? = null
) {
    var data: Bundle? = null

    /**
     * Joins the action name and the id, e.g. COPY with id 1 gives "COPY:1".
     */
    val key: String get() = "${action.name}:$itemId"

    /**
     * Null means the action has no built-in title or icon; SELECT has neither, so its entries need
     * their own.
     */
    enum class Action(@StringRes val titleRes: Int?, @DrawableRes val iconRes: Int?) {
        SELECT(null, null),
        COPY(R.string.hc_action_copy, null),
        COPY_LINK(R.string.hc_action_copy_link, null),
        EDIT(R.string.hc_action_edit, null),
        OPEN_LINK(R.string.hc_action_open_link, null),
        SHARE(R.string.hc_action_share, null),
        DEBUG(R.string.hc_action_debug, null),
        END_CHAT(R.string.hc_action_end_chat, R.drawable.ic_hc_close),
        OPEN_IMAGE_PICKER(R.string.hc_images, R.drawable.ic_hc_image),
        OPEN_FILE_PICKER(R.string.hc_attachment_file, R.drawable.ic_hc_attach_file)
    }

    object Builder {
        /**
         * The id is the constant's ordinal, e.g. END_CHAT gives 7. Reordering the constants
         * changes the ids of built entries.
         */
        fun build(action: Action): MenuEntry =
            MenuEntry(itemId = action.ordinal, action = action, iconRes = action.iconRes, titleRes = action.titleRes)

        /**
         * Always a SELECT entry; only the caller's id tells such entries apart.
         */
        fun create(itemId: Int, @DrawableRes iconRes: Int?, title: String?): MenuEntry =
            MenuEntry(itemId = itemId, iconRes = iconRes, title = title)
    }

    companion object {
        val builder = Builder

        /**
         * The same as Builder.create, but without an icon.
         */
        fun create(itemId: Int, title: String?): MenuEntry = MenuEntry(itemId = itemId, title = title)
    }
}
