/*
 * Base for the library's screens: resolves injected dependencies through
 * com.synevik.library.getKoin(), applies the chat theme after super.onCreate, then calls the
 * setupViews hook that subclasses override.
 */
package com.synevik.library

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal abstract class HcBaseActivity : AppCompatActivity(), KoinComponent {

    protected val scopedDependencies: ThemeController by inject()

    open override fun getKoin(): Koin {
        return com.synevik.library.getKoin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.SynevikChatsTheme)
        setupViews()
    }

    protected open fun setupViews() {}
}
