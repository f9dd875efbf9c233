/*
 * A bottom sheet built once from its Builder: the init block reads the model, colours, fonts and
 * listener and lays out the whole view. Changes to the Builder after build() are not seen. A title
 * row and a hint row come first, then a list of entries through OptionsAdapter. A tap calls both
 * listener methods and then dismisses the sheet. DialogLauncher fills the colours from the theme's
 * message-menu settings.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A bottom sheet that lists menu entries (message, article or debug actions, departments) under
 * an optional title and hint; picking one tells the listener and closes the sheet.
 */
internal class PickerDialog private constructor(context: Context, private val builder: Builder) :
    ExpandedBottomSheetDialog(context, 0) {

    /** Told which entry was picked: the entry itself, and its id with its action. */
    interface PickerItemListener {
        /**
         * Both methods have empty bodies, so a listener overrides only the one it needs.
         */
        fun onItemSelected(item: MenuEntry) {}
        fun onItemSelected(itemId: Int, action: MenuEntry.Action) {}
    }

    class PickerModel(val title: String?, val hint: String?, val entries: List<MenuEntry>) {
        class Builder {
            private var title: String? = null
            private var hint: String? = null
            private var entries: List<MenuEntry> = emptyList()

            fun setTitle(title: String?) = apply { this.title = title }
            fun setHint(hint: String?) = apply { this.hint = hint }
            fun setItems(items: List<MenuEntry>) = apply { entries = items }
            fun setEntries(items: List<MenuEntry>) = setItems(items)
            fun build() = PickerModel(title, hint, entries)
        }

        companion object {
            fun build(block: Builder.() -> Unit): PickerModel = Builder().apply(block).build()
        }
    }

    class Builder(private val context: Context) {
        /**
         * By default the model has no title, no hint and no entries, which gives an empty sheet.
         */
        internal var model: PickerModel = PickerModel(null, null, emptyList())
        // Colour resources, as the options adapter reads them.
        internal var textColor: Int = android.R.color.black
        /**
         * Each default is a platform colour resource, read later through getColorCompat.
         */
        internal var summaryColor: Int = android.R.color.darker_gray
        internal var iconColor: Int = android.R.color.black
        internal var backgroundColor: Int = android.R.color.white
        internal var regularFont: Typeface? = null
        internal var mediumFont: Typeface? = null
        internal var summaryFont: Typeface? = null
        internal var listener: PickerItemListener? = null

        fun setModel(model: PickerModel) = apply { this.model = model }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setSummaryColor(color: Int) = apply { summaryColor = color }
        fun setIconColor(color: Int) = apply { iconColor = color }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setRegularFont(font: Typeface?) = apply { regularFont = font }
        fun setMediumFont(font: Typeface?) = apply { mediumFont = font }
        fun setSummaryFont(font: Typeface?) = apply { summaryFont = font }
        fun setItemListener(listener: PickerItemListener?) = apply { this.listener = listener }
        /**
         * The dialog receives this Builder and reads it only during its init.
         */
        fun build() = PickerDialog(context, this)
    }

    init {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(context.getColorCompat(builder.backgroundColor))
        }
        // A title or hint that is null is filtered out, so a model with neither shows only the
        // list.
        listOfNotNull(builder.model.title to builder.mediumFont, builder.model.hint to builder.summaryFont)
            .filter { it.first != null }
            .forEach { (text, font) ->
                content.addView(TextView(context).apply {
                    this.text = text
                    typeface = font
                    // The colour is chosen by comparing fonts. When mediumFont and summaryFont are
                    // equal, as when both are null by default, the hint also gets textColor.
                    setTextColor(context.getColorCompat(if (font == builder.mediumFont) builder.textColor else builder.summaryColor))
                    // 16 dp on the top and sides, and half of that, 8 dp, below the text.
                    val padding = context.dpToPx(16)
                    setPadding(padding, padding, padding, padding / 2)
                })
            }
        val adapter = OptionsAdapter(builder.iconColor, builder.textColor, builder.regularFont, object : OptionsAdapter.OnItemClickListener {
            override fun onItemClick(item: MenuEntry) {
                builder.listener?.onItemSelected(item)
                // Both methods run for every tap, the entry first and then its id and action,
                // before the sheet closes.
                builder.listener?.onItemSelected(item.itemId, item.action)
                dismiss()
            }
        })
        adapter.setItems(builder.model.entries)
        content.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        })
        // The content is set once, here; the sheet has no other way to change it.
        setContentView(content)
    }

    /** Shows the sheet and runs [onHidden] when it closes. */
    fun show(anchor: View?, onHidden: () -> Unit) {
        // onHidden runs on every dismissal, including the one that follows a tap.
        setOnDismissListener { onHidden() }
        show()
    }
}

/** Opens pickers in the colours of the SDK's theme. */
internal object DialogLauncher {

    /**
     * With a null context nothing is shown and the listener is never called.
     */
    fun show(context: Context?, model: PickerDialog.PickerModel, theme: com.synevik.library.core.options.design.HCTheme,
             listener: PickerDialog.PickerItemListener) {
        context ?: return
        PickerDialog.Builder(context)
            .setModel(model)
            .setTextColor(theme.messageArea.messageMenuTextColor)
            .setSummaryColor(theme.messageArea.messageMenuSummaryTextColor)
            .setIconColor(theme.messageArea.messageMenuIconColor)
            .setBackgroundColor(theme.messageArea.messageMenuBackgroundColor)
            .setItemListener(listener)
            .build()
            .show()
    }

    /**
     * Does the same as show; it only passes its arguments on.
     */
    fun showPicker(context: Context?, model: PickerDialog.PickerModel, theme: com.synevik.library.core.options.design.HCTheme,
                   listener: PickerDialog.PickerItemListener) = show(context, model, theme, listener)
}
