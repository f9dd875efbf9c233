package com.synevik.library

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.synevik.library.core.SyneVik
import com.synevik.library.core.SyneVikInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * J1: the host app's start runs the SDK's provider, which takes the host setting from the
 * manifest and builds the SDK's own Koin graph.
 */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    /** Android creates the providers of the app's manifest as the app starts; so does this. */
    @Suppress("UNCHECKED_CAST")
    private fun startApp() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    @Test
    fun appStartRunsTheProviderAndBuildsTheGraph() {
        startApp()
        assertEquals("test", AppConfig.domain)
        val koin = SyneVik.koinApp.koin
        assertNotNull(koin.get<ApiConfig>())
        assertNotNull(koin.get<ChatController>())
    }
}
