/*
 * Shows a picker dialog of fixed debug entries and passes the chosen entry's Bundle to a
 * DebugListener. The theme comes in through onThemeChanged and is kept for later use. Each call to
 * show() then builds a new picker styled from that theme. Bot-option answers arriving through
 * onAnswerSelected are forwarded either as a "type" bundle or as a parsed value with generated
 * sample options. The view hides itself after an answer is handled.
 */
package com.synevik.library.utils.views.debug

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import com.synevik.library.ChatMessage.BotOption
import com.synevik.library.ChatMessage.ValueKind.ValueType
import com.synevik.library.MenuController
import com.synevik.library.MenuEntry
import com.synevik.library.PickerDialog
import com.synevik.library.R
import com.synevik.library.ThemeController
import com.synevik.library.core.options.design.HCTheme

internal class DebugView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ThemeController.ThemeChangeListener,
    MenuController.MenuItemClickListener {
    /**
     * Set by onThemeChanged. It stays null until the first theme arrives, and buildMenu then uses
     * a default theme.
     */
    private var themeController: ThemeController? = null
    private var listener: DebugListener? = null

    /**
     * The view fills the parent's width and wraps its content's height.
     */
    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    fun setListener(listener: DebugListener?) {
        this.listener = listener
    }

    /**
     * Visibility is set before the dialog is built. The dialog's callback hides the view again.
     */
    fun show() {
        visibility = View.VISIBLE
        buildMenu()
    }

    fun hide() {
        visibility = View.GONE
    }

    override fun onThemeChanged(themeController: ThemeController) {
        this.themeController = themeController
    }

    private fun buildMenu() {
        // Each entry has an id from 1 to 5, an icon, a label and a Bundle. That Bundle's "type"
        // value is what the listener receives when the entry is picked.
        val items: MutableList<MenuEntry> = mutableListOf(
            MenuEntry.builder.create(
                1,
                R.drawable.ic_hc_chats_placeholder,
                "Show customer data"
            ).apply {
                data = bundleOf("type" to "MENU_SHOW_USER_DATA_VALUE")
            },
            MenuEntry.builder.create(
                2,
                R.drawable.ic_hc_send,
                "rating show"
            ).apply {
                data = bundleOf("type" to "rating_show")
            },
            MenuEntry.builder.create(
                3,
                R.drawable.ic_hc_send,
                "rating hide"
            ).apply {
                data = bundleOf("type" to "rating_hide")
            },
            MenuEntry.builder.create(
                4,
                R.drawable.ic_hc_send,
                "online"
            ).apply {
                data = bundleOf("type" to "online")
            },
            MenuEntry.builder.create(
                5,
                R.drawable.ic_hc_send,
                "offline"
            ).apply {
                data = bundleOf("type" to "offline")
            },
        )

        val builder = PickerDialog.PickerModel.Builder()
        builder.setTitle(context?.getString(R.string.hc_picker_title))
        builder.setItems(items)
        val pickerModel = builder.build()

        // Falls back to a DEFAULT theme when no theme has been received yet.
        val theme = themeController?.theme ?: HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        // A custom main color overrides the theme's menu icon color.
        val iconColor = if (theme.usesCustomMainColor()) {
            theme.mainColor
        } else {
            theme.messageArea.messageMenuIconColor
        }

        // The summary font also uses the regular face, so summary and regular text share one
        // typeface.
        val fontRegular = ResourcesCompat.getFont(
            context, R.font.open_sans_regular
        )
        val fontSummary = ResourcesCompat.getFont(
            context, R.font.open_sans_regular
        )
        val fontMedium = ResourcesCompat.getFont(
            context, R.font.open_sans_medium
        )

        val dialogBuilder = PickerDialog.Builder(context)
        dialogBuilder.setModel(pickerModel)
        dialogBuilder.setSummaryColor(theme.messageArea.messageMenuSummaryTextColor)
        dialogBuilder.setTextColor(theme.messageArea.messageMenuTextColor)
        dialogBuilder.setIconColor(iconColor)
        dialogBuilder.setBackgroundColor(theme.messageArea.messageMenuBackgroundColor)
        dialogBuilder.setRegularFont(fontRegular)
        dialogBuilder.setMediumFont(fontMedium)
        dialogBuilder.setSummaryFont(fontSummary)


        dialogBuilder.setItemListener(object : PickerDialog.PickerItemListener {
            override fun onItemSelected(item: MenuEntry) {
                // An entry with no data produces an empty Bundle, so the listener always receives
                // a non-null argument.
                listener?.onDebugAction(item.data ?: Bundle())
            }
        })
        val dialog = dialogBuilder.build()
        // The dialog is anchored to this view, and the lambda passed here hides this view.
        dialog.show(this) { hide() }
    }

    /**
     * Builds sample answers for a value type. BOOLEAN gives two options and COLLECTION gives four
     * of growing length. Any other type gives an empty list. Every option has an empty value
     * string.
     */
    private fun buildOptions(key: ValueType): ArrayList<BotOption> {
        return when (key) {
            ValueType.BOOLEAN -> arrayListOf(
                BotOption("", "Yes"),
                BotOption("", "No"),
            )
            ValueType.COLLECTION -> arrayListOf(
                BotOption("", "Lorem ipsum"),
                BotOption("", "Lorem ipsum dolor "),
                BotOption("", "Lorem ipsum dolor sit amet"),
                BotOption("", "Lorem ipsum dolor sit amet, consectetur"),
            )
            else -> arrayListOf()
        }
    }

    override fun onAnswerSelected(item: BotOption) {
        // These four labels match the menu entries. They are forwarded with the option's value
        // under "type", not with its text.
        if (item.text == "rating show" || item.text == "rating hide"
            || item.text == "online" || item.text == "offline"
        ) {
            listener?.onDebugAction(bundleOf("type" to item.value))
        } else {
            // Any other text is parsed as a ValueType. If parsing yields null, "value" is null and
            // "data" is an empty list.
            val value = ValueType.parse(item.text)

            val data = value?.let { buildOptions(it) } ?: arrayListOf()

            listener?.onDebugAction(
                bundleOf(
                    "value" to value,
                    "data" to data
                )
            )
        }
        // Runs after either branch, so every answer hides the view.
        hide()
    }

    /**
     * Receives either a {"type"} bundle or a {"value", "data"} bundle, depending on the path that
     * produced it.
     */
    interface DebugListener {
        fun onDebugAction(bundle: Bundle)
    }
}
