/*
 * Runs one chat's conversation screen. ChatViewModel's live data feeds the local messages list,
 * which MessagesAdapter draws through the message holders, one holder kind for each sender type
 * code. ChatWarden is given the binding and the view model and handles what the customer types or
 * attaches. Older pages of 20 messages are asked for as the list scrolls. The input's text is
 * saved as the chat's draft when the view goes and is put back when the view is next set up. A
 * count kept across instances tells whether any chat screen is started.
 */
package com.synevik.library

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.ui.screens.filepicker.files.FilePickerActivity
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * The conversation screen: the messages of one chat, newest at the bottom, the input with its bot
 * answers, the rating panel and the toolbar that ends or leaves the chat.
 */
internal class ChatFragment : BaseFragment(), ChatWarden.BotListener, PreChatFormFragment.PreChatFormListener, MessageListListener {

    /** Told when the chat screen goes away, so the chats list is shown again. */
    interface ChatFragmentListener {
        fun onChatsListShown()
        fun onChatsReset()
        fun onBackRequested()
    }

    interface BackHandler {
        fun onBackClicked()
    }

    /**
     * The default back behaviour passes the request to the parent's listener; callers may replace
     * it.
     */
    var backHandler: BackHandler? = object : BackHandler {
        override fun onBackClicked() {
            listener?.onBackRequested()
        }
    }

    private val viewModel by viewModel<ChatViewModel>()
    private val repository by inject<Repository>()
    /**
     * Reads -1 when no id was passed; every draft step checks for an id above 0 and skips the
     * others.
     */
    private val chatId get() = requireArguments().getInt(ARG_CHAT_ID, -1)
    /**
     * Set in onCreateView and cleared in onDestroyView; methods that need it return early while it
     * is null.
     */
    private var binding: ChatInputBinding? = null
    private var warden: ChatWarden? = null
    private var listener: ChatFragmentListener? = null
    private val holders = MessageListAdapter()
    /**
     * Index 0 is the newest message. MessagesAdapter reads this list directly, so each change is
     * followed by its matching notify call.
     */
    private val messages = mutableListOf<ChatMessage>()
    private val adapter = MessagesAdapter()
    /** Set by the message menu's edit: the next send replaces the customer's last message. */
    private var isEditing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Takes the parent fragment when it implements the interface, else the first fragment
        // beside this one that does, else null.
        listener = parentFragment as? ChatFragmentListener
            ?: parentFragmentManager.fragments.firstNotNullOfOrNull { it as? ChatFragmentListener }
        binding = ChatInputBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun setupViews() {
        val binding = binding ?: return
        holders.setThemeController(model)
        holders.setListener(this)
        model.setTheme(viewModel.options.theme)
        applyTheme(binding.root)
        warden = ChatWarden(binding, viewModel, this)
        // With reverseLayout, position 0 is at the bottom, so the newest message, at index 0, sits
        // above the input.
        binding.messages.layoutManager = LinearLayoutManager(requireContext()).apply { reverseLayout = true }
        binding.messages.adapter = adapter
        binding.agentStatus.setHomeButtonListener { ToolbarBackClickAction(binding.agentStatus, this).invoke() }
        binding.agentStatus.setCloseButtonListener(ToolbarCloseAction(binding.agentStatus, this))
        binding.agentStatus.setMoreButtonListener { showChatActions() }
        viewModel.onChatOpened(chatId, requireArguments().getBoolean(ARG_BROADCAST))
        viewModel.loadTitle()
        viewModel.loadMessagesPage(0)
        // Text left in the input when the chat was last closed comes back.
        if (chatId > 0) viewLifecycleOwner.lifecycleScope.launch { repository.loadDraftText(chatId)?.let(binding.input::setText) }
    }

