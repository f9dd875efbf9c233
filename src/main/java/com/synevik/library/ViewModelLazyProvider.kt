/*
 * Resolves the ChatViewModel through Koin each time it is invoked. It reads the owner and puts
 * ChatViewModel, the optional qualifier and parameters, and the owner's store and saved state into
 * a ViewModelParameter. The Koin root scope then picks the factory that ViewModelProvider uses.
 * ViewModelProvider reuses a stored instance, so repeated calls for one owner return the same view
 * model.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.synevik.library

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.pickFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ViewModelLazyProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val viewModelOwner = owner()
        val parameter = ViewModelParameter(ChatViewModel::class, qualifier, null, parameters, viewModelOwner.storeOwner, viewModelOwner.stateRegistry)
        val scope = com.synevik.library.getKoin().scopeRegistry.rootScope
        return ViewModelProvider(viewModelOwner.storeOwner, scope.pickFactory(parameter)).get(ChatViewModel::class.java)
    }
}
