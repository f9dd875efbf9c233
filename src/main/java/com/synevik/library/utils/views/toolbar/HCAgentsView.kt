/*
 * Shows up to three agent avatars side by side in a toolbar, plus a "+N" chip when there are more
 * agents, and builds a matching names label. setAgents is the entry point: a first list is stored
 * and drawn at once, a changed list replaces the old one and is redrawn (after a fade-out when
 * animation is on), and an unchanged list only replays online statuses. Each avatar is inflated,
 * offset by its index, and revealed, and only then registered with the OnlineViewContainer. A
 * delayed runnable on the main-looper handler later sets each visible avatar's online status.
 * setDesign must be called before any rendering, because hcTheme is lateinit and is read while
 * binding avatars.
 */
package com.synevik.library.utils.views.toolbar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView
import com.synevik.library.isAllAgentsOnline
import com.synevik.library.DimensionUtils
import com.synevik.library.getColorCompat
import com.synevik.library.loadImage
import com.synevik.library.dpToPx
import com.synevik.library.HcUserModel
import com.synevik.library.OnlineViewContainer
import com.synevik.library.R
import com.synevik.library.initials
import com.synevik.library.core.options.design.HCTheme

/**
 * View with agent avatars at toolbar
 * Maximum agents - 3
 */

internal class HCAgentsView : FrameLayout {

  companion object {
    /**
     * Timing unit in ms: an avatar at index i fades in for one unit after (i+1) units, and
     * scheduleOnlineAnimation multiplies the unit by 3.
     */
    private const val ANIMATOR_AVATAR_DURATION = 150
  }

  private lateinit var hcTheme: HCTheme
  private var onAvatarClickListener: Function1<Int, Unit>? = null
  private val agents = mutableListOf<HcUserModel>()
  /**
   * Number of avatars drawn, min(agents.size, 3); both renderAgents and getAgentsNames write it.
   */
  private var visibleCount: Int = 0
  /**
   * Highest index already revealed; revealAvatarOnce skips any index at or below it, so setAgents
   * resets it to -1 before a redraw.
   */
  private var lastRevealedIndex: Int = -1

  private var animationEnabled = false

  /**
   * Posts the delayed online-status runnable on the UI thread; onDetachedFromWindow removes it.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * One shared instance, so removeCallbacks matches exactly what scheduleOnlineAnimation posted.
   */
  private val onlinerAnimationRunnable: Runnable = getOnlinerAnimationRunnable()
  private var avatarController = OnlineViewContainer(this)

  constructor(context: Context) : super(context) {
    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    // Forced LTR so the left margins set in createAgentView stack avatars left to right in every
    // locale.
    layoutDirection = View.LAYOUT_DIRECTION_LTR
    context.resources.getBoolean(R.bool.hc_ltr)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    layoutDirection = View.LAYOUT_DIRECTION_LTR
    context.resources.getBoolean(R.bool.hc_ltr)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    layoutDirection = View.LAYOUT_DIRECTION_LTR
    context.resources.getBoolean(R.bool.hc_ltr)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    layoutDirection = View.LAYOUT_DIRECTION_LTR
    context.resources.getBoolean(R.bool.hc_ltr)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    handler.removeCallbacks(onlinerAnimationRunnable)
  }

  /**
   * state must be the Bundle built by onSaveInstanceState; only the agent list is restored here
   * and no views are rebuilt.
   */
  override fun onRestoreInstanceState(state: Parcelable) {
    val bundle = state as Bundle
    val restoredAgents = bundle.getSerializable("agents") as? ArrayList<HcUserModel>

    restoredAgents?.let {
      agents.clear()
      agents.addAll(it)
    }

    super.onRestoreInstanceState(bundle.getParcelable("super_state"))
  }

  override fun onSaveInstanceState(): Parcelable {
    val superState = super.onSaveInstanceState()
    val bundle = Bundle()
    // Copied into an ArrayList so the value passed to putSerializable is Serializable.
    bundle.putSerializable("agents", ArrayList(agents))
    bundle.putParcelable("super_state", superState)
    return bundle
  }

