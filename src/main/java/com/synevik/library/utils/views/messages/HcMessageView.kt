/*
 * Renders one chat message as a vertical stack of child views, one per content part, separated by
 * transparent 12dp dividers. setParts clears the stack and sends each MessageContent subtype to
 * its own add method. Each add method copies the author flag, typeface, listeners and current
 * colors or theme controller into the new child. onThemeChanged stores the controller so parts
 * added later get it, but it only updates color fields, so existing children keep their colors
 * until the parts are rebuilt. onMeasure caps the width at a fraction of maxWidth, or of the
 * screen width when maxWidth is unset.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.ArticleView
import com.synevik.library.AttachmentMeta
import com.synevik.library.ChatMessage
import com.synevik.library.CodeMessageView
import com.synevik.library.dpToPx
import com.synevik.library.FileMessageView
import com.synevik.library.MessageContent
import com.synevik.library.MessageImageView
import com.synevik.library.QuoteItemView
import com.synevik.library.R
import com.synevik.library.LocationView
import com.synevik.library.TextPartView
import com.synevik.library.ThemeController
import com.synevik.library.ThemedText
import com.synevik.library.VideoPreviewView
import com.synevik.library.ViewStyle
import top.defaults.drawabletoolbox.DrawableBuilder
import kotlin.math.roundToInt

/**
 * Also acts as a theme listener: colors arrive through onThemeChanged and are used only by parts
 * built afterwards.
 */
internal class HcMessageView : LinearLayout, ThemeController.ThemeChangeListener {

    var textListener: TextListener? = null

    /**
     * Overwritten by every text part that is rendered, so after setParts it reflects the last text
     * part in the list.
     */
    var isOnlyEmoji = false

    /**
     * Pixel sizes read from XML attributes, falling back to the resource-based defaults below.
     */
    private var textSize = 0f
    private var emojiTextSize = 0f
    private var defaultTextSize = 0
    private var defaultEmojiTextSize = 0
    /**
     * Passed to text, code, video and quote children; replaced by android:fontFamily when that
     * attribute is set.
     */
    var typeface: Typeface? = null
    /**
     * Zero or negative means "use the screen width"; the setter forces a new layout so the cap
     * takes effect at once.
     */
    var maxWidth = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    /**
     * Fraction applied to the base width in computeMaxWidth.
     */
    var maxWidthPercent = 2f / 3
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    /**
     * Picks which color set getMessageColors returns and is copied into each child; changing it
     * does not touch children already added.
     */
    var author = false
    /**
     * Kept so that parts created after a theme change can be themed immediately.
     */
    private var themeController: ThemeController? = null
    private val parts = mutableListOf<MessageContent>()

    /**
     * Shared by every article and file child so their events come back to this view.
     */
    private val partListener = createPartListener()

    /**
     * These stay black until setTheme or onThemeChanged runs.
     */
    var colorText = Color.BLACK
    var linkColor= Color.BLACK
    var codeColor = Color.BLACK
    var codeBgColor = Color.BLACK
    var quoteBlockColor = Color.BLACK

    /**
     * All four constructors run the same setup: wrap-content params, vertical stacking, middle
     * dividers, uniform padding, then attribute reading.
     */
    constructor(context: Context) : super(context) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE

        val space = resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        setPadding(space, space, space, space)
        // With no attribute set, initAttributes falls back to the dimension resources.
        initAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE

        val space = resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        setPadding(space, space, space, space)
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE

        val space = resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        setPadding(space, space, space, space)
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        dividerDrawable = createDividerDrawable()
        showDividers = SHOW_DIVIDER_MIDDLE

