package com.synevik.library.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.ChatFragment
import com.synevik.library.HcBaseActivity
import com.synevik.library.HcChatsListFragment
import com.synevik.library.HcKbHostFragment
import com.synevik.library.R
import com.synevik.library.ThemedFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The support screen the SDK opens: it shows the waiting view while its view model loads the
 * application's settings and connects the chat, then the sections of the application's display
 * mode, and closes itself on the SDK's close broadcast. A push opens it
 * with the chat's "id" and "isBroadcast".
 */
internal class SyneVikMainActivity : HcBaseActivity(), HcChatsListFragment.Listener, HcKbHostFragment.HostListener,
    ThemedFragment.ThemeListener {

    private val viewModel: ChatsViewModel by viewModel()

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("type") == "close") finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        viewModel.refreshUnreadCount()
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter("HC_BROADCAST"))
        if (savedInstanceState == null) {
            // The waiting view stands until the application's settings, and so its display mode, are known.
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, ThemedFragment()).commitNow()
            viewModel.settingsLoaded.observe(this) { showSections() }
        }
    }

    private fun showSections() {
        // The application's display mode puts the knowledge base or the chats list first.
        when (viewModel.getChatState()) {
            ChatsViewModel.DisplayMode.KB_ONLY, ChatsViewModel.DisplayMode.KB_FIRST -> supportFragmentManager
                .beginTransaction().replace(R.id.fragment_container, HcKbHostFragment.newInstance()).commitNow()
            else -> {
                val chats = HcChatsListFragment.newInstance()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, chats, TAG_CHATS).commitNow()
                chats.onChatsListShown()
            }
        }
        if (intent.hasExtra("id")) showChat(intent.getIntExtra("id", -1), intent.getBooleanExtra("isBroadcast", false))
    }

    override fun openChat(
        id: Int?, memberIds: Set<Int>?, isNew: Boolean, isOffline: Boolean, showToolbar: Boolean,
        showKeyboard: Boolean, showCloseButton: Boolean, startUpload: Uri?, startMessageText: String?,
        isPreChat: Boolean, position: Int
    ) {
        showChat(id, false)
    }

    private fun showChat(id: Int?, isBroadcast: Boolean) {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, ChatFragment.newInstance(id, isBroadcast))
            .addToBackStack(null)
            .commit()
    }

    override fun onCloseRequested() = finish()

    /** The knowledge base's close button. */
    override fun onCallback() = finish()

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_fade_out)
    }

    companion object {
        private const val TAG_CHATS = "HcChatsListFragment"

        fun createIntent(context: Context): Intent = Intent(context, SyneVikMainActivity::class.java)
    }
}
