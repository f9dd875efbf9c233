package com.synevik.library.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.synevik.library.HcBaseActivity
import com.synevik.library.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The support screen the SDK opens: it loads the application's settings through its view model,
 * which also connects the chat, and closes itself on the SDK's close broadcast. A push opens it
 * with the chat's "id" and "isBroadcast".
 */
internal class SyneVikMainActivity : HcBaseActivity() {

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
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_fade_out)
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SyneVikMainActivity::class.java)
    }
}
