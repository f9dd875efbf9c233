/*
 * Base for themed SDK activities: applyTheme colours the status bar, sets up the toolbar with a
 * Home button that calls onHomeClicked, and picks the back icon and its tint from the theme.
 * Closing slides the screen out to the right, while onCreate and onDestroy send screen-opened and
 * screen-closed events for the file-picker screen.
 */
package com.synevik.library

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageButton
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.toolbar.HCToolbarView

internal abstract class ThemedHcActivity : HcBaseActivity() {

    abstract fun onHomeClicked()

    open fun applyTheme(theme: HCTheme) {
        theme.toolbarArea.run {
            // Dark status-bar icons are requested when the toolbar asks for a light bar and no
            // custom main colour is set, or when the main colour itself is light.
            if ((isStatusBarLight && !theme.usesCustomMainColor())
                || HcColorUtils.isLightColor(this@ThemedHcActivity.getColorCompat(theme.mainColor))) {
                    this@ThemedHcActivity.setLightStatusBar()
                }
            statusBarColor?.let {
                this@ThemedHcActivity.setStatusBarColor(this@ThemedHcActivity.getColorCompat(it))
            }
        }
        findViewById<HCToolbarView?>(R.id.toolbar_view)?.run {
            applyTheme(theme)
            setHomeButtonVisible(true)
            setCloseButtonVisible(false)
            setHomeButtonListener {  onHomeClicked() }
        }
        // Unlike the toolbar lookup, this has no null check, so the layout must contain
        // action_back.
        findViewById<AppCompatImageButton>(R.id.action_back).apply {
            setImageResource(theme.toolbarArea.backButtonDrawableRes)
            // Tinted only for a custom main colour with automatic icon painting, using a colour
            // readable on that main colour.
            if (theme.usesCustomMainColor() && theme.shouldPaintIconsAutomatically) {
                this.setTintColor(
                    HcColorUtils.getReadableTextColor(this@ThemedHcActivity.getColorCompat(theme.mainColor))
                )
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_exit_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.sendEvent(this, SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.FILE_PICKER)
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics.sendEvent(this, SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.FILE_PICKER)
    }
}
