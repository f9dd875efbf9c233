/*
 * Routes back presses through the child fragment back stack, popping while it holds more than one
 * entry and otherwise handing the press to the activity. enableBackCallback needs a created view,
 * since the callback follows viewLifecycleOwner. model resolves a ThemeController from Koin on
 * first read, and onViewCreated runs initViews, setupViews, then setupListeners in that order.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.synevik.library

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

internal abstract class BaseFragment : Fragment(), KoinComponent {
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (hasNestedBackStack()) {
                navigateBack()
            } else {
                // Disabled first so the press the activity forwards to its dispatcher does not
                // come straight back into this callback.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    fun enableBackCallback(
        enable: Boolean
    ) {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, onBackPressedCallback
        )
        onBackPressedCallback.isEnabled = enable
    }

    override fun getKoin(): Koin = com.synevik.library.getKoin()

    private val modelLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        // Uses the fragment's own scope when it is a scope component, else the root scope of the
        // Koin from getKoin above.
        if (component is KoinScopeComponent) {
            component.scope.get<ThemeController>()
        } else {
            component.getKoin().scopeRegistry.rootScope.get<ThemeController>()
        }
    }

    protected val model get() = modelLazy.value

    open fun navigateBack() {
        childFragmentManager.popBackStackImmediate()
        if (childFragmentManager.backStackEntryCount < 1) {
            onBackStackEmpty()
        }
    }

    open fun onBackStackEmpty() {

    }

    open fun hasNestedBackStack(): Boolean {
        // One entry counts as the root: with two entries back pops to one, with one it goes to the
        // activity.
        return childFragmentManager.backStackEntryCount > 1
    }

    // Re-evaluates on the main thread whether the back callback should stay active
    fun refreshBackCallbackState() {
        Handler(Looper.getMainLooper()).post {
            onBackPressedCallback.isEnabled = hasNestedBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupViews()
        setupListeners()
    }

    protected open fun initViews() {}

    abstract fun setupViews()
    abstract fun setupListeners()

    interface Callback {
        fun onCallback()
    }
}
