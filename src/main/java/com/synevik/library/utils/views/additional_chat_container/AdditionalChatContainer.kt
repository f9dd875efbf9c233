/*
 * Expandable panel that shows either a star-style rating view or an offline notice, replacing its
 * content with an animation. setState drives it: HIDDEN only collapses, while RATING and OFFLINE
 * collapse first and then rebuild the single child and expand again through refreshLayout. The
 * theme is only cached by onThemeChanged and is read while content is built, so it must arrive
 * before setState for the new content to be coloured. A rating choice resets the state to NONE and
 * passes the value to listener.
 */
package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.synevik.library.HcColorUtils
import com.synevik.library.dpToPx
import com.synevik.library.R
import com.synevik.library.RatingView
import com.synevik.library.ThemeController
import com.synevik.library.utils.views.expandablelayout.HcExpandableLayout
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class AdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : HcExpandableLayout(context, attributeSet), ThemeController.ThemeChangeListener {

    interface ActionListener {
        fun onSelected(value: Int)
    }

    enum class State {
        NONE,
        HIDDEN,
        RATING,
        OFFLINE
    }

    init {
        // Fixed 100dp height, plus a negative top margin equal to the 15dp shadow, so the panel
        // overlaps the view above it by the shadow's depth.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, context.dpToPx(100))
        val shadowSize = context.dpToPx(15)
        (layoutParams as LayoutParams).setMargins(0, -shadowSize, 0, 0)
    }

    private var themeController: ThemeController? = null
    var listener: ActionListener? = null

    /**
     * Assigned in setState before the animation runs, so a repeated request for the same state is
     * ignored even while the collapse is still running.
     */
    var currentState: State = State.NONE
        private set

    private fun showOfflineView() {
        removeAllViews()
        val offlineView =
            LayoutInflater
                .from(context)
                .inflate(R.layout.layout_hc_offline_view, this, false)

        val margin = context.dpToPx(15)
        offlineView.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .apply { setMargins(margin, margin, margin, margin) }

        themeController?.let {
            val backgroundColor = it.getColor("chatArea.additionalMessagesBackgroundColor")
            offlineView.apply {
                // The inflated layout's root must be an HcOptRoundCardView, or this cast throws.
                this as HcOptRoundCardView
                radius = context.dpToPx(7).toFloat()
                applyRoundCorners()
                setCardBackgroundColor(backgroundColor)
                // Both the text and the icon ids must exist in the offline layout, or the non-null
                // assertions throw.
                findViewById<TextView>(R.id.synevikChatOfflineMessageText)!!
                    .setTextColor(HcColorUtils.getTextColorOf(backgroundColor))
                findViewById<AppCompatImageView>(R.id.synevikChatOfflineIcon)!!
                    .setColorFilter(
                        HcColorUtils.getReadableTextColor(backgroundColor),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        }

        addView(offlineView)
        refreshLayout()
    }

    private fun showRatingView() {
        removeAllViews()
        val ratingView = RatingView(context).apply {
            layoutParams =
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
            // Picking a rating sets the state back to NONE without collapsing the panel, so a
            // later RATING request passes the change check in setState and rebuilds the view.
            action = { value ->
                currentState = State.NONE
                listener?.onSelected(value)
            }

            if (themeController != null) {
                onThemeChanged(themeController!!)
            }
        }

        addView(ratingView)
        refreshLayout()
    }

    /**
     * Only RATING and OFFLINE build content; NONE and HIDDEN leave the children unchanged.
     */
    private fun setStateNoAnim(state: State) {
        when (state) {
            State.RATING -> showRatingView()
            State.OFFLINE -> showOfflineView()
            else -> Unit
        }
    }

    fun refreshLayout() {
        expand()
    }

    fun setState(state: State) {
        // NONE is never accepted as a target, and a request equal to the current state does
        // nothing; for example, two RATING calls in a row rebuild the view only once.
        if (currentState != state && state != State.NONE) {
            currentState = state

            if (state == State.HIDDEN) {
                hideLayout()
            } else {
                // content is swapped once the layout has collapsed
                collapse { setStateNoAnim(state) }
            }
        }
    }

    fun hideLayout() {
        collapse()
    }

    /**
     * Stores the controller only; content that is already shown keeps its old colours until it is
     * rebuilt.
     */
    override fun onThemeChanged(themeController: ThemeController) {
        this.themeController = themeController
    }

}
