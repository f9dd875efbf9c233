/*
 * Shows the user's chat list in a themed RecyclerView and hands chat opening and close requests to
 * a host listener, which onAttach takes from the parent fragment if it implements ChatsListener,
 * otherwise from the host context. The view model drives the list through several LiveData
 * streams: the initial load, the next pages, single add, update and remove events, full refreshes
 * and drafts. Each stream is observed with viewLifecycleOwner, so updates arrive only while the
 * view binding exists. The binding is set in onCreateView and cleared in onDestroyView. Most
 * methods use it with !!, so they must only run while the view exists.
 */
package com.synevik.library

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.SyneVik
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ChatsListFragment : BaseFragment() {

    /**
     * Implemented by the host activity or parent fragment. The defaults of openChat describe a
     * fresh chat, which is how openNewChat calls it.
     */
    interface ChatsListener {
        @JvmSuppressWildcards
        fun openChat(
            id: Int? = null,
            memberIds: Set<Int>? = null,
            isNew: Boolean = false,
            isOffline: Boolean = false,
            showToolbar: Boolean = false,
            showKeyboard: Boolean = false,
            showCloseButton: Boolean = false,
            startUpload: Uri? = null,
            startMessageText: String? = null,
            isPreChat: Boolean = true,
            position: Int = 0
        )

        fun onCloseRequested()
    }

    private var lastOpenTime: Long = 0
    /**
     * Lazy, so setupRecyclerView attaches this same instance and the Loading state resets it. The
     * page index is chatsCountForSync / 20 with integer division, so 45 synced chats request page
     * 2.
     */
    private val scrollListener by lazy {
        object : PaginationScrollListener() {
            override fun onScrolled(lastVisiblePosition: Int, chatsCountForSync: Int, recyclerView: RecyclerView) {
                viewModel.loadMoreChats(chatsCountForSync / 20)
            }
        }
    }
    private val viewModel: ChatsListViewModel by viewModel()
    private var binding: HcChatsFragmentBinding? = null
    private var listener: ChatsListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ChatsListener) listener = context
        // Checked after the context, so a parent fragment that implements ChatsListener replaces a
        // host activity that also does.
        if (parentFragment is ChatsListener) listener = parentFragment as ChatsListener

        Analytics.sendEvent(context, SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.CHATS_LIST)
        // A companion flag shared by every instance, set here and cleared in onDetach.
        isShown = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HcChatsFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        isShown = false
        Analytics.sendEvent(context, SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.CHATS_LIST)
    }

    override fun onResume() {
        super.onResume()
        // Requests chats on every resume, while onViewCreated only asks for a load if one is
        // needed.
        viewModel.requestChats()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadChatsIfNeeded()
    }

    override fun setupViews() {
        setupToolbar()
        with(binding!!) {
            // The placeholder keeps spinning until a load state or the adapter's item-count
            // callback changes it.
            placeholder.setLoading(true)
            createChatButtonContainer.setOnClickListener { openNewChat() }
            // The indicator hides at once, and the scroll to the top follows 300 ms later.
            newChatsIndicator.setOnClickListener {
                scheduleScrollToTop()
                hideView(newChatsIndicator)
            }

            setupRecyclerView()
        }
    }

    override fun setupListeners() {
        with(viewModel) {
            getChatEvents().observe(viewLifecycleOwner, ::onChatsEvent)
            getChatsLiveData().observe(viewLifecycleOwner, ::handleChatsLoadState)
            getMoreChatsLiveData().observe(viewLifecycleOwner, ::applyChatsState)
            getRefreshEvent().observe(viewLifecycleOwner, ::refreshChatsAdapter)
            // The state LiveData may be null, and then draft updates are never observed.
            getStateLiveData()?.observe(viewLifecycleOwner, ::updateDrafts)
        }
    }

    override fun initViews() {
        val ctx = context ?: return
        val theme = viewModel.options.theme
        val mainColor = theme.mainColor.resolveColor(ctx)
        val onMain = mainColor.onColor()
        // The custom main color is used for the button when the theme sets one, otherwise the chat
        // area's fab background color.
        val fabColor = (if (theme.usesCustomMainColor()) theme.mainColor
        else theme.chatArea.fabDownBackgroundColor).resolveColor(ctx)
        val backgroundColor = theme.chatArea.backgroundColor.resolveColor(ctx)

        with(binding!!) {
            createChatButtonContainer.setRadius(RADIUS_BUTTON_DP.dpToPxInt(ctx).toFloat())
            createChatButtonContainer.cardElevation = ctx.dpToPx(4).toFloat()
            createChatButtonContainer.setCardBackgroundColor(fabColor)
            createChatIcon.setColorFilter(onMain)
            createChatText.setTextColor(onMain)

            container.setBackgroundColor(backgroundColor)

            placeholder.setProgressColor(theme.chatArea.progressViewsColor.resolveColor(ctx))
            placeholder.setPlaceholderColor(
                theme.messageArea.backgroundColor.resolveColor(ctx).textColor()
            )
        }
    }

    private fun setupRecyclerView() = with(binding!!) {
        val ctx = context ?: return@with
        val theme = viewModel.options.theme
        val primaryColor = theme.mainColor.resolveColor(ctx)
        val areaBackgroundColor = theme.messageArea.backgroundColor.resolveColor(ctx)
        val areaTextColor = areaBackgroundColor.textColor()
        // Alpha 90 out of 255 gives about 35% opacity of the text color for popup backgrounds.
        val areaPopupBackgroundColor = ColorUtils.setAlphaComponent(areaTextColor, 90)
        val avatarTheme = theme.chatArea.avatarTheme
        val avatarBackgroundColor = avatarTheme
            ?.avatarPlaceholderBackgroundColor?.resolveColor(ctx)
        // Falls back to the main color when there is no avatar theme or it has no placeholder
        // color.
        val defaultAvatarBg = avatarBackgroundColor ?: primaryColor
        val onPrimaryTextColor = primaryColor.textColor()
        // The arguments are positional, so their order must match ChatsAdapterStyle. The area text
        // and popup colors each appear twice.
        val adapterStyle = ChatsAdapterStyle(
            AVATAR_SIZE_DP.dpToPxInt(ctx),
            primaryColor,
            onPrimaryTextColor,
            areaTextColor,
            areaPopupBackgroundColor,
            areaTextColor,
            areaPopupBackgroundColor,
            defaultAvatarBg,
            theme.chatArea.progressViewsColor.resolveColor(ctx),
            areaBackgroundColor
        )

        chatsList.layoutManager = LinearLayoutManager(
            chatsList.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        val callbacks = object : ChatsAdapterCallbacks {
            override fun onChatClick(chat: ChatItem) = openChat(chat)
            override fun currentUser(): HcUserModel? = viewModel.getUserInfo()
            override fun findUser(id: Int?): HcUserModel? = viewModel.getChatInfo(id)
            override fun isSeparatorVisible(position: Int): Boolean =
                viewModel.isUnread(position)

            // An empty adapter shows the "no chats" placeholder, and any other count just stops
            // the progress spinner.
            override fun onItemsCountChanged(count: Int) {
                if (count == 0) {
                    showEmptyPlaceholder()
                } else {
                    binding!!.placeholder.toggleProgress(false)
                }
            }
        }
        val adapter = ChatsAdapter(
            chatsList.context,
            adapterStyle,
            model,
            callbacks
        )
        chatsList.adapter = adapter
        // Dividers use alpha 20 of the text color and start 74 dp in from the left edge.
        val dividerColor = ColorUtils.setAlphaComponent(areaTextColor, 20)
        chatsList.addDividerDecoration(
            startMargin = 74.dpToPxInt(chatsList.context),
            color = dividerColor
        )
        chatsList.addOnScrollListener(scrollListener)
        chatsList.addItemDecoration(SpacingItemDecoration(adapter, false, true))
    }

    private fun setupToolbar() = with(binding!!) {
        // The title comes from a string resource formatted with the team name.
        val title = getString(R.string.hc_support_team, viewModel.getTeamName())
        toolbarView.applyTheme(viewModel.options.theme)
        toolbarView.setTitle(title)
        toolbarView.setCloseButtonListener { listener?.onCloseRequested() }
        toolbarView.setHomeButtonVisible(false)
    }

    private fun scheduleScrollToTop() {
        // A 300 ms delay, and scrollToTopNow uses a null-safe binding in case the view is gone by
        // then.
        binding!!.chatsList.postDelayed(::scrollToTopNow, 300L)
    }

    private fun scrollToTopNow() {
        binding?.chatsList?.smoothScrollToPosition(0)
    }

    /**
     * Clears the placeholder, then picks what to do from how far the list has scrolled. Under 300
     * dp (for example 120 dp) it scrolls back to the top. Otherwise it checks after a post whether
     * to show the new-chats indicator instead.
     */
    private fun scrollToTopIfNeeded() = with(binding!!) {
        placeholder.hidePlaceholder()
        val chatsScrolled = chatsList.computeVerticalScrollOffset()
        val ctx = requireContext()
        if (chatsScrolled < ctx.toPixels(CHATS_SCROLLED_SMALL_THRESHOLD_DP)) {
            scheduleScrollToTop()
        } else {
            chatsList.post { showIndicatorIfNotScrolled(this@with) }
        }
    }

    private fun showIndicatorIfNotScrolled(binding: HcChatsFragmentBinding) = with(binding) {
        // Shown only when the list is not at its first item, and hidden again 3000 ms later.
        if (!chatsList.isAtPosition(0)) {
            showView(newChatsIndicator)
            newChatsIndicator.postDelayed(
                { hideView(newChatsIndicator) },
                NEW_CHATS_INDICATOR_HIDE_DELAY_MS
            )
        }
    }

    /**
     * Casts on every access, so it only works after setupRecyclerView has installed a
     * ChatsAdapter.
     */
    private val adapter get() = binding!!.chatsList.adapter as ChatsAdapter

    private fun showEmptyPlaceholder() {
        binding!!.placeholder.showTitleAndSubtitleRes(
            R.string.hc_no_chats_found_title,
            R.string.hc_no_chats_found_subtitle,
            R.drawable.ic_hc_chats_placeholder
        )
    }

    private fun openNewChat() {
        listener?.openChat(showKeyboard = true)
    }

    private fun openChat(chat: ChatItem) {
        // Drops taps within 1000 ms of the last open. With lastOpenTime 10000 and now 10500, 10000
        // > 9500, so the call returns.
        if (lastOpenTime > System.currentTimeMillis() - OPEN_CHAT_THROTTLE_MS) return

        val id = chat.chatId
        val isNew = chat.flagAddUnread
        val isClosed = chat.isClosed
        val hasUnread = chat.unreadMessagesCount > 0
        // The position sent is the view model's total count minus one.
        val position = viewModel.getTotalCount() - 1
        // The toolbar is shown for closed chats, and the close button when the chat has unread
        // messages.
        listener?.openChat(
            id,
            chat.communicatedAgents,
            isNew,
            showToolbar = isClosed,
            showKeyboard = true,
            showCloseButton = hasUnread,
            position = position
        )
        lastOpenTime = System.currentTimeMillis()
    }

    /**
     * Synchronized on the fragment instance. The action codes are 0 for added, 1 for updated and 2
     * for removed, and any other code is ignored.
     */
    @Synchronized
    private fun onChatsEvent(event: Pair<Int, ChatItem>) {
        val (action, chat) = event
        // 0: chat added, 1: chat updated, 2: chat removed
        when (action) {
            0 -> {
                binding!!.placeholder.hidePlaceholder()
                if (binding!!.chatsList.visibility != View.VISIBLE) {
                    // When the list is not yet visible, it fades in over 220 ms before the first
                    // added chat is inserted.
                    showView(binding!!.chatsList, duration = 220)
                }
                adapter.addChat(chat)

                // A chat whose customer is the current user always scrolls the list to the top.
                // Other new chats do so only when the list is near the top.
                if (viewModel.getUserInfo().let { chat.customer.id == it.id }) {
                    scheduleScrollToTop()
                } else {
                    scrollToTopIfNeeded()
                }
            }

            1 -> {
                adapter.updateChat(chat)

                // An update scrolls to the top only for the current user's chat, and it never
                // shows the indicator.
                if (viewModel.getUserInfo().let { chat.customer.id == it.id }) {
                    scheduleScrollToTop()
                }
            }

            2 -> adapter.removeChat(chat)
        }
    }

    /**
     * Handles the first-page load. Loading clears the adapter and resets pagination. A successful
     * empty list shows the placeholder. Any other state shows the generic error message.
     */
    private fun handleChatsLoadState(state: LoadingState<List<ChatItem>>) {
        with(binding!!) {
            when (state) {
                is LoadingState.Loading -> {
                    placeholder.setLoading(true)
                    adapter.clear()
                    scrollListener.reset()
                }

                is LoadingState.Success -> {
                    if (state.value.isEmpty()) {
                        showEmptyPlaceholder()
                    } else {
                        chatsList.visibility = View.VISIBLE
                        adapter.items = state.value
                    }
                }

                else -> {
                    placeholder.showMessageRes(R.string.hc_error_handler_unknown)
                }
            }
        }
    }

    /**
     * Handles the states of the next pages. The adapter's loading flag is changed inside posted
     * runnables. Item decorations are invalidated after loading stops, because the spacing
     * decoration is built from the adapter.
     */
    private fun applyChatsState(state: LoadingState<List<ChatItem>>) =
        with(binding!!) {
            when (state) {
                is LoadingState.Loading -> chatsList.post { adapter.setLoading(true) }

                is LoadingState.Success -> {
                    adapter.items = state.value
                    chatsList.visibility = View.VISIBLE
                    chatsList.post {
                        adapter.loading = false
                        chatsList.invalidateItemDecorations()
                    }
                }

                else -> chatsList.post {
                    adapter.loading = false
                    chatsList.invalidateItemDecorations()
                }
            }
        }

    private fun refreshChatsAdapter(refresh: Boolean) {
        // Rebinds every row, and only when the event carries true.
        if (refresh) adapter.notifyDataSetChanged()
    }

    private fun updateDrafts(result: DraftMessage?) {
        // A null draft leaves the previous draft in place but is still logged.
        if (result != null) {
            adapter.draft = result
        }
        Logger.log("onDraftMessagesChanged", result.toString())
    }

    companion object {

        /**
         * The new-chats indicator auto-hides after 3000 ms.
         */
        private const val NEW_CHATS_INDICATOR_HIDE_DELAY_MS = 3000L
        /**
         * The minimum gap between two chat opens.
         */
        private const val OPEN_CHAT_THROTTLE_MS = 1000
        /**
         * The scroll offset below which a new chat scrolls the list back to the top.
         */
        private const val CHATS_SCROLLED_SMALL_THRESHOLD_DP = 300f
        private const val RADIUS_BUTTON_DP = 24
        private const val AVATAR_SIZE_DP = 60

        fun createFragment() = ChatsListFragment()

        /**
         * A constant true.
         */
        val isAvailable: Boolean = true

        /**
         * Written only by onAttach and onDetach, and readable from outside the class.
         */
        var isShown: Boolean = false
            private set
    }
}
