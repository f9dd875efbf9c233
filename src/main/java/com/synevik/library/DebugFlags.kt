/*
 * Flags come from a module-level ChatConfig that starts as defaults; loadConfig may replace it
 * from the config.json asset, so reads before that call see defaults.
 */
package com.synevik.library

import android.content.Context
import com.google.gson.GsonBuilder
import com.synevik.library.core.SyneVik
import org.koin.core.Koin

private var config = ChatConfig()

fun getChatViewType(): Int = config.getChatViewType()
fun getDefaultViewType(): Int = config.getDefaultViewType()
fun getKoin(): Koin = SyneVik.koinApp.koin
fun isAllAgentsOnline(): Boolean = config.getAllAgentsOnline()
fun isAttachmentsAllowed(): Boolean? = config.getAllowAttachments()
fun isBrandingAllowed(): Boolean? = config.getAllowBranding()
fun isErrorLoggingAllowed(): Boolean = config.getAllowErrorLogging()
fun isMessageTypeLogEnabled(): Boolean = config.getMessageTypeLogEnabled()
fun isNetworkLoggingAllowed(): Boolean = config.getAllowNetworkLogging()
fun isPingAllowed(): Boolean = config.getAllowPing()

fun loadConfig(context: Context) {
    // With the flag off the asset is never read and defaults stay.
    if (!Defaults.defaultFlag) return
    val json = try {
        context.assets.open("config.json").bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        // A missing or unreadable asset leaves the current config untouched.
        return
    }
    try {
        // Lenient Gson accepts relaxed JSON; the result replaces config whole rather than merging.
        config = GsonBuilder()
            .enableComplexMapKeySerialization()
            .setLenient()
            .create()
            .fromJson(json, ChatConfig::class.java)
    } catch (e: Exception) {
        // keep the current config if the file can't be parsed
    }
}