  fun setAnimationEnabled(enabled: Boolean) {
    animationEnabled = enabled
  }

  fun setDesign(design: HCTheme) {
    hcTheme = design
  }

  fun setOnAvatarClickListener(listener: Function1<Int, Unit>?) {
    onAvatarClickListener = listener
  }

  fun setTeamOnline(isOnline: Boolean) {
    avatarController.setOnlineVisible(isOnline)
  }

  /**
   * A null or empty list is ignored, so the current avatars stay. Example: current [A, B], new [B,
   * A] gives the same size and containsAll, so only statuses replay; new [A, B, C] is redrawn.
   */
  fun setAgents(newAgents: List<HcUserModel>?) {
    if (!newAgents.isNullOrEmpty()) {
      // Reset so the coming render reveals from index 0 again.
      lastRevealedIndex = -1
      if (agents.isNotEmpty()) {
        // If the new list holds just the current agents, the avatars are kept and only the online
        // statuses are replayed. Reordering them does not redraw them; adding agents does.
        if (newAgents.size != agents.size || !newAgents.containsAll(agents)) {
          setItems(newAgents)
          if (animationEnabled) {
            // Fades the whole view to alpha 0 over 500 ms; resetAvatars then restores alpha and
            // redraws.
            fadeOutAndReset()
          } else {
            resetAvatars()
          }
        } else {
          scheduleOnlineAnimation()
        }
      } else {
        // First list: no fade-out, the avatars are drawn straight away.
        setItems(newAgents)
        renderAgents()
      }
    }
  }

  fun setAvatarStatus(avatarColor: Int, placeholderColor: Int) {
    avatarController.setColors(avatarColor, placeholderColor)
  }

  /**
   * Builds up to three names joined by ", " with a trailing space, plus hc_more_agents filled with
   * the hidden count. When hc_ltr is false that text goes before the names, otherwise after.
   * Example: five LTR agents A to E give "A, B, C " followed by the text for 2. Agents without a
   * name are skipped. Sets visibleCount as a side effect.
   */
  fun getAgentsNames(): String {
    visibleCount = if (agents.size <= 3) agents.size else 3
    val stringfiedNames = StringBuilder()
    val isLtr = context.resources.getBoolean(R.bool.hc_ltr)
    if (visibleCount < agents.size && !isLtr) {
      stringfiedNames.append(
        context.getString(R.string.hc_more_agents, (agents.size - visibleCount)),
      )
      stringfiedNames.append(" ")
    }
    for (i in 0 until visibleCount) {
      agents[i].name?.let { name ->
        stringfiedNames.append(name)
        if (i < visibleCount - 1) {
          stringfiedNames.append(", ")
        } else {
          stringfiedNames.append(" ")
        }
      }
    }
    if (visibleCount < agents.size && isLtr) {
      stringfiedNames.append(
        context.getString(R.string.hc_more_agents, (agents.size - visibleCount)),
      )
    }
    return stringfiedNames.toString()
  }

  fun updateAgentOnline(isOnline: Boolean, agentId: Int) {
    // An unknown id gives -1, which is passed to the controller unchanged.
    val index = agents.indexOfFirst { it.id == agentId }
    avatarController.setStatus(isOnline, index)
  }

  /**
   * Null or empty data leaves the views and list untouched; otherwise all child views are removed
   * and the list is replaced.
   */
  private fun setItems(data: List<HcUserModel>?) {
    if (data.isNullOrEmpty()) {
      return
    }
    removeAllViews()
    agents.clear()
    agents.addAll(data)
  }

  private fun renderAgents() {
    visibleCount = if (agents.size <= 3) agents.size else 3
    avatarController.clearViews()
    for (i in 0 until visibleCount) {
      addAgentView(agents[i], i)
    }
    if (visibleCount < agents.size) {
      // The chip stands for every agent beyond the first three.
      addMoreChip(visibleCount, getDefaultAvatarColor())
    }
    scheduleOnlineAnimation()
  }

