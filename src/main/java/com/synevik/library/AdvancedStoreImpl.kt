/*
 * Answers isActive from one SharedPreferences boolean, which counts as true until that key has
 * been written.
 */
package com.synevik.library

import android.content.SharedPreferences
import com.google.gson.Gson

internal class AdvancedStoreImpl(
        private val sp: SharedPreferences,
        gson: Gson
): AdvancedStore {

    override fun isActive(): Boolean {
        return sp.getBoolean("shouldReadChatOnOpen", true)
    }

}
