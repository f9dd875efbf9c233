/*
 * Full-size frame that centers a half-transparent 90×16 dp logo and picks the dark or light logo
 * image from the theme. No image is shown until setTheme is called. The logo is dark only when the
 * message area background is a light color and branding is not set to LIGHT.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.synevik.library.R
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.HcColorUtils
import com.synevik.library.dpToPx
import com.synevik.library.getColorCompat

internal class HCBrandingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val logo = AppCompatImageView(context).apply {
        layoutParams = LayoutParams(
            context.dpToPx(90),
            context.dpToPx(16)
        ).apply {
            gravity = Gravity.CENTER
        }

        alpha = 0.5f
    }

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ).apply {
            // Left-to-right layout direction is fixed on these params.
            layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        addView(logo)
    }

    fun setTheme(theme: HCTheme) {
        // Example: a white background with branding other than LIGHT gives the dark logo, while
        // any dark background gives the light logo.
        val dark = HcColorUtils.isLightColor(context.getColorCompat(theme.messageArea.backgroundColor)) &&
                theme.chatArea.branding != HCChatAreaTheme.Branding.LIGHT

        if (dark) {
            logo.setImageResource(R.drawable.hc_branding_dark)
        } else {
            logo.setImageResource(R.drawable.hc_branding_light)
        }
    }
}