  /**
   * The delay falls after the last fade-in. Example: five agents draw 3 avatars plus the chip, so
   * (3+2)*150*3 = 2250 ms, while the chip's fade ends at 750 ms. Two agents give (2+1)*150*3 =
   * 1350 ms.
   */
  private fun scheduleOnlineAnimation() {
    val delay = (if (visibleCount < agents.size) {
      visibleCount + 2
    } else {
      visibleCount + 1
    }) * ANIMATOR_AVATAR_DURATION.toLong() * 3
    handler.postDelayed(onlinerAnimationRunnable, delay)
  }

  private fun getDefaultAvatarColor(): Int {
    return hcTheme.toolbarArea.avatarTheme?.avatarPlaceholderBackgroundColor ?: Color.WHITE
  }

  private fun resetAvatars() {
    removeAllViews()
    // Restores the alpha that fadeOutAndReset left at 0.
    alpha = 1f
    // Cleared before renderAgents(), which registers the new online views that the scheduled
    // online animation then sets by index.
    avatarController.clearViews()
    renderAgents()
  }

  private fun animateOnlineStatus() {
    for (i in 0 until visibleCount) {
      try {
        // Online if the agent's own flag is set or isAllAgentsOnline() is true. The chip is
        // outside 0 until visibleCount, so it gets no status here.
        val isOnline = agents[i].isOnline || isAllAgentsOnline()
        avatarController.setStatus(isOnline, i)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun addMoreChip(index: Int, defaultAvatarColor: Int) {
    val agentMore = HcUserModel().apply {
      avatarColor = defaultAvatarColor
      name = "+${agents.size - 3}"
    }
    // The chip always uses slot 3 for its margin, click index and online view, while its reveal
    // order uses index.
    val chip = createAgentView(agentMore, 3, true)
    revealAvatarOnce(chip, index, { avatarController.addOnlineView(chip, 3) })
    addView(chip)
  }

  private fun addAgentView(agent: HcUserModel, index: Int) {
    val item = createAgentView(agent, index)
    revealAvatarOnce(item, index, { avatarController.addOnlineView(item, index) })
    addView(item)
  }

  private fun createAgentView(agent: HcUserModel, index: Int, isChip: Boolean = false): View {
    // Inflated without a parent, so the layout params are set by hand below.
    val item = inflate(context, R.layout.layout_hc_agents_item, null)
    val avatar = agent.avatar

    bindAvatar(item, avatar, agent.avatarColor, agent.name, isChip)
    item.setOnClickListener { view -> notifyAvatarClick(index, view) }
    val iconSize = DimensionUtils.getDimension(item.context, R.dimen.hc_icon_toolbar_size)
    item.layoutParams = FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_VERTICAL).apply {
      // Shifts each avatar right by index times hc_agents_view_margin; index 2 sits two margins
      // in.
      setMargins(index * DimensionUtils.getDimension(item.context, R.dimen.hc_agents_view_margin), 0, 0, 0)
    }
    return item
  }

  /**
   * The theme's placeholder colour, when set, replaces the agent's own avatarColor. The text
   * colour is the main colour under a custom main colour, unless default avatar colours are used
   * on a non-chip, which gives white; otherwise it is the theme text colour or black. Text and
   * border values are resolved through getColorCompat. A chip shows its "+N" text in a smaller
   * size and with no volumetric effect.
   */
  private fun bindAvatar(view: View, image: String?, avatarColor: Int, name: String?, isChip: Boolean) {
    val avatar = view.findViewById<AvatarView>(R.id.hc_avatar)
    val avatarTheme = hcTheme.toolbarArea.avatarTheme
    val avatarBorderColor: Int = if (hcTheme.usesCustomMainColor()) {
      hcTheme.mainColor
    } else {
      hcTheme.toolbarArea.backgroundColor ?: R.color.hc_color_white
    }
    var colorBackground: Int = avatarColor
    avatarTheme?.avatarPlaceholderBackgroundColor?.let { theme ->
      colorBackground = view.context.getColorCompat(theme)
    }

    val colorText: Int = when {
      hcTheme.usesCustomMainColor() -> {
        if (avatarTheme?.useDefaultAvatarColors != true || isChip) {
          hcTheme.mainColor
        } else {
          R.color.hc_color_white
        }
      }

      avatarTheme != null -> {
        avatarTheme.avatarPlaceholderTextColor ?: android.R.color.black
      }

      else -> android.R.color.black
    }

    val initials: String = when {
      isChip -> name ?: "?"
      else -> initials(name)
    }

    avatar.also {
      it.setTextColor(view.context.getColorCompat(colorText))
      it.setBackgroundPlaceholderColor(colorBackground)
      it.setTextSizePercentage(if (isChip) .75f else .82f)
      it.setPlaceholderText(initials)
      it.setVolumetricType(if (isChip) AvatarDrawable.Volumetric.NONE else AvatarDrawable.Volumetric.PLACEHOLDER)
      it.setTextTypeface(ResourcesCompat.getFont(it.context, R.font.open_sans_semi_bold))
      it.setBorderColor(view.context.getColorCompat(avatarBorderColor))
      it.setBorderWidth(it.context.dpToPx(2))
      it.visibility = View.VISIBLE
    }

    // Loaded only when non-blank; otherwise the placeholder initials stay visible.
    if (!image.isNullOrBlank()) {
      loadImage(avatar, image)
    }
  }

  private fun getOnlinerAnimationRunnable(): Runnable {
    return Runnable { animateOnlineStatus() }
  }

  private fun notifyAvatarClick(index: Int, view: View) {
    onAvatarClickListener?.invoke(index)
  }

  /**
   * Reveals each index at most once per render cycle. With animation off, afterReveal, which
   * registers the online view, runs at once; with it on, it runs when the fade ends or is
   * cancelled.
   */
  private fun revealAvatarOnce(item: View?, index: Int, afterReveal: (() -> Unit)? = null) {
    if (item == null) {
      return
    }
    if (index > lastRevealedIndex) {
      if (animationEnabled) {
        animateAvatarIn(item, index, afterReveal)
      } else {
        afterReveal?.invoke()
      }
      lastRevealedIndex = index
    }
  }

  private fun animateAvatarIn(view: View, index: Int, onComplete: (() -> Unit)? = null) {
    // For index i the fade starts at (i+1)*150 ms and lasts 150 ms, so index 2 shows between 450
    // and 600 ms. Index -1 starts at 150 ms and lasts 300 ms.
    val isChipAnimation = index == -1
    view.alpha = 0f
    ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
      startDelay = if (isChipAnimation) {
        ANIMATOR_AVATAR_DURATION.toLong()
      } else {
        (index + 1) * ANIMATOR_AVATAR_DURATION.toLong()
      }
      duration = ANIMATOR_AVATAR_DURATION.toLong() * if (isChipAnimation) 2 else 1
      addListener(
        object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {}

          override fun onAnimationEnd(animation: Animator) {
            onComplete?.invoke()
          }

          override fun onAnimationCancel(animation: Animator) {
            // A cancelled fade still runs onComplete, so the online view is registered anyway.
            onComplete?.invoke()
          }

          override fun onAnimationRepeat(animation: Animator) {}
        },
      )
      start()
    }
  }

  private fun fadeOutAndReset() {
    val animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
    animator.duration = 500

    animator.addListener(
      object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        // Redraws only when the fade-out ends; a cancel leaves the view faded and not redrawn.
        override fun onAnimationEnd(animation: Animator) {
          resetAvatars()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
      },
    )

    animator.start()
  }
}
