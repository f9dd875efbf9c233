/*
 * Checks how a theme built through the builders reaches the options a host app passes in, first
 * with a custom main colour and then with the defaults. The first test also sends the options
 * through Gson and back, as the options store does, to show that the colour is still there after
 * storage.
 */
package com.synevik.library

import android.graphics.Color
import com.google.gson.Gson
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCTheme
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Theme and options a host app sets (J14), as the screens and the options store read them. */
@RunWith(RobolectricTestRunner::class)
class ThemeOptionsTest {

    @Test
    fun mainColorReachesEveryAreaAndSurvivesStorage() {
        val theme = HCTheme.Builder(HCTheme.Type.DEFAULT).setMainColor(R.color.hc_main_dark).build()
        val options = HCOptions.Builder().setTheme(theme).build()

        assertTrue(options.theme.usesCustomMainColor())
        assertTrue(options.theme.chatArea.usesCustomMainColor)
        assertEquals(R.color.hc_main_dark, options.theme.toolbarArea.customMainColor)
        // The card theme takes a context and gives a colour value, not the resource id the areas
        // keep, so the expected value is that resource's colour.
        val cards = options.theme.createCardTitleDescriptionTheme(RuntimeEnvironment.getApplication())
        assertEquals(Color.parseColor("#1A4B9B"), cards.titleAccentColor)

        // The options store keeps them as JSON and calls invalidate after reading them back.
        val restored = Gson().fromJson(Gson().toJson(options), HCOptions::class.java)
        // The checks after this call look at areas (message area, pre-chat theme) not checked
        // before storage.
        restored.theme.invalidate()
        assertTrue(restored.theme.messageArea.usesCustomMainColor)
        assertEquals(R.color.hc_main_dark, restored.theme.preChatTheme.customMainColor)
    }

    @Test
    fun defaultsKeepTheAreasOwnColours() {
        val options = HCOptions.createDefault()

        assertFalse(options.theme.usesCustomMainColor())
        assertFalse(options.theme.chatArea.usesCustomMainColor)
        assertNull(options.theme.systemAlerts.customMainColor)
        // assertArrayEquals compares the arrays' entries in order, so a separate array with the
        // same entries passes.
        assertArrayEquals(FileMimeTypes.defaults(), options.fileMimeTypes)
        assertTrue(options.preChatData.isEmpty())
    }
}