    /**
     * warden is only made in setupViews, so these listeners are attached only after that has run.
     */
    override fun setupListeners() {
        val binding = binding ?: return
        val warden = warden ?: return
        binding.additionalChat.listener = warden.getChatContainerListener()
        binding.keyboardController.listener = warden.getUnderKeyboardListener()
        binding.input.setListener(warden.getAttachmentListener())
        binding.input.setAttachmentsClickListener { showPickerActions() }
        binding.input.setSendClickListener {
            // The edit flag serves one send only; the text replaces the earlier message and the
            // input is cleared.
            if (isEditing) {
                isEditing = false
                viewModel.editMessage(binding.input.text?.toString())
                binding.input.clearText()
            } else {
                warden.sendInput(text = binding.input.text?.toString())
            }
        }
        binding.input.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = warden.handleInputText(s)
        })
        viewModel.getCodeVerifiedLive().observe(viewLifecycleOwner) { verified -> if (verified) warden.setDebugMode(true) }
        binding.messages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 40 messages, scrolling until position 39, the oldest, shows asks
                // for page 40 / 20 = 2. dy != 0 limits this to actual scrolls.
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Pages are 20 messages; the next one is asked for once the oldest row shows.
                if (dy != 0 && manager.findLastVisibleItemPosition() >= messages.size - 1) viewModel.loadMessagesPage(messages.size / 20)
            }
        })
        // The first page replaces the whole list, not merges into it.
        viewModel.getInitialMessagesLive().observe(viewLifecycleOwner) { state ->
            if (state is LoadingState.Success) replaceMessages(state.value)
        }
        val nextPage = ReceiverMessagesCallback(this)
        viewModel.getNextMessagesLive().observe(viewLifecycleOwner) { nextPage(it) }
        viewModel.getMessagesLive().observe(viewLifecycleOwner) { state -> state.messages().forEach(::addMessage) }
        // Added and Changed both go through addMessage, which replaces a known message in place
        // and inserts an unknown one.
        viewModel.getMessageStateLive().observe(viewLifecycleOwner) { event ->
            when (event) {
                is MessageEvent.Added -> addMessage(event.message)
                is MessageEvent.Changed -> addMessage(event.message)
                is MessageEvent.Deleted -> removeMessage(event.message)
            }
        }
        viewModel.getAlertLive().observe(viewLifecycleOwner) { state ->
            if (state == HcScreenState.SHOW_HINT || state == HcScreenState.SHOW_PRE_CHAT_FORM) showPreChatForm(true)
        }
        // A bot holding the chat takes over the input; a closed chat closes it.
        viewModel.getChatLive().observe(viewLifecycleOwner) { chat ->
            chat ?: return@observe
            warden.setChatClosed(chat.isClosed)
            warden.setBotLocked(chat.isLockedByBot)
        }
        viewModel.getTitleLive().observe(viewLifecycleOwner) { title -> title?.let(binding.agentStatus::setTitle) }
        // A closed chat asks for a rating and a rated one hides the panel. A deleted chat resets
        // the chats list, and a bot request configures the input.
        viewModel.getViewStateLive().observe(viewLifecycleOwner) { state ->
            when (state) {
                HcScreenState.CHAT_CLOSED -> warden.requestRating(true)
                HcScreenState.CHAT_RATED -> warden.requestRating(false)
                HcScreenState.SHOW_DELETED -> listener?.onChatsReset()
                is HcScreenState.ShowRequest -> warden.applyBotParameters(state.request)
                else -> Unit
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // shownCount is shared by all instances, so isShown stays true while any chat screen is
        // between onStart and onStop.
        shownCount++
    }

    override fun onStop() {
        super.onStop()
        shownCount--
    }

    override fun onDestroyView() {
        // The input's text is kept as the chat's draft, which the chats list shows.
        val text = binding?.input?.text?.toString().orEmpty()
        val id = chatId
        // The text and id are read into locals first, because binding is cleared below.
        // NonCancellable keeps the save or delete from being cancelled with the scope it is
        // launched in.
        if (id > 0) viewModel.launch(NonCancellable) {
            if (text.isBlank()) repository.deleteDraft(id) else repository.saveDraft(id, text)
        }
        super.onDestroyView()
        // The chats list comes back unless it is going away with the screen.
        if ((listener as? androidx.fragment.app.Fragment)?.isAdded == true) listener?.onChatsListShown()
        // Cleared last, after the draft text has been read and the listener told.
        warden = null
        binding = null
    }

    /** Hands the theme to every view of the screen that takes it. */
    private fun applyTheme(view: View) {
        (view as? ThemeController.ThemeChangeListener)?.onThemeChanged(model)
        // Walks the view tree depth-first, so views nested at any depth get the theme.
        if (view is ViewGroup) for (index in 0 until view.childCount) applyTheme(view.getChildAt(index))
    }

    /** Ends the chat on the server and leaves the screen. */
    fun closeChat() {
        viewModel.closeChat()
        listener?.onBackRequested()
    }

    /** Appends an older page of messages; true when the page was shown. */
    fun onGotMessagesContinues(loadingState: LoadingState<List<ChatMessage>>): Boolean {
        // Only a successful page is shown. Rows already listed, matched by id, are dropped and the
        // rest are appended at the oldest end. Example: a page of 20 with 2 known ids adds 18 rows
        // at positions 20 to 37.
        if (loadingState !is LoadingState.Success) return false
        val start = messages.size
        messages.addAll(loadingState.value.filter { old -> messages.none { it.id == old.id } })
        adapter.notifyItemRangeInserted(start, messages.size - start)
        return true
    }

    private fun replaceMessages(items: List<ChatMessage>) {
        messages.clear()
        messages.addAll(items)
        adapter.notifyDataSetChanged()
    }

    private fun addMessage(message: ChatMessage) {
        // The customer's own message is known by its client id until the server gives it an id.
        val index = messages.indexOfFirst { message.clientId != null && it.clientId == message.clientId || message.id != -1 && it.id == message.id }
        if (index >= 0) {
            messages[index] = message
            adapter.notifyItemChanged(index)
        } else {
            // Unknown messages are taken as newest: inserted at 0 and scrolled to, which is the
            // bottom.
            messages.add(0, message)
            adapter.notifyItemInserted(0)
            binding?.messages?.scrollToPosition(0)
        }
    }

    private fun removeMessage(message: ChatMessage) {
        // Matched by server id only; a message not in the list is ignored.
        val index = messages.indexOfFirst { it.id == message.id }
        if (index < 0) return
        messages.removeAt(index)
        adapter.notifyItemRemoved(index)
    }

    private fun showChatActions() {
        // End chat is offered only for a chat that already exists and when the settings allow
        // ending chats.
        val model = PickerDialog.PickerModel.build { setItems(buildChatActions(!viewModel.isNewChat() && repository.getSettingsRepository().isEndChatAllowed())) }
        DialogLauncher.showPicker(requireContext(), model, viewModel.options.theme, object : PickerDialog.PickerItemListener {
            override fun onItemSelected(item: MenuEntry) {
                if (item.action == MenuEntry.Action.END_CHAT) closeChat()
            }
        })
    }

    /** The menu of a message: copy its text, or edit the customer's own text. */
    private fun showMessageActions(message: ChatMessage) {
        val actions = buildMessageActions(message.senderType, message.senderType.isCustomerMessage(), false)
        val model = PickerDialog.PickerModel.build { setItems(actions) }
        DialogLauncher.showPicker(requireContext(), model, viewModel.options.theme, object : PickerDialog.PickerItemListener {
            override fun onItemSelected(item: MenuEntry) {
                when (item.action) {
                    MenuEntry.Action.COPY -> requireContext().copyToClipboard(message.text.orEmpty())
                    MenuEntry.Action.EDIT -> {
                        // The message's text goes into the input, and the next send edits the
                        // message rather than sending a new one.
                        isEditing = true
                        binding?.input?.setText(message.text)
                    }
                    else -> Unit
                }
            }
        })
    }

    private fun showPickerActions() {
        val model = PickerDialog.PickerModel.build { setItems(buildPickerActions()) }
        DialogLauncher.showPicker(requireContext(), model, viewModel.options.theme, object : PickerDialog.PickerItemListener {
            override fun onItemSelected(item: MenuEntry) {
                // Only failures are handled, and they show as a toast.
                val callback = object : com.synevik.library.core.Callback<Boolean>() {
                    override fun onError(message: String) = this@ChatFragment.onError(message)
                }
                when (item.action) {
                    MenuEntry.Action.OPEN_IMAGE_PICKER -> FilePickerLauncher.create().pickPhotos(this@ChatFragment, callback)
                    MenuEntry.Action.OPEN_FILE_PICKER -> FilePickerLauncher.create().pickFiles(this@ChatFragment, callback)
                    else -> Unit
                }
            }
        })
    }

    /** Each picked file is sent as an attachment of its own. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed pickers send nothing.
        if (resultCode != Activity.RESULT_OK) return
        data?.getStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED_PATHS)?.forEach { path ->
            // A content Uri describes itself; a file is known by its name.
            val meta = if (path.contains("://")) AttachmentMeta(requireContext(), path) else File(path).let {
                AttachmentMeta(Uri.fromFile(it), it.name, it.length(), path.mimeTypeOf(), it.extension)
            }
            warden?.sendInput(attachment = meta)
        }
    }

    // The message rows' contract: a row's details open its menu, a video link asks for its preview.
    override fun onMessageLongClick(authorName: String?, message: ChatMessage) = showMessageActions(message)
    override fun loadPreview(url: String?, callback: (VideoPreviewModel) -> Unit) = viewModel.loadVideoPreview(url, callback)
    /**
     * A null id gives null without asking the repository.
     */
    override fun getUserById(id: Int?): HcUserModel? = id?.let(repository::getUserById)
    /**
     * The rest of the row contract does nothing on this screen. It has no author or current user
     * and never reports loading, and filters, search, articles and requests are not used.
     */
    override fun getLastAuthor(): HcUserModel? = null
    override fun getCurrentUser(): HcUserModel? = null
    override fun isLoading() = false
    override fun clear() = Unit
    override fun showError(message: String) = onError(message)
    override fun selectFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?) = Unit
    override fun updateFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?) = Unit
    override fun deselectFilter(query: String?, status: ChatMessage.Event.EventStatus?, position: Int?) = Unit
    override fun applyFilters(query: String?, language: String?, country: String?, region: String?, sort: String?, status: ChatMessage.Event.EventStatus?, position: Int?) = Unit
    override fun openSearch(query: String?, data: AttachmentMeta?, source: String?) = Unit
    override fun fetchItems(page: Int, callback: (ChatMessage.Article) -> Unit) = Unit
    override fun addItem(mediaItem: ChatMessage.Article) = Unit
    override fun submitRequest(query: String?, text: String?, data: AttachmentMeta?, message: ChatMessage) = Unit

    /** Polled after a bot answer: the newest page brings the bot's next request. */
    override fun onRequest(botRequest: HcUserModel?) {
        viewModel.loadMessagesPage(0)
    }

    /**
     * Online status and rating panel follow the debug tools' action; null does nothing.
     */
    override fun onAction(action: BotAction?) {
        when (action) {
            BotAction.Offline -> warden?.setOnline(false)
            BotAction.Online -> warden?.setOnline(true)
            BotAction.RatingHide -> warden?.requestRating(false)
            BotAction.RatingShow -> warden?.requestRating(true)
            null -> Unit
        }
    }

    override fun onUserData(botEvent: BotEvent?) {
        // Added like any other message, so an id already shown is replaced rather than repeated.
        if (botEvent is BotEvent.Messages) botEvent.messages.forEach(::addMessage)
    }

    override fun onError(error: String?) {
        // A null error shows nothing.
        error?.let { requireContext().showToast(it) }
    }

    override fun onSubmit(user: HCUser, depId: String?) {
        // The department picked goes with the chat's first message, held or still to be written.
        viewModel.setDraftText(depId)
        // The form is hidden after the user and department are handed on.
        viewModel.updateUser(user, depId)
        showPreChatForm(false)
    }

    override fun onUrlOpened(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onDepartmentSelected(depId: String?) {
        viewModel.setDraftText(depId)
        showPreChatForm(false)
    }

    /** The pre-chat form covers the conversation until it is sent. */
    private fun showPreChatForm(show: Boolean) {
        val binding = binding ?: return
        // The messages and the input are hidden or shown together. The form fragment is added only
        // when none is there and removed only when one is, so repeated calls do not stack forms.
        binding.messages.visibility = if (show) View.GONE else View.VISIBLE
        binding.input.visibility = binding.messages.visibility
        val form = childFragmentManager.findFragmentById(R.id.fragment_container)
        when {
            show && form == null -> childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, PreChatFormFragment.newInstance()).commit()
            !show && form != null -> childFragmentManager.beginTransaction().remove(form).commit()
        }
    }

    /** Rows of the conversation, each built by the message holders for its sender type. */
    private inner class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = messages.size

        /**
         * The view type is the sender type's code, so the message holders build a holder for each
         * sender type.
         */
        override fun getItemViewType(position: Int) = messages[position].senderType.code

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = holders.createViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            // Each holder kind binds the message its own way; other holder kinds are left unbound.
            when (holder) {
                is MessageViewHolder -> holder.bind(message, true, BubblePosition.SINGLE)
                is ComposerHolder -> holder.bind(message)
                is SimpleHolder -> holder.bind(message)
            }
        }
    }

    companion object {
        private const val ARG_CHAT_ID = "chat_id"
        private const val ARG_BROADCAST = "broadcast"
        private var shownCount = 0

        fun isShown() = shownCount > 0

        /** A broadcast chat reads its messages from the broadcast routes. */
        fun newInstance(chatId: Int?, isBroadcast: Boolean = false) = ChatFragment().apply {
            // A null chat id is stored as -1, which chatId reads back and the draft steps skip.
            arguments = bundleOf(ARG_CHAT_ID to (chatId ?: -1), ARG_BROADCAST to isBroadcast)
        }
    }
}
