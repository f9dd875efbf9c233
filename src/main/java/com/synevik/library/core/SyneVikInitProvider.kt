/*
 * Bootstraps the SDK at process start, when the system creates this content provider. Its onCreate
 * resolves the API host into AppConfig and then starts the SyneVik service with the application
 * context. The provider exists for that startup hook and serves no data.
 */
package com.synevik.library.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import com.synevik.library.AppConfig
import com.synevik.library.Logger
import java.util.Objects

internal class SyneVikInitProvider : ContentProvider() {
    companion object {
        fun initialize(context: Context) {
            // configureHost runs first, so the AppConfig domains are already set when initService
            // runs.
            configureHost(context)
            SyneVik.initService(context.applicationContext)
            Logger.i(HELP_CRUNCH_LOG, "SyneVik initialization successful")
        }

        /**
         * For example, with no meta-data and nothing saved, domain is "com" and crunchDomain is
         * "help". A meta-data host of "example" sets both domain and crunchDomain to "example".
         */
        private fun configureHost(context: Context) {
            val metaDataHost = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.getString("com.synevik.sdk.HOST")
            // A host from manifest meta-data wins. A blank or missing one falls back to the saved
            // preference, then to "com".
            val host = if (metaDataHost.isNullOrBlank()) {
                val savedHost = context
                    .getSharedPreferences("hc.sdk.sp", Context.MODE_PRIVATE)
                    .getString("com.synevik.sdk.HOST", "com")
                // getString is nullable in Kotlin even with a default, so "com" is applied again
                // here.
                savedHost ?: "com"
            } else metaDataHost

            AppConfig.domain = host
            AppConfig.crunchDomain = host.takeIf { it != "com" } ?: "help"
        }
    }

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        // A null info throws a NullPointerException with this message before the authority is
        // checked.
        Objects.requireNonNull(info, "SyneVikInitProvider ProviderInfo cannot be null.")
        if ("com.synevik.library.helpcrunchinitprovider" == info?.authority) {
            throw IllegalStateException(
                "Incorrect provider authority in manifest. Most likely due to a "
                    + "missing applicationId variable in application's build.gradle."
            )
        }
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        // Without a context, this returns false and skips initialization entirely.
        val context = context ?: return false
        initialize(context)
        return true
    }

    /**
     * All data operations are inert: insert, query and getType return null, while update and
     * delete report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun getType(uri: Uri): String? = null
}
