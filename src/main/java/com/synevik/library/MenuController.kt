/*
 * Builds a column or row of tappable answer views from bot options and reports each tap to a
 * single listener. setItems clears the old views and then picks a layout by mode. Colors and item
 * backgrounds are read from the ThemeController given to onThemeChanged at the moment each view is
 * created. The theme should therefore be set before setItems. After the view detaches, the
 * controller is dropped and views built later fall back to the default color.
 */
package com.synevik.library

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt

internal class MenuController : LinearLayout, ThemeController.ThemeChangeListener {

  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

  enum class AnswerDisplayMode {
    OPTION_SELECTION, BOOLEAN
  }

  private var themeController: ThemeController? = null

  private var listener: MenuItemClickListener? = null

  override fun onThemeChanged(themeController: ThemeController) {
    this.themeController = themeController
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    this.themeController = null
  }

  fun setListener(listener: MenuItemClickListener?) {
    this.listener = listener
  }

  /**
   * All existing children are removed first, so repeated calls replace the items instead of
   * appending to them.
   */
  fun setItems(items: List<ChatMessage.BotOption>, answerDisplayMode: AnswerDisplayMode) {
    removeAllViews()
    when (answerDisplayMode) {
      AnswerDisplayMode.OPTION_SELECTION -> layoutVertical(items)
      AnswerDisplayMode.BOOLEAN -> layoutHorizontal(items)
    }
  }

  private fun layoutVertical(items: List<ChatMessage.BotOption>) {
    orientation = VERTICAL
    gravity = Gravity.END

    items.forEach { item ->
      val view = createItemView(item, false, Gravity.END or Gravity.CENTER_VERTICAL)
      view.layoutParams = FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
      )
      addView(view)
    }

    // A transparent 10dp spacer is used as the divider, which gives a gap between stacked items
    // without a visible line.
    dividerDrawable = createDividerDrawable(context.dpToPx(10))
    showDividers = SHOW_DIVIDER_MIDDLE
  }

  private fun layoutHorizontal(items: List<ChatMessage.BotOption>) {
    orientation = HORIZONTAL
    gravity = Gravity.START
    // Only the first two options are shown in this mode, and any further options are silently left
    // out.
    items
        .take(2)
        .forEach { item ->
          val view = createItemView(item, true, Gravity.CENTER)
          view.id = generateViewId()
          // Both views have width MATCH_PARENT and weight 1, so they split the row into equal
          // halves.
          view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f)
          addView(view)
        }
    dividerDrawable = createDividerDrawable(context.dpToPx(15))
    showDividers = SHOW_DIVIDER_MIDDLE
  }

  /**
   * Setting alpha to 0 makes the shape invisible, and its intrinsic size is what LinearLayout uses
   * as the divider gap.
   */
  private fun createDividerDrawable(size: Int): Drawable {
    return ShapeDrawable().apply {
      setBounds(0, 0, size, size)
      intrinsicWidth = size
      intrinsicHeight = size
      alpha = 0
    }
  }

  private fun createTextColorList(@ColorInt color: Int): ColorStateList {
    // ColorStateList uses the first state set that matches, so pressed must come before plain
    // enabled or it would never apply. When pressed, the text uses a color derived from the main
    // color. When enabled and not pressed, it uses the main color itself. When disabled, it uses
    // the main color at half alpha.
    return ColorStateList(
      arrayOf(
        intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf(-android.R.attr.state_enabled)
      ),
      intArrayOf(
        HcColorUtils.getTextColorOf(color),
        color,
        HcColorUtils.withAlphaFactor(color, 0.5f)
      )
    )
  }

  private fun createItemView(
    item: ChatMessage.BotOption,
    singleLine: Boolean,
    titleGravity: Int
  ): View {
    val layoutInflater = LayoutInflater.from(context)
    val view = layoutInflater.inflate(
      R.layout.layout_hc_answer_item, this, false
    )

    // The getter asks the theme for a new drawable on every call, so items do not share state.
    // Without a theme the background is null.
    view.background = backgroundItem

    val title = view.findViewById<TextView>(R.id.hc_title)

    title.setTextColor(textColor)
    title.text = item.text
    title.gravity = titleGravity
    if (singleLine) {
      title.maxLines = 1
      title.ellipsize = TextUtils.TruncateAt.END
    }

    view.setOnClickListener { onItemClicked(item, view) }

    return view
  }

  private fun onItemClicked(item: ChatMessage.BotOption, itemView: View) {
    listener?.onAnswerSelected(item)
  }

  @get:ColorInt
  private val mainColor: Int
    get() {
      // Falls back to the library's main color resource when no theme has been received or after
      // detach.
      return themeController?.getMainColor()
        ?: context.getColorCompat(R.color.hc_main_color)
    }

  private val backgroundItem: Drawable?
    get() {
      return themeController?.createStateDrawable()
    }

  private val textColor: ColorStateList
    get() {
      return createTextColorList(mainColor)
    }

  interface MenuItemClickListener {
    fun onAnswerSelected(item: ChatMessage.BotOption)
  }
}
