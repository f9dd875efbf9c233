/*
 * Registers one singleton MessageSender, built from the Android context and two API clients that
 * are looked up by the "device" and "gateway" qualifiers. defineBeans calls createCustomer, which
 * delegates to buildCustomer, where the sender value is always fixed to "customer".
 */
package com.synevik.library

import android.content.Context
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object CustomerModule : ModuleDefinition {
    /**
     * Can be called without Koin and gives the same kind of sender as the Koin definition, because
     * both paths go through buildCustomer.
     */
    internal fun createCustomer(
            context: Context,
            deviceApi: HcApi,
            gatewayApi: BotApi
    ): MessageSender = buildCustomer(
            context = context,
            deviceApi = deviceApi,
            gatewayApi = gatewayApi
    )

    private fun buildCustomer(
            context: Context,
            deviceApi: HcApi,
            gatewayApi: BotApi
    ) = MessageSender(
            context = context,
            api = deviceApi,
            botApi = gatewayApi,
            sender = "customer"
    )

    override fun defineBeans(module: Module) = with(module) {
        // The "hc_sdk" qualifier is needed to resolve this session; an unqualified get of
        // MessageSender will not match it.
        single(named("hc_sdk")) {
            // HcApi and BotApi must be registered under "device" and "gateway", or resolution
            // fails when this singleton is first created.
            createCustomer(
                    context = androidContext(),
                    deviceApi = get(named("device")),
                    gatewayApi = get(named("gateway"))
            )
        }
    }
}
