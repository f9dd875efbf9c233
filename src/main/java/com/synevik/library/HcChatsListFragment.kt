/*
 * Hosts a chats-list fragment inside its own layout and relays that child's callbacks to an outer
 * Listener. The child list is added only when onChatsListShown fires, and only if no fragment with
 * its tag already exists, so repeated calls or restored state do not stack copies. Close and
 * open-chat requests go to the listener, and back requests go to the hosting activity.
 */
package com.synevik.library

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

internal class HcChatsListFragment : BaseFragment(), ChatsListFragment.ChatsListener,
    ChatFragment.ChatFragmentListener {

    private var listener: Listener? = null

    private var binding: ChatsListBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) listener = context
        // The parent fragment is checked second, so when both the context and the parent fragment
        // implement Listener, the parent wins.
        if (parentFragment is Listener) listener = parentFragment as Listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is non-null only between onCreateView and onDestroyView. Clearing it on destroy
        // drops view references while the fragment object may outlive its view.
        binding = ChatsListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setupViews() {}

    override fun setupListeners() {}

    override fun onChatsListShown() {
        ensureChatsList()
    }

    override fun onChatsReset() {

    }

    private fun ensureChatsList() {
        // Looking up the tag in the child manager lets a list restored after recreation stand in
        // for a fresh one.
        val fragment = childFragmentManager.findFragmentByTag<androidx.fragment.app.Fragment>(TAG_CHATS_LIST)
        if (fragment == null) addChatsList()
    }

    private fun addChatsList() {
        childFragmentManager.addFragment(
            containerId = R.id.fragment_container,
            destinationFragment = ChatsListFragment.createFragment(),
            destinationFragmentTag = TAG_CHATS_LIST,
            enterAnimId = R.anim.anim_hc_fade_in,
            exitAnimId = R.anim.anim_hc_fade_out
        )
    }

    interface Listener : ChatsListFragment.ChatsListener

    companion object {

        private const val TAG_CHATS_LIST = "HCChatsListFragment"

        fun newInstance(): HcChatsListFragment = HcChatsListFragment()

    }

    override fun onCloseRequested() {
        // listener stays null when neither the activity nor the parent fragment implements
        // Listener, and the request is then silently dropped.
        listener?.onCloseRequested()
    }

    override fun openChat(
        id: Int?,
        memberIds: Set<Int>?,
        isNew: Boolean,
        isOffline: Boolean,
        showToolbar: Boolean,
        showKeyboard: Boolean,
        showCloseButton: Boolean,
        startUpload: Uri?,
        startMessageText: String?,
        isPreChat: Boolean,
        position: Int
    ) {
        // Only the first nine arguments are forwarded; isPreChat and position are not passed
        // on.
        listener?.openChat(
            id, memberIds, isNew,
            isOffline, showToolbar, showKeyboard, showCloseButton, startUpload, startMessageText
        )
    }

    override fun onBackRequested() {
        activity?.onBackPressed()
    }

}
