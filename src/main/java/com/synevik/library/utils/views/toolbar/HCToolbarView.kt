/*
 * A LinearLayout toolbar that shows either an agents row (avatars plus an info line) or a plain
 * title. setAgents shows the avatars and caches their joined names in agentsText. setTypingStatus
 * then overwrites the info line, or falls back to that cached text when given null. applyTheme
 * reads the theme's toolbar area to tint icons, pick text colors, set the status bar and paint the
 * unread badge and background. If that area is hidden, applyTheme hides the view and stops early.
 * The button methods forward visibility, enablement and click listeners to the bound child views.
 */
package com.synevik.library.utils.views.toolbar

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.synevik.library.HcColorUtils
import com.synevik.library.HcUserModel
import com.synevik.library.R
import com.synevik.library.ToolbarBinding
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.dpToPx
import com.synevik.library.resolveColor
import com.synevik.library.setLightStatusBar
import com.synevik.library.setStatusBarColor
import com.synevik.library.setTintColor
import top.defaults.drawabletoolbox.DrawableBuilder

internal class HCToolbarView : LinearLayout {

    /**
     * Inflated with attachToRoot true, so the toolbar layout becomes this LinearLayout's children.
     * Declared before init, so it already exists when init touches actionMore.
     */
    private val binding = ToolbarBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Last agents-names text, kept so a null typing status can restore it. Until setAgents runs it
     * is null, so setTypingStatus(null) clears the info line.
     */
    private var agentsText: CharSequence? = null

    private val updateTextTask = Runnable {
        binding.infoText.text = SpannableString(context.getString(R.string.hc_messages_updating))
    }

    private var unreadCount = 0

    /**
     * The more button starts dimmed and disabled until a caller enables it.
     */
    init {
        setMoreButtonEnabled(false)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    fun setAgents(agents: MutableList<HcUserModel>?) {
        binding.agentsContainer.visibility = View.VISIBLE
        binding.infoText.visibility = View.VISIBLE
        binding.toolbarTitle.visibility = View.GONE

        // Null agents leaves the avatar list as it was, but the names are still re-read below.
        agents?.let { binding.agents.setAgents(it) }

        refreshAgentsText()
    }

    fun updateAvatarOnline(isOnline: Boolean, index: Int) {
        binding.agents.updateAgentOnline(isOnline, index)
    }

    fun setTeamOnline(isOnline: Boolean) {
        binding.agents.setTeamOnline(isOnline)
    }

    /**
     * Null means typing stopped, so the cached agents names come back.
     */
    fun setTypingStatus(text: SpannableString?) {
        binding.infoText.text = text ?: agentsText
    }

    fun setTitle(title: String) {
        binding.agentsContainer.visibility = View.GONE
        binding.infoText.visibility = View.GONE
        binding.toolbarTitle.apply {
            visibility = View.VISIBLE
            text = title
        }
    }

    fun setNumber(number: Int) {
        unreadCount = number
        // Zero or negative counts hide the badge with INVISIBLE, which keeps its space in the
        // layout; the text is still updated.
        binding.unread.visibility = if (unreadCount > 0) View.VISIBLE else View.INVISIBLE
        binding.unread.text = number.toString()
    }

    fun setOnAvatarClickListener(listener: ((Int) -> Unit)?) {
        binding.agents.setOnAvatarClickListener(listener)
    }

    fun setCloseButtonVisible(visible: Boolean) {
        binding.actionClose.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setHomeButtonVisible(visible: Boolean) {
        binding.actionBackContainer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setHomeButtonListener(listener: () -> Unit) {
        binding.actionBack.setOnClickListener { listener() }
    }

    fun setMoreButtonListener(listener: () -> Unit) {
        binding.actionMore.setOnClickListener { listener() }
    }

    fun setCloseButtonListener(listener: () -> Unit) {
        binding.actionClose.setOnClickListener { listener() }
    }

    fun setMoreButtonVisible(visible: Boolean) {
        binding.actionMore.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setMoreButtonEnabled(enabled: Boolean) {
        binding.actionMore.isEnabled = enabled
        // A disabled button stays in place but is drawn at 30% opacity.
        binding.actionMore.alpha = if (enabled) 1f else 0.3f
    }

    fun applyTheme(theme: HCTheme) = with(theme.toolbarArea) {
        binding.agents.setDesign(theme)

        // Priority: custom theme main color, then the toolbar background color, else the white
        // color resource. The value is passed unresolved, like the color resource beside it.
        val mainColor = when {
            theme.usesCustomMainColor() -> theme.mainColor
            this.backgroundColor != null -> this.backgroundColor!!
            else -> R.color.hc_color_white
        }
        binding.agents.setAvatarStatus(mainColor, R.color.hc_color_online_bg)

        // A hidden toolbar area sets the view GONE and return@with leaves applyTheme, skipping all
        // theming below; the avatar design and status above are already applied.
        isVisible.let {
            visibility = if (it) View.VISIBLE else View.GONE
            if (!it) return@with
        }

        // A custom main color forces automatic icon painting whatever the theme flag says.
        val shouldPaintIconsAutomatically = theme.usesCustomMainColor() ||
                theme.shouldPaintIconsAutomatically

        binding.actionBack.setImageResource(backButtonDrawableRes)
        binding.actionClose.setImageResource(closeButtonDrawableRes)

        val colorPrimary = resolveColor(theme.mainColor)

        if (shouldPaintIconsAutomatically) {
            val colorPrimaryText = HcColorUtils.getReadableTextColor(colorPrimary)
            binding.actionBack.setTintColor(colorPrimaryText)
            binding.actionClose.setTintColor(colorPrimaryText)
            binding.actionMore.setTintColor(colorPrimaryText)
        }

        // Auto painting derives the text color from the primary color; otherwise the configured
        // agents text color is used for both the info line and the title.
        val agentsTextColor = when {
            shouldPaintIconsAutomatically -> HcColorUtils.getTextColorOf(colorPrimary)
            else -> resolveColor(this.agentsTextColor)
        }

        binding.infoText.setTextColor(agentsTextColor)

        binding.toolbarTitle.setTextColor(agentsTextColor)

        // Light status bar when the theme requests it and no custom main color overrides it, or
        // whenever the main color is light; nothing here ever switches it back.
        if ((isStatusBarLight && !theme.usesCustomMainColor()) || HcColorUtils.isLightColor(resolveColor(theme.mainColor))) {
            context?.setLightStatusBar()
        }

        this.statusBarColor?.let {
            val statusBarColorVal = resolveColor(it)
            context?.setStatusBarColor(statusBarColorVal)
        }

        // The badge is a white pill; the 60dp corner radius rounds its ends fully.
        binding.unread.background = DrawableBuilder()
            .rectangle()
            .cornerRadius(context.dpToPx(60))
            .solidColor(Color.WHITE)
            .build()

        // The background color also becomes the badge's text color, so the count reads in the
        // toolbar color on white.
        this.backgroundColor?.let {
            resolveColor(it).also {
                setBackgroundColor(it)
                binding.unread.setTextColor(it)
            }
        }

        this.outlineColor?.let {
            binding.toolbarOutline.setBackgroundColor(resolveColor(it))
        }
    }

    private fun refreshAgentsText() {
        val text = binding.agents.getAgentsNames()
        binding.infoText.text = text
        // Stored alongside the display so setTypingStatus(null) can restore the same text.
        agentsText = text
    }
}
