// Stand-in for androidx.emoji's EmojiTextView (not served by any registry here):
// a plain TextView; the platform draws emoji itself.
package androidx.emoji.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class EmojiTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr)
