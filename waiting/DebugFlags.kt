package com.synevik.library

import android.content.Context
import com.google.gson.GsonBuilder
import com.synevik.library.core.SyneVik
import org.koin.core.Koin

private var config = ChatConfig()

fun getChatViewType(): Int = config.chatViewType
fun getDefaultViewType(): Int = config.defaultViewType
fun getKoin(): Koin = SyneVik.koinApp.koin
fun isAllAgentsOnline(): Boolean = config.allAgentsOnline
fun isAttachmentsAllowed(): Boolean? = config.allowAttachments
fun isBrandingAllowed(): Boolean? = config.allowBranding
fun isErrorLoggingAllowed(): Boolean = config.allowErrorLogging
fun isMessageTypeLogEnabled(): Boolean = config.messageTypeLogEnabled
fun isNetworkLoggingAllowed(): Boolean = config.allowNetworkLogging
fun isPingAllowed(): Boolean = config.allowPing

/**
 * Only runs when Defaults.defaultFlag is set. A missing or unparsable config.json keeps the
 * previous config, initially the ChatConfig defaults.
 */
fun loadConfig(context: Context) {
    if (!Defaults.defaultFlag) return
    val json = try {
        context.assets.open("config.json").bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        return
    }
    try {
        config = GsonBuilder()
            .enableComplexMapKeySerialization()
            .setLenient()
            .create()
            .fromJson(json, ChatConfig::class.java)
    } catch (e: Exception) {
        // keep the current config if the file can't be parsed
    }
}
