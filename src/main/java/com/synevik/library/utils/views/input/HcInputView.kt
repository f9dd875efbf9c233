/*
 * A chat message input panel that shows one of several layouts: a free-text editor, typed
 * parameter entry, a closed-chat placeholder, or a card of selectable bot options. setState
 * records the new state and passes the matching view update to collapse(). showParameters does the
 * same for option lists. onThemeChanged must run before the send-button accessors or an option
 * list are used, because it alone sets the lateinit themeController. The state also picks the
 * formatter that messageText applies to the raw editor text. Option picks flow from the
 * MenuController through onAnswerSelected to the ItemListener.
 */
package com.synevik.library.utils.views.input

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.synevik.library.ChatMessage.BotOption
import com.synevik.library.ChatMessage.BotParameters
import com.synevik.library.HcColorUtils
import com.synevik.library.FloatTextFormatter
import com.synevik.library.HttpsUrlNormalizer
import com.synevik.library.Logger
import com.synevik.library.MenuController
import com.synevik.library.ThemeController
import com.synevik.library.TrimIndentFormatter
import com.synevik.library.formatDate
import com.synevik.library.UsDateFormatter
import com.synevik.library.R
import com.synevik.library.dpToPx
import com.synevik.library.core.options.design.HCMessageAreaTheme
import com.synevik.library.utils.views.edit_text.RichEditText
import com.synevik.library.utils.views.expandablelayout.HcExpandableLayout
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class HcInputView constructor(
    context: Context, attrs: AttributeSet? = null
) : HcExpandableLayout(context, attrs), ThemeController.ThemeChangeListener,
    MenuController.MenuItemClickListener {

    /**
     * Editor whose text, filters, hint and focus the state changes rewrite; every text accessor
     * reads from it.
     */
    private val messageEdit: RichEditText
    private val bottomOutline: View
    private val messageArea: View
    private val attachmentsButton: ImageView
    private val sendIconButton: ImageView
    private val sendTextButton: TextView
    private val buttonsContainer: FrameLayout
    /**
     * Overlay that date and number states show over the message area; see showMessageAreaBlock.
     */
    private val messageAreaBlock: View
    private val closedChatPlaceholder: ViewGroup
    /**
     * Receives option picks from onAnswerSelected; with no listener set, the pick is dropped.
     */
    private var listener: ItemListener? = null
    /**
     * Assigned only in onThemeChanged; getSendButton, setSendClickListener, setSendEnabled and
     * showOptionList throw if they run before it.
     */
    private lateinit var themeController: ThemeController
    /**
     * Starts as HIDDEN, so a first setState(HIDDEN) is skipped as unchanged.
     */
    private var state: InputState = InputState.HIDDEN

    /**
     * Formatted text for sending, recomputed on each read according to the current state.
     */
    val messageText: String
        get() = getMessageTextValue()

    /**
     * Raw editor content, without the state-based formatting that messageText applies.
     */
    val text: CharSequence? get() = messageEdit.text

    /**
     * Stored value and editor hint are set together, but resetInputViews later replaces only the
     * editor hint with the default string.
     */
    var hint: CharSequence? = null
        set(value) {
            field = value
            messageEdit.hint = value
        }

    /**
     * Views are looked up right after inflation; setupListeners must come last because it uses
     * them.
     */
    init {
        inflate(context, R.layout.layout_hc_input_view, this)
        this.messageEdit = findViewById(R.id.edtMsg)
        this.bottomOutline = findViewById(R.id.bottomOutline)
        this.messageArea = findViewById(R.id.message_area)
        this.attachmentsButton = findViewById(R.id.buttonAttachments)
        this.sendIconButton = findViewById(R.id.btnSendIcon)
        this.sendTextButton = findViewById(R.id.btnSendText)
        this.buttonsContainer = findViewById(R.id.buttonsContainer)
        this.messageAreaBlock = findViewById(R.id.message_area_block)
        this.closedChatPlaceholder = findViewById(R.id.closed_chat_placeholder_view)
        setupListeners()
    }

    /**
     * Forwards focus and clicks on the panel and message area to the editor, logs the formatted
     * text after each edit, and applies the initial layout.
     */
    private fun setupListeners() {
        setOnFocusChangeListener { v, hasFocus -> if (hasFocus) messageEdit.requestFocus() }
        messageArea.setOnClickListener { messageEdit.requestFocus() }

        messageEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Reading messageText here runs the state's formatter on every keystroke.
                Logger.log("InputView", messageText)
            }
        })

        resetInputViews()
    }

    /**
     * Only URL, date and float states get dedicated formatters; every other state, INPUT_INT
     * included, uses TrimIndentFormatter.
     */
    private fun getMessageTextValue(): String {
        return when (state) {
            InputState.INPUT_ONLY_URL -> HttpsUrlNormalizer()
            InputState.INPUT_DATE -> UsDateFormatter()
            InputState.INPUT_FLOAT -> FloatTextFormatter()
            else -> TrimIndentFormatter()
        }.format(messageEdit.text)
    }

    /**
     * Picks the icon or the text send button from the current theme's button type, matching the
     * one onThemeChanged made visible.
     */
    private fun getSendButton(): View {
        return if (themeController.theme.messageArea.buttonType === HCMessageAreaTheme.ButtonType.ICON)
            sendIconButton else sendTextButton
    }

    /**
     * Prefills the editor with today's date as month, day and four-digit year, separated by spaced
     * slashes.
     */
    private fun setCurrentDate() {
        val millis = System.currentTimeMillis()
        val format = "MM / dd / yyyy"
        val date = formatDate(millis, format)
        setText(date)
    }

    /**
     * Attaches only to the button chosen by the theme at call time, so call it after
     * onThemeChanged and again if the button type changes.
     */
    fun setSendClickListener(listener: View.OnClickListener?) {
        getSendButton().setOnClickListener(listener)
    }

    /**
     * Removing clickability and focusability along with visibility keeps the hidden overlay from
     * taking input or focus.
     */
    private fun hideMessageAreaBlock() {
        messageAreaBlock.visibility = GONE
        messageAreaBlock.isClickable = false
        messageAreaBlock.isFocusable = false
        messageAreaBlock.clearFocus()
    }

    /**
     * When shown, the overlay becomes clickable and focusable and pulls focus to itself, so the
     * editor loses focus in date and number states.
     */
    private fun showMessageAreaBlock() {
        messageAreaBlock.visibility = VISIBLE
        messageAreaBlock.isClickable = true
        messageAreaBlock.isFocusable = true
        messageAreaBlock.requestFocus()
    }

    private fun setAttachmentsVisible(visible: Boolean) {
        attachmentsButton.visibility = if (visible) VISIBLE else GONE
    }

    fun setAttachmentsClickListener(listener: View.OnClickListener?) {
        attachmentsButton.setOnClickListener(listener)
    }

    fun clearText() {
        messageEdit.text?.clear()
    }

    /**
     * The expansion listener is cleared before collapsing. setState(HIDDEN) then either stores
     * HIDDEN or returns at once if the state is already HIDDEN.
     */
    fun hideInput() {
        setOnExpansionUpdateListener(null)
        collapse()
        resetInputViews()
        setState(InputState.HIDDEN)
    }

    /**
     * The soft keyboard is requested only if the input method service resolves; otherwise only
     * focus moves.
     */
    fun requestInputFocus() {
        messageEdit.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(messageEdit, InputMethodManager.SHOW_IMPLICIT)
    }

    fun addTextWatcher(watcher: TextWatcher) {
        messageEdit.addTextChangedListener(watcher)
    }

    fun setText(text: CharSequence?) {
        messageEdit.setText(text)
    }

    /**
     * Applies theme colours and icons to every child view. The text button's colour follows the
     * main colour: the custom one if set, otherwise the outgoing bubble colour.
     */
    override fun onThemeChanged(themeController: ThemeController) {
        this.themeController = themeController
        val theme = themeController.theme
        val useIconButton = theme.messageArea.buttonType == HCMessageAreaTheme.ButtonType.ICON
        val mainColor: Int =
            if (themeController.isCustomMainColorUsed()) themeController.getMainColor() else themeController.getColor(
                "chatArea.outcomingBubbleColor"
            )

        sendIconButton.visibility = if (useIconButton) VISIBLE else GONE
        sendTextButton.visibility = if (useIconButton) GONE else VISIBLE
        val bgColor: Int = themeController.getColor("messageArea.backgroundColor")
        messageArea.setBackgroundColor(bgColor)
        messageEdit.setTextColor(themeController.getColor("messageArea.inputFieldTextColor"))
        // When the theme has no hint colour, the hint uses the text colour for the background at a
        // 0.35 alpha factor.
        messageEdit.setHintTextColor(
            themeController.getNullableColor("messageArea.inputFieldTextHintColor")
                ?: HcColorUtils.withAlphaFactor(
                    HcColorUtils.getTextColorOf(bgColor),
                    0.35f
                )
        )
        bottomOutline.setBackgroundColor(themeController.getColor("messageArea.outlineColor"))
        attachmentsButton.setImageResource(theme.messageArea.attachmentsIcon)
        sendIconButton.setBackgroundResource(theme.messageArea.buttonSendBackgroundSelector)
        // Auto-painted themes tint the attachments icon with the readable text colour at a 0.35
        // alpha factor, so it matches the hint.
        if (theme.shouldPaintIconsAutomatically) {
            val color =
                HcColorUtils.withAlphaFactor(HcColorUtils.getReadableTextColor(bgColor), 0.35f)
            attachmentsButton.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        // A theme-supplied button text colour is used only when no custom main colour is set;
        // otherwise the enabled state gets the main colour and the disabled state gets it at a 0.2
        // alpha factor.
        if (themeController.isCustomMainColorUsed() || themeController.getNullableColor("messageArea.buttonTextColor") == null) {
            val colorStateList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled)
                ),
                intArrayOf(
                    mainColor,
                    HcColorUtils.withAlphaFactor(mainColor, 0.2f)
                )
            )
            sendTextButton.setTextColor(colorStateList)
        } else {
            sendTextButton.setTextColor(
                ContextCompat.getColorStateList(
                    context,
                    theme.messageArea.buttonTextColor
                )
            )
        }
    }

    /**
     * Swaps the text entry for the option area. The outline goes INVISIBLE rather than GONE, so
     * its space stays.
     */
    private fun showParameterViews(params: BotParameters) {
        messageArea.visibility = View.GONE
        closedChatPlaceholder.visibility = View.GONE
        bottomOutline.visibility = View.INVISIBLE
        buttonsContainer.visibility = View.VISIBLE
        val options = params.options ?: emptyList()
        // Earlier cards are removed so repeated calls do not stack option lists.
        buttonsContainer.removeAllViews()
        // Only BOOLEAN and COLLECTION parameters produce a list; any other type leaves the option
        // area empty.
        when (params.type) {
            BotParameters.ParameterType.BOOLEAN -> showOptionList(MenuController.AnswerDisplayMode.BOOLEAN, options)
            BotParameters.ParameterType.COLLECTION -> showOptionList(
                MenuController.AnswerDisplayMode.OPTION_SELECTION,
                options
            )
            else -> {}
        }
    }

    override fun onAnswerSelected(item: BotOption) {
        listener?.onItemSelected(item)
    }

    fun sendKeyEvent(keyEvent: KeyEvent) {
        messageEdit.dispatchKeyEvent(keyEvent)
    }

    fun appendText(sequence: CharSequence) {
        messageEdit.append(sequence)
    }

    /**
     * Unlike setState, this does not change the stored state.
     */
    fun showParameters(parameters: BotParameters) {
        collapse { showParameterViews(parameters) }
    }

    fun setOnInputFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener) {
        messageEdit.onFocusChangeListener = onFocusChangeListener
    }

    /**
     * Selects the whole new text, so the next keystroke replaces it; null selects the empty range
     * 0 to 0.
     */
    fun setPreselectedText(text: CharSequence?) {
        setText(text)
        messageEdit.setSelection(0, if (text == null) 0 else text.length)
    }

    fun setRichTextListener(listener: RichEditText.RichEditListener) {
        messageEdit.setListener(listener)
    }

    /**
     * Like setSendClickListener, this affects only the send button chosen by the current theme.
     */
    fun setSendEnabled(enabled: Boolean) {
        getSendButton().isEnabled = enabled
    }

    /**
     * The state is stored before any checks. NONE is recorded but changes no views. For HIDDEN,
     * hideInput calls setState(HIDDEN) again, which sees an unchanged state and returns, so the
     * recursion stops after one pass.
     */
    fun setState(newState: InputState) {
        Logger.log("InputView", newState.name)
        val currentState: InputState = state
        state = newState
        if (currentState == newState || newState == InputState.NONE) {
            Logger.log(
                "InputView", "The State is skipped: current " + currentState + ", new: " + newState
            )
            return
        }
        if (newState == InputState.HIDDEN) {
            hideInput()
            return
        }
        collapse { updateInputVisibility(newState) }
    }

    /**
     * Restores the default text layout and clears input filters first, so the float pattern never
     * carries over into other states.
     */
    private fun updateInputVisibility(inputState: InputState) {
        messageArea.visibility = View.VISIBLE
        bottomOutline.visibility = View.VISIBLE
        buttonsContainer.visibility = View.GONE
        closedChatPlaceholder.visibility = View.VISIBLE
        closedChatPlaceholder.visibility = View.GONE
        messageEdit.filters = arrayOf()
        // The blocking overlay goes with every state change too; date and number inputs show it again.
        hideMessageAreaBlock()
        // Only the free-text states request focus and the keyboard; date and number states keep
        // focus on the overlay.
        when (inputState) {
            InputState.NONE,
            InputState.INPUT_ONLY,
            InputState.INPUT_ONLY_URL -> {
                setAttachmentsVisible(false)
                requestInputFocus()
            }

            InputState.INPUT_WITH_ATTACHMENTS -> {
                setAttachmentsVisible(true)
                requestInputFocus()
            }

            InputState.INPUT_DATE -> {
                setAttachmentsVisible(false)
                showMessageAreaBlock()
                setCurrentDate()
            }

            InputState.INPUT_INT -> {
                setAttachmentsVisible(false)
                showMessageAreaBlock()
            }

            InputState.INPUT_FLOAT -> {
                setAttachmentsVisible(false)
                // The pattern must match the whole text. It allows digits with at most five after
                // a single point, e.g. 3.14159 passes but 3.141592 does not. With no point, at
                // most five digits pass, so 123456 is refused while 12345.6 is accepted.
                messageEdit.filters = arrayOf(PatternInputFilter("([0-9]*[.])?[0-9]{0,5}"))
                showMessageAreaBlock()
            }

            // The message area goes INVISIBLE so its space stays while the placeholder shows in
            // its place.
            InputState.CLOSED -> {
                bottomOutline.visibility = View.VISIBLE
                buttonsContainer.visibility = View.GONE
                messageArea.visibility = View.INVISIBLE
                closedChatPlaceholder.visibility = View.VISIBLE
            }

            else -> {}
        }
    }

    /**
     * Builds a card with a 15dp top margin and 7dp elevation and radius, holding a padded scroll
     * view around a MenuController. The controller is themed from themeController and reports
     * picks back to this view.
     */
    private fun showOptionList(
        answerDisplayMode: MenuController.AnswerDisplayMode, items: List<BotOption>
    ) {
        val dp15 = context.dpToPx(15)
        val cardView = HcOptRoundCardView(context)
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, dp15, 0, 0)
        cardView.layoutParams = layoutParams
        cardView.setCardElevation(cardView.context.dpToPx(7).toFloat())
        cardView.setRadius(cardView.context.dpToPx(7).toFloat())
        cardView.applyRoundCorners()
        val scrollView = ScrollView(context)
        scrollView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        scrollView.setPadding(dp15, dp15, dp15, dp15)
        cardView.addView(scrollView)
        val menuController = MenuController(context)
        menuController.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        menuController.onThemeChanged(themeController)
        menuController.setItems(items, answerDisplayMode)
        menuController.setListener(this)
        scrollView.addView(menuController)
        buttonsContainer.addView(cardView)
    }

    fun setInputEnabled(enabled: Boolean) {
        messageEdit.isEnabled = enabled
    }

    fun setInputType(inputType: Int) {
        messageEdit.inputType = inputType
    }

    fun setListener(listener: ItemListener?) {
        this.listener = listener
    }

    /**
     * Shows the message area and outline, hides attachments and the overlay, and restores the
     * default hint string.
     */
    private fun resetInputViews() {
        messageArea.visibility = View.VISIBLE
        bottomOutline.visibility = View.VISIBLE
        attachmentsButton.visibility = View.GONE
        messageEdit.setHint(R.string.hc_message_hint)
        hideMessageAreaBlock()
    }

    interface ItemListener {
        fun onItemSelected(botOption: BotOption)
    }

    // Rejects an edit when the resulting text no longer matches the pattern.
    class PatternInputFilter(private val pattern: String) : InputFilter {
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int
        ): CharSequence? {
            val newVal = dest?.toString().orEmpty().substring(0, dstart) +
                    source.subSequence(start, end).toString() + dest?.toString()
                .orEmpty().substring(dend)
            return (if (newVal.matches(pattern.toRegex())) null else
                (if (source.isEmpty()) dest!!.subSequence(dstart, dend) else ""))
        }
    }

    enum class InputState {
        NONE, CLOSED, HIDDEN, INPUT_ONLY, INPUT_ONLY_URL, INPUT_WITH_ATTACHMENTS, INPUT_INT, INPUT_FLOAT, INPUT_DATE;

        companion object {
            /**
             * BOOLEAN, COLLECTION and any other unlisted types map to NONE, which setState stores
             * without changing views; those types are shown through showParameters instead.
             */
            fun fromParameterType(type: BotParameters.ParameterType): InputState {
                when (type) {
                    BotParameters.ParameterType.URL -> return INPUT_ONLY_URL
                    BotParameters.ParameterType.STRING -> return INPUT_ONLY
                    BotParameters.ParameterType.INT -> return INPUT_INT
                    BotParameters.ParameterType.FLOAT -> return INPUT_FLOAT
                    BotParameters.ParameterType.DATE -> return INPUT_DATE
                    else -> return NONE
                }
            }
        }
    }
}
