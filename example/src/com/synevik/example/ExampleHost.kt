package com.synevik.example

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.synevik.library.core.SyneVik
import com.synevik.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The example host app, run under Robolectric: an app of its own (com.synevik.example) whose
 * manifest holds the SDK's provider, services and activities as its build would merge them. Its
 * start runs the SDK's provider; the stand-in server stands where the SDK's servers would be, and
 * the app prints what the SDK reports.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    @Suppress("UNCHECKED_CAST")
    fun start() {
        val server = StandInServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // Android creates the providers of the app's manifest as the app starts.
            val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            providers.forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
            println("Example host ${app.packageName} started; providers: ${providers.joinToString { it.authority }}")
            println("SDK state after start-up: ${SyneVik.getState()}")
        } finally {
            server.shutdown()
        }
    }
}