        val space = resources.getDimensionPixelSize(R.dimen.hc_large_text_space)
        setPadding(space, space, space, space)
        initAttributes(context, attrs)
    }

    /**
     * Example: maxWidth 0 on a 1080px-wide display with the default 2/3 gives 1080 * 2/3 = 720px;
     * maxWidth 900 gives 600px.
     */
    private fun computeMaxWidth(maxWidth: Int): Int {
        val screenWidth: Int = if (maxWidth <= 0) {
            val size = Point()
            ((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay).getSize(size)
            size.x
        } else {
            maxWidth
        }
        return (screenWidth * maxWidthPercent).roundToInt()
    }

    /**
     * Only narrows the incoming spec and keeps its mode, so AT_MOST 1000 becomes AT_MOST 720 and
     * EXACTLY 1000 becomes EXACTLY 720; smaller specs pass through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = computeMaxWidth(maxWidth)

        var widthSpec = widthMeasureSpec
        if (maxWidth > 0) {
            if (View.MeasureSpec.getSize(widthSpec) > maxWidth) {
                val mode = View.MeasureSpec.getMode(widthSpec)
                widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, mode)
            }
        }

        super.onMeasure(widthSpec, heightMeasureSpec)
    }

    /**
     * Rebuilds all children in list order; subtypes without a branch below are skipped silently.
     */
    fun setParts(parts: List<MessageContent>?) {
        this.parts.clear()
        if (parts != null) {
            this.parts.addAll(parts)
        }

        // Runs before the empty check, so passing null or an empty list leaves the view with no
        // children.
        removeAllViews()

        if (parts == null || parts.isEmpty()) {
            return
        }

        for (part in parts) {
            if (part is MessageContent.ArticleContent) {
                addArticlePart(part)
            } else if (part is MessageContent.FileContent) {
                addFilePart(part)
            } else if (part is MessageContent.ImageContent) {
                addImagePart(part)
            } else if (part is MessageContent.VideoContent) {
                addVideoPart(part)
            } else if (part is MessageContent.LocationContent) {
                addLocationPart(part)
            } else if (part is MessageContent.TextContent) {
                addMarkdownPart(part)
            } else if (part is MessageContent.QuoteContent) {
                addQuotePart(part)
            } else if (part is MessageContent.CodeContent) {
                addCodePart(part)
            }
        }
    }

    /**
     * Appends a plain text child without clearing existing ones and without markdown or the
     * configured text size, using the current color fields.
     */
    fun setText(text: CharSequence) {
        val style = ViewStyle.Builder()
                .setPrimaryColor(linkColor)
                .setSecondaryColor(codeColor)
                .setAccentColor(codeBgColor)
                .setSurfaceColor(quoteBlockColor)
                .setTextColor(colorText)
                .setElevation(2.5f)
                .build()

        val textView = TextPartView(context, typeface, style, textListener)
        textView.textView.text = text
        addView(textView)
    }

    /**
     * Updates only the color fields; existing children are not recolored.
     */
    fun setTheme(theme: Theme) {
        colorText = theme.colorText
        linkColor = theme.linkColor
        codeColor = theme.codeColor
        codeBgColor = theme.codeBgColor
        quoteBlockColor = theme.quoteBlockColor
    }

    /**
     * Copies sizing, font, listener and author settings into the quote view, then applies the
     * theme while inside apply, before its items are set.
     */
    private fun addQuotePart(part: MessageContent.QuoteContent) {
        val view = QuoteItemView(context).apply {
            author = this@HcMessageView.author
            typeface = this@HcMessageView.typeface
            textListener = this@HcMessageView.textListener
            maxWidth = this@HcMessageView.maxWidth
            maxWidthPercent = this@HcMessageView.maxWidthPercent
            this@HcMessageView.themeController?.let { onThemeChanged(it) }
        }

        // setAuthor is called after the apply block, which already assigned author.
        view.setAuthor(author)
        view.setParts(part.items)

        addView(view)
        onPartAdded(view)
    }

    /**
     * Gets partListener, so removals, article requests and article taps from this view come back
     * through createPartListener.
     */
    private fun addArticlePart(part: MessageContent.ArticleContent) {
        val view = ArticleView(context, partListener)
        view.author = author
        view.setArticle(part.article)

        themeController?.let { view.onThemeChanged(it) }

        addView(view)
        onPartAdded(view)
    }

    private fun addFilePart(part: MessageContent.FileContent) {
        val view = FileMessageView(context, partListener)
        view.author = author
        view.setFile(part.file)

        themeController?.let { view.onThemeChanged(it) }

        addView(view)
        onPartAdded(view)
    }

    /**
     * Builds the style from the current color fields, adds the view first, then renders the
     * markdown into it and sets the size.
     */
    private fun addMarkdownPart(part: MessageContent.TextContent) {
        val style = ViewStyle.Builder()
                .setPrimaryColor(linkColor)
                .setSecondaryColor(codeColor)
                .setAccentColor(codeBgColor)
                .setSurfaceColor(quoteBlockColor)
                .setTextColor(colorText)
                .setElevation(2.5f)
                .build()

        val textView = TextPartView(context, typeface, style, textListener)

        addView(textView)
        onPartAdded(textView)

        val text = ThemedText(context, style, part.text).also { text ->
            text.parseMarkdown()
            // Also sets the shared isOnlyEmoji flag.
            isOnlyEmoji = text.isOnlyEmoji()
            text.renderer.setParsedMarkdown(textView.textView, text.parsedText ?: text.parseMarkdown())
        }

        // Example: with a 16px text size and a 40px emoji size, an emoji-only message is drawn at
        // 40px and any other text at 16px.
        textView.textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (isOnlyEmoji) this.emojiTextSize else this.textSize
        )
        // Called after the size change so the part view can adjust to the new text size.
        textView.updateLayout()
    }

    private fun addCodePart(part: MessageContent.CodeContent) {
        val v = CodeMessageView(context, typeface, textListener).apply {
            author = this@HcMessageView.author
            this@HcMessageView.themeController?.let { onThemeChanged(it) }

            setCode(part.text)
        }

        addView(v)
        onPartAdded(v)
    }

    private fun addLocationPart(part: MessageContent.LocationContent) {
        val v = LocationView(context).apply {
            author = this@HcMessageView.author
            this@HcMessageView.themeController?.let { onThemeChanged(it) }

            location = part.location
        }

        addView(v)
        onPartAdded(v)
    }

    /**
     * Uses the normal text size even when isOnlyEmoji is set.
     */
    private fun addVideoPart(part: MessageContent.VideoContent) {
        val v = VideoPreviewView(
            context = context,
            videoUrl = part.url,
            textSize = textSize,
            typeface = typeface,
            listener = textListener
        )

        themeController?.let { v.onThemeChanged(it) }

        addView(v)
        onPartAdded(v)
    }

    /**
     * Skipped only when both url and attachment are null; either one alone is enough to build the
     * image view.
     */
    private fun addImagePart(part: MessageContent.ImageContent) {
        val text = part.url
        val attachment = part.attachment

        if (text == null && attachment == null) {
            return
        }

        val v = MessageImageView(context, text, attachment, textListener)

        themeController?.let { v.onThemeChanged(it) }

        addView(v)
        onPartAdded(v)
    }

    private fun onPartAdded(v: View) {

    }

    /**
     * A null context returns early and leaves both sizes at 0.
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        if (context == null) {
            return
        }

        defaultTextSize = resources.getDimensionPixelSize(R.dimen.hc_messages_text_size)
        defaultEmojiTextSize = resources.getDimensionPixelSize(R.dimen.hc_emoji_text_size)

        if (attrs != null) {
            // No default style attribute or resource is used; the array is recycled in finally
            // even if reading fails.
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.HCMessageView, 0, 0)
            try {
                readAttributes(a)
            } finally {
                a.recycle()
            }
        } else {
            textSize = defaultTextSize.toFloat()
            emojiTextSize = defaultEmojiTextSize.toFloat()
        }
    }

    /**
     * Missing attributes fall back to the resource defaults read just before this call.
     */
    private fun readAttributes(a: TypedArray) {
        textSize = a.getDimensionPixelSize(
            R.styleable.HCMessageView_android_textSize,
            defaultTextSize
        ).toFloat()
        emojiTextSize = a.getDimensionPixelSize(
            R.styleable.HCMessageView_hc_emojiTextSize,
            defaultEmojiTextSize
        ).toFloat()

        //font family
        val fontId = a.getResourceId(R.styleable.HCMessageView_android_fontFamily, 0)
        // A resource id of 0 means no font was given, so the current typeface is kept.
        if (fontId != 0) {
            typeface = ResourcesCompat.getFont(context, fontId)
        }
    }

    /**
     * A transparent 12dp shape; with SHOW_DIVIDER_MIDDLE in a vertical layout its height becomes
     * the gap between adjacent parts.
     */
    private fun createDividerDrawable(): Drawable {
        val pxHeight = context.dpToPx(12)

        return DrawableBuilder()
                .size(pxHeight)
                .rectangle()
                .solidColor(Color.TRANSPARENT)
                .build()
    }

    /**
     * Translates child events into calls on textListener; every call is skipped while textListener
     * is null.
     */
    private fun createPartListener(): PartListener {
        return object : PartListener {
            /**
             * Lets a child remove itself from the stack.
             */
            override fun onPartRemoved(view: View) {
                removeView(view)
            }

            override fun onLocationChanged(location: ChatMessage.Location?) {
                if (location != null) {
                    textListener?.onLocation(location)
                }
            }

            /**
             * Asks the host for the article at index; the callback loads the result into the view
             * that asked.
             */
            override fun onPartChanged(index: Int, partView: ArticleView) {
                textListener?.onArticleRequest(index) { partView.setArticle(it) }
            }

            override fun onArticleChanged(article: ChatMessage.Article?) {
                if (article != null) {
                    textListener?.onArticle(article)
                }
            }

            /**
             * Forwards only when both the file and its url are non-null, with no attachment
             * metadata.
             */
            override fun onFileClick(file: ChatMessage.File?) {
                file?.url?.let { textListener?.onMediaLink(it, null) }
            }

            /** A downloaded file keeps its row; nothing else changes. */
            override fun onFileLoaded(view: FileMessageView) {}
        }
    }

    /**
     * Colors are chosen by the author flag; the controller is stored afterwards so later add
     * methods can theme their children.
     */
    override fun onThemeChanged(themeController: ThemeController) {
        val theme = themeController.getMessageColors(author)
        setTheme(theme)

        this.themeController = themeController
    }

    /**
     * Callbacks that article and file children use to report back to this view.
     */
    interface PartListener {
        fun onPartRemoved(view: View)
        fun onPartChanged(index: Int, partView: ArticleView)
        fun onLocationChanged(location: ChatMessage.Location?)
        fun onArticleChanged(article: ChatMessage.Article?)
        fun onFileClick(file: ChatMessage.File?)
        fun onFileLoaded(view: FileMessageView)
    }

    /**
     * Outgoing events for the host screen; children receive this listener directly or through
     * partListener.
     */
    interface TextListener {
        fun onTap()
        fun onLink(url: String)
        fun onVideoRequest(url: String, callback: (VideoPreviewModel) -> Unit)
        fun onMediaLink(url: String, attachment: AttachmentMeta?)
        fun onVideoPreview(videoPreview: VideoPreviewModel)
        fun onArticle(article: ChatMessage.Article)
        fun onLocation(location: ChatMessage.Location)
        fun onArticleRequest(index: Int, callback: (ChatMessage.Article) -> Unit)
        fun onMention(mention: String?)
        fun onHashtag(hashtag: String?)
        fun onEmail(email: String)
    }

    /**
     * Color set applied by setTheme; backgroundColor is accepted but not kept as a property.
     */
    class Theme constructor(
            val colorText: Int,
            val linkColor: Int,
            val codeColor: Int,
            val codeBgColor: Int,
            val quoteBlockColor: Int,
            backgroundColor: Int
    )

    companion object {
    }
}
