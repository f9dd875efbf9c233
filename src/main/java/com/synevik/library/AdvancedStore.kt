/*
 * Declares one contract: an implementer reports through isActive whether it is active.
 */
package com.synevik.library

interface AdvancedStore {
    fun isActive(): Boolean
}
