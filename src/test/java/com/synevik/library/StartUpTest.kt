package com.synevik.library

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.synevik.library.core.SyneVik
import com.synevik.library.core.SyneVikInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named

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
        // Creates each provider in the manifest, as the session tests also do.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    @Test
    fun appStartRunsTheProviderAndBuildsTheGraph() {
        startApp()
        // The host comes from the manifest's meta data.
        assertEquals("test", AppConfig.domain)
        val koin = SyneVik.koinApp.koin
        assertNotNull(koin.get<Repository>())
        assertNotNull(koin.get<ChatController>())
        // The clients share one HTTP cache, as only one may own its folder.
        assertSame(koin.get<OkHttpClient>(named("device")).cache, koin.get<OkHttpClient>(named("auth")).cache)
    }

    @Test
    fun anAppWithoutMetaDataStartsOnTheDefaultHost() {
        val app = RuntimeEnvironment.getApplication()
        // The app's meta data is removed before start, so the provider has no host setting to
        // read.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        startApp()
        // With no meta data, the provider falls back to the default host.
        assertEquals("com", AppConfig.domain)
    }
}
