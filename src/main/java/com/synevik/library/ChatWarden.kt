/*
 * Coordinates the chat input, the additional panel (rating, offline), the keyboard-like picker and
 * the agent status from four flags: whether a bot has locked the chat, whether the chat is closed,
 * whether the team is online and whether attachments are allowed. Bot parameters arriving through
 * applyBotParameters are shown at once only while the bot holds the lock; otherwise they are kept
 * until setBotLocked(true) applies them. A user answer goes through sendInput to the view model,
 * then the parameters are dropped and RepeatingTask polls the listener with botRequest on the
 * main-thread handler until new parameters cancel it or reset runs. A closed chat blocks every
 * input state but CLOSED, and a locked chat blocks rating and online panel changes.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.view.KeyEvent
import com.google.gson.GsonBuilder
import com.synevik.library.ChatMessage.BotOption
import com.synevik.library.ChatMessage.BotParameters
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer
import com.synevik.library.utils.views.debug.DebugView
import com.synevik.library.utils.views.input.HcInputView

/**
 * binding supplies every view touched here and, through its root, the Context.
 */
internal class ChatWarden(
    val binding: ChatInputBinding,
    val viewModel: ChatViewModel,
    val listener: BotListener
) {
    /**
     * Bound to the main looper, so polling ticks run on the UI thread; cancelPolling clears every
     * callback and message posted to it, which here are only pollingTask's.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val pollingTask = RepeatingTask()

    /**
     * Parameters of the current bot question; stored while unlocked too, so setBotLocked(true) can
     * apply them later, and cleared after an answer, on unlock and on reset.
     */
    private var botParameters: BotParameters? = null
    /**
     * Regex from the last applied parameters that typed answers must fully match; null accepts any
     * text.
     */
    private var inputPattern: String? = null
    /**
     * These three flags change only through their setters, which update the UI; teamOnline is
     * recorded even while the bot lock blocks its display.
     */
    private var botLocked: Boolean = false
    private var chatClosed: Boolean = false
    private var teamOnline: Boolean = false
    /**
     * Passed to listener.onRequest on each polling tick; may be null.
     */
    private var botRequest: HcUserModel? = null
    /**
     * Chooses between the two free text input states in restoreInputState.
     */
    private var hasAttachments = false

    /**
     * Each listener is built on first access and the same instance is returned afterwards.
     */
    private val underKeyboardListenerLazy by lazy { createUnderKeyboardListener() }
    private val chatContainerListenerLazy by lazy { createChatContainerListener() }
    private val attachmentListenerLazy by lazy { createAttachmentListener() }

    fun getChatContainerListener() = chatContainerListenerLazy
    fun getUnderKeyboardListener() = underKeyboardListenerLazy
    fun getAttachmentListener() = attachmentListenerLazy
    fun getBotRequest() = botRequest
    fun isBotLocked() = botLocked
    fun isChatClosed() = chatClosed
    fun isTeamOnline() = teamOnline
    fun setHasAttachments(has: Boolean) {
        hasAttachments = has
    }

    /**
     * Acts only on a change. Locking hides the panel and keyboard and shows any parameters saved
     * while unlocked, or hides the input; unlocking drops the parameters and request, restores
     * free text input and shows the offline panel when the team is away.
     */
    fun setBotLocked(value: Boolean) {
        if (botLocked != value) {
            botLocked = value
            if (value) {
                Logger.log(TAG, "Bot is locked chat")
                setChatContainerState(AdditionalChatContainer.State.HIDDEN)
                context.hideKeyboard()
                applyPendingParameters()
            } else {
                Logger.log(TAG, "Bot is unlocked chat")
                clearBotParameters()
                botRequest = null
                restoreInputState()
                // Null parameters select the multi-line, sentence-capitalized text type.
                applyInputType(null)
                // teamOnline was recorded while locked, so the offline panel suppressed then is
                // shown now.
                if (!teamOnline) setOnline(false)
            }
        }
    }

    fun setChatClosed(value: Boolean) {
        if (chatClosed != value) {
            chatClosed = value
            applyChatClosed(value)
        }
    }

    private fun applyChatClosed(value: Boolean) {
        when {
            value -> {
                // CLOSED is the one state setInputState accepts while chatClosed is true.
                setInputState(HcInputView.InputState.CLOSED)
                context.hideKeyboard()
                binding.keyboardController.hide()
            }
            else -> {
                // chatClosed is already false here, so this state passes the guard in
                // setInputState.
                setInputState(HcInputView.InputState.INPUT_ONLY)
                // A rating panel is hidden when a bot or agent is present; otherwise
                // setOnline(false) runs, which leaves the rating panel in place and only records
                // the team as offline and updates the agent status.
                if (binding.additionalChat.currentState == AdditionalChatContainer.State.RATING) {
                    if (botLocked || teamOnline) {
                        binding.additionalChat.setState(AdditionalChatContainer.State.HIDDEN)
                    } else {
                        setOnline(false)
                    }
                }
            }
        }
    }

    /**
     * Removes the posted polling tick and zeroes delay, so the next run starts again with the 500
     * ms step.
     */
    private fun cancelPolling() {
        handler.removeCallbacksAndMessages(null)
        pollingTask.delay = 0
    }

    /**
     * draftText defaults to the view model's draft at call time. With pending bot parameters the
     * call answers the bot, and text failing the pattern reports the format error and returns
     * before anything is sent or cleared.
     */
    fun sendInput(
        text: String? = null,
        draftText: String? = viewModel.getDraftText(),
        customText: String? = null,
        attachment: AttachmentMeta? = null,
        value: BotOption? = null
    ) {
        if (hasBotParameters()) {
            // Local copy of the mutable property, which Kotlin cannot smart-cast.
            val parameters = botParameters ?: return
            text?.let { if (!matchesPattern(it)) {
                listener.onError(getWrongFormatError())
                return
            } }
            // A yes/no answer sends the chosen option's value and label, e.g. choosing yes sends
            // answer "true"; other types send the option, if any, with the typed text.
            if (parameters.type == BotParameters.ParameterType.BOOLEAN) {
                viewModel.sendBotParameters(parameters, answer = value?.value, text = value?.text)
            } else {
                viewModel.sendBotParameters(parameters, option = value, text = text)
            }
            clearBotParameters()
            hideInput()
            // Starts polling: onRequest runs now, again 500 ms later, then every 2 s.
            pollingTask.run()
        } else {
            viewModel.sendNewMessage(text, draftText, customText, attachment)
        }
        // Both branches end with an empty text field and no picker content.
        binding.input.clearText()
        binding.keyboardController.clearContent()
    }

    fun requestRating(show: Boolean) {
        // While the bot holds the lock, both showing and hiding are ignored.
        if (botLocked) {
            Logger.log(TAG, "Rating requested: $show. Can't show 'cause bot locked chat")
            return
        }
        if (show) {
            setChatContainerState(AdditionalChatContainer.State.RATING)
        } else {
            // The rating panel goes first, since setOnline keeps an open one.
            setChatContainerState(AdditionalChatContainer.State.HIDDEN)
            setOnline(teamOnline)
        }
    }

    /**
     * Only path customer/email or customer/phone gets a prefill; any other path passes null.
     * Without a current user nothing is called.
     */
    private fun preselectUserData(parameters: BotParameters) {
        val user = viewModel.getCurrentUser() ?: return
        val path = parameters.path
        val preselectedText = when {
            path?.firstOrNull() == "customer" -> when (path?.getOrNull(1)) {
                "email" -> user.email
                "phone" -> user.phone
                else -> null
            }
            else -> null
        }
        binding.input.setPreselectedText(preselectedText)
    }

    /**
     * Whole-string match, so a pattern [0-9]+ rejects "12a" even though it contains digits.
     */
    private fun matchesPattern(input: String): Boolean {
        if (inputPattern == null) return true
        return inputPattern?.toRegex()?.matches(input) ?: false
    }

    /**
     * Email and phone keys are checked before the type, so a URL-typed email key gets the email
     * message; any other case yields null, which still reaches listener.onError.
     */
    private fun getWrongFormatError(): String? {
        val params = botParameters ?: return null
        return when {
            params.key == "customer.email" -> context.getString(R.string.hc_error_wrong_email)
            params.key == "customer.phone" -> context.getString(R.string.hc_error_wrong_phone)
            params.type == BotParameters.ParameterType.URL -> context.getString(R.string.hc_error_wrong_url)
            else -> null
        }
    }

    /**
     * teamOnline is stored before the lock check so unlocking can use it. An open rating panel is
     * left alone; otherwise online hides the panel and offline shows the offline panel only while
     * the chat is open, e.g. offline with a closed chat changes only the agent status.
     */
    fun setOnline(online: Boolean) {
        teamOnline = online
        if (botLocked) {
            Logger.log(TAG, "Online changed: $online. Can't show 'cause bot locked chat")
            return
        }
        if (binding.additionalChat.currentState != AdditionalChatContainer.State.RATING) {
            when {
                online -> setChatContainerState(AdditionalChatContainer.State.HIDDEN)
                !chatClosed -> setChatContainerState(AdditionalChatContainer.State.OFFLINE)
            }
        }
        binding.agentStatus.setTeamOnline(online)
    }

    fun setBotRequest(request: HcUserModel?) {
        botRequest = request
    }

    /**
     * Acts only while the bot holds the lock, which stays set. It calls binding.input.setState
     * directly, so NONE is applied even when the chat is closed.
     */
    fun clearChatBotRequest() {
        if (!botLocked) {
            Logger.log(TAG, "Input state: clearChatBotRequest skipped")
            return
        }
        Logger.log(TAG, "Input state: clearChatBotRequest")
        context.hideKeyboard()
        binding.additionalChat.setState(AdditionalChatContainer.State.NONE)
        binding.keyboardController.hide()
        binding.input.setState(HcInputView.InputState.NONE)
    }

    /**
     * While chatClosed is true only CLOSED is accepted; every other state is logged and dropped.
     */
    fun setInputState(state: HcInputView.InputState) {
        if (chatClosed && state != HcInputView.InputState.CLOSED) {
            Logger.log(TAG, "Chat is closed. We cant change the input state: $state")
            return
        }
        Logger.log(TAG, "Input state: ${state.name}")
        binding.input.setState(state)
    }

    private fun setChatContainerState(state: AdditionalChatContainer.State) {
        Logger.log(TAG, "Additional state: ${state.name}")
        binding.additionalChat.setState(state)
    }

    /**
     * A null text becomes the string "null", which matches neither code. The open code detaches
     * the keyboard controller from keyboard events and shows the INT picker; the close code
     * reattaches it and hides the debug view.
     */
    fun handleInputText(text: Editable?) {
        if (text.toString() == debugCode) {
            binding.keyboardController.attachedToKeyboardEvents = false
            context.hideKeyboard()
            binding.keyboardController.showContentForType(BotParameters.ParameterType.INT)
        } else if (text.toString() == debugCodeClose) {
            binding.keyboardController.attachedToKeyboardEvents = true
            setDebugMode(false)
        }
    }

    /**
     * Used when locking and toggling: replays the stored parameters or, with none, hides the
     * input.
     */
    private fun applyPendingParameters() {
        botParameters?.also { applyBotParameters(it) }
            ?: run { hideInput() }
    }

    /**
     * Picker text typed while the input holds the open code is handed to processDebugCode.
     */
    private fun sendMessage(message: String) {
        viewModel.processDebugCode(message)
    }

    /**
     * Leaves botLocked, chatClosed and teamOnline unchanged.
     */
    fun reset() {
        clearBotParameters()
        botRequest = null
        cancelPolling()
    }

    fun hasBotParameters() = botParameters != null

    /**
     * Unlike restoreInputState, the attachment choice here follows whether the view model reports
     * an online agent, not hasAttachments.
     */
    fun toggleInput() {
        when {
            botLocked -> applyPendingParameters()
            viewModel.getOnlineAgent()?.isOnline == true -> setInputState(HcInputView.InputState.INPUT_WITH_ATTACHMENTS)
            else -> setInputState(HcInputView.InputState.INPUT_ONLY)
        }
    }

    /**
     * The input type follows the current parameters even while locked; with none it falls back to
     * plain text.
     */
    fun restoreInputState() {
        if (!botLocked) {
            if (hasAttachments) setInputState(HcInputView.InputState.INPUT_WITH_ATTACHMENTS)
            else setInputState(HcInputView.InputState.INPUT_ONLY)
        }
        applyInputType(botParameters)
    }

    /**
     * For example, STRING with key customer.phone gives the phone keypad, URL gives the URI
     * variant, and null or picker types fall to the last branch.
     */
    private fun applyInputType(parameters: BotParameters?) {
        val inputType = when (parameters?.type) {
            BotParameters.ParameterType.STRING -> when (parameters?.key) {
                "customer.email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                "customer.phone" -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            BotParameters.ParameterType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }
        binding.input.setInputType(inputType)
    }

    private fun clearBotParameters() {
        botParameters = null
    }

    /**
     * Synchronized on this instance. Polling stops in every case, even when the parameters are
     * then only saved (unlocked) or dropped (chat closed, leaving any earlier parameters in
     * place).
     */
    @Synchronized fun applyBotParameters(parameters: BotParameters) {
        cancelPolling()
        if (!botLocked) {
            Logger.log(TAG, "bot doesn't locked chat but we saved params")
            botParameters = parameters
            return
        }
        if (chatClosed) {
            Logger.log(TAG, "Chat is closed. We cant show any bot things")
            return
        }
        botParameters = parameters
        // A blank hint keeps the previous one.
        if (!parameters.hint.isNullOrBlank()) {
            binding.input.hint = parameters.hint
        }
        // Overwritten every time, so a null pattern removes an earlier one.
        inputPattern = parameters.pattern
        when (parameters.type) {
            BotParameters.ParameterType.BOOLEAN -> applyRatingOptions(parameters)
            BotParameters.ParameterType.COLLECTION -> applyOptionButtons(parameters)
            BotParameters.ParameterType.INT,
            BotParameters.ParameterType.FLOAT,
            BotParameters.ParameterType.DATE -> applyPickerInput(parameters)
            BotParameters.ParameterType.STRING,
            BotParameters.ParameterType.URL -> applyDefaultInput(parameters)
            BotParameters.ParameterType.BLOCK_INPUT -> hideInput()
        }
    }

    // Number and date values are entered with the keyboard-like picker instead of the text input
    private fun applyPickerInput(parameters: BotParameters) {
        context.hideKeyboard()
        binding.additionalChat.collapse()
        setInputState(HcInputView.InputState.fromParameterType(parameters.type))
        binding.keyboardController.showContentForType(parameters.type)
    }

    /**
     * Free text path: clears picker content, sets the keyboard type for email, phone or URL and
     * prefills known user data.
     */
    private fun applyDefaultInput(parameters: BotParameters) {
        setInputState(HcInputView.InputState.fromParameterType(parameters.type))
        binding.keyboardController.clearContent()
        applyInputType(parameters)
        preselectUserData(parameters)
    }

    private fun applyOptionButtons(parameters: BotParameters) {
        applyInputOptions(
            parameters,
            parameters.options
        )
    }

    private fun applyRatingOptions(parameters: BotParameters) {
        applyInputOptions(
            parameters,
            createRatingOptions()
        )
    }

    /**
     * Null or empty options only hide the keyboard and leave the input as it was. Otherwise the
     * options are written into parameters, so the yes/no pair replaces whatever BOOLEAN parameters
     * carried, and the input shows them as choices.
     */
    private fun applyInputOptions(
        parameters: BotParameters,
        options: List<BotOption>?
    ) {
        context.hideKeyboard()
        if (options.isNullOrEmpty()) return
        parameters.options = options
        binding.keyboardController.hide()
        binding.input.showParameters(parameters)
    }

    /**
     * Values "true" and "false" become the answer sendInput sends for BOOLEAN parameters.
     */
    private fun createRatingOptions(): List<BotOption> {
        return listOf(
            BotOption(
                "true",
                context.getString(R.string.hc_bot_answer_yes)
            ),
            BotOption(
                "false",
                context.getString(R.string.hc_bot_answer_no)
            )
        )
    }

    private fun hideInput() {
        Logger.log(TAG, "hide input")
        binding.input.hideInput()
    }

    // Asks the listener for the bot request, first after 500 ms and then every 2 s
    private inner class RepeatingTask : Runnable {
        /**
         * 0 marks a fresh start; after the first tick it is 500, after later ticks 2000.
         */
        var delay = 0L

        override fun run() {
            listener.onRequest(botRequest)
            delay = if (delay == 0L) 500L else 2000L
            handler.postDelayed(this, delay)
        }
    }

    /**
     * Hiding also drops the listener. Showing hides the system keyboard and picker first; actions
     * are chosen by the bundle's "type" string and unknown types do nothing.
     */
    fun setDebugMode(show: Boolean) {
        if (!show) {
            binding.debugView.hide()
            binding.debugView.setListener(null)
            return
        }
        context.hideKeyboard()
        with(binding) {
            keyboardController.hide()
            debugView.show()
            debugView.setListener(object : DebugView.DebugListener {
                override fun onDebugAction(bundle: Bundle) {
                    when (bundle.getString("type")) {
                        "offline" -> listener.onAction(BotAction.Offline)
                        "online" -> listener.onAction(BotAction.Online)
                        "rating_hide" -> listener.onAction(BotAction.RatingHide)
                        "rating_show" -> listener.onAction(BotAction.RatingShow)
                        "MENU_SHOW_USER_DATA_VALUE" -> listener.onUserData(BotEvent.Messages(listOf(buildUserDataMessage())))
                        else -> return
                    }
                }
            })
        }
    }

    /**
     * Ratings picked in the panel go straight to viewModel.rateChat.
     */
    private fun createChatContainerListener(): AdditionalChatContainer.ActionListener {
        return object : AdditionalChatContainer.ActionListener {
            override fun onSelected(value: Int) {
                viewModel.rateChat(value)
            }
        }
    }

    private fun createUnderKeyboardListener(): UnderKeyboardAdditionalChatContainer.Listener {
        return object : UnderKeyboardAdditionalChatContainer.Listener {
            override fun onTextEntered(message: String) {
                if (binding.input.text.toString() == debugCode) {
                    sendMessage(message)
                } else {
                    binding.input.appendText(message)
                }
            }

            override fun onBackspaceEntered() {
                // Backspace is replayed as a delete key-down event on the input.
                binding.input.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            }
            override fun onDateSelected(
                year: Int,
                month: Int,
                day: Int
            ) {
                // Zero-pads month and day but not the year, e.g. month 3 and day 7 give "03 / 07 /
                // " followed by the year; the month is used as passed.
                binding.input.setText(
                    "%02d".format(month) + " / " + "%02d".format(day) + " / " + year
                )
            }
        }
    }

    /**
     * Choosing an option button or a yes/no answer submits it at once through sendInput with the
     * option as value.
     */
    private fun createAttachmentListener(): HcInputView.ItemListener {
        return object : HcInputView.ItemListener {
            override fun onItemSelected(botOption: BotOption) {
                sendInput(value = botOption)
            }
        }
    }

    /**
     * Pretty-printed Gson JSON of the current user (the text "null" if none), shown as an agent
     * text message with DEBUG_MESSAGE_ID and the current time.
     */
    private fun buildUserDataMessage(): ChatMessage {
        val user = viewModel.getCurrentUser()
        val json = GsonBuilder().setPrettyPrinting().create().toJson(user)
        val message = ChatMessage()
        message.id = DEBUG_MESSAGE_ID
        message.senderType = ItemType.TEXT_AGENT
        message.author = ChatMessage.MessageAuthor.AGENT
        message.text = json
        message.contents.add(MessageContent.TextContent(json))
        message.timestamp = System.currentTimeMillis()
        return message
    }

    /**
     * Read from the binding's root view on each access.
     */
    private val context: Context
        get() = binding.root.context

    companion object {
        private const val TAG = "ChatWarden"
        private const val debugCode = "/showdebug"
        private const val debugCodeClose = "/hidedebug"
        private const val DEBUG_MESSAGE_ID = -1

    }

    /**
     * onRequest receives botRequest on each polling tick, onAction and onUserData serve the debug
     * view, and onError gets the format message, possibly null.
     */
    interface BotListener {
        fun onRequest(botRequest: HcUserModel?)
        fun onAction(action: BotAction?)
        fun onUserData(botEvent: BotEvent?)
        fun onError(error: String?)
    }
}
