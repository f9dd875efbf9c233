/*
 * Registers a map from "true" and "false" to localized yes and no answers under the
 * "replacementData" qualifier. It also registers factories for three processors that take that
 * map, plus MessageMappers.
 */
package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object ReplacementModule : ModuleDefinition {
    override fun defineBeans(module: Module) = with(module) {
        // Built once, so the strings are read from resources at first resolution and are not
        // reloaded afterwards.
        single(named("replacementData")) {
            with(androidContext()) {
                mapOf(
                        "true" to getString(R.string.hc_bot_answer_yes),
                        "false" to getString(R.string.hc_bot_answer_no)
                )
            }
        }
        // Each get builds a new instance, but all of them share the one map.
        factory { MessageConverter(get(named("replacementData"))) }
        factory { MessageMapper(get(named("replacementData"))) }
        factory { TextReplacementProcessor(get(named("replacementData"))) }
        factory { MessageMappers(get(), get(), get()) }
    }
}
