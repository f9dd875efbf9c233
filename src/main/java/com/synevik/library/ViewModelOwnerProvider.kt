/*
 * Builds a Koin ViewModelOwner from the component. The component must be a ViewModelStoreOwner or
 * the cast throws, while the saved state registry is passed as null when the component lacks one.
 */
package com.synevik.library

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

internal class ViewModelOwnerProvider(private val callbacks: ComponentCallbacks) :
    () -> ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        return ViewModelOwner.from(callbacks as ViewModelStoreOwner, callbacks as? SavedStateRegistryOwner)
    }
}
