package com.synevik.library

import org.koin.core.module.Module

/**
 * A group of the SDK's Koin definitions, added to a module.
 */
internal interface ModuleDefinition {
    /**
     * Each group adds its beans to the module passed in.
     */
    fun defineBeans(module: Module): Any?
}
