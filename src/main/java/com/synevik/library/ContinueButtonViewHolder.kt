/*
 * Binds the pre-chat continue button and assumes the item view is an AppCompatButton. With a
 * custom main color it tints the current background drawable; otherwise it applies the theme's
 * selector resource. In both cases the text color is derived from the main color, and clicks go to
 * the listener's onSubmit.
 */
package com.synevik.library

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.synevik.library.core.options.design.HCTheme

internal class ContinueButtonViewHolder(itemView: View, private val theme: HCTheme) :
    RecyclerView.ViewHolder(itemView) {

    fun bind(listener: PreChatAdapter.PreChatListener) {
        with(itemView as AppCompatButton) {
            if (theme.usesCustomMainColor()) {
                background.current.tintWithColor(
                    (itemView as AppCompatButton).context,
                    theme.mainColor
                )
            } else {
                setBackgroundResource(theme.preChatTheme.buttonContinueBackgroundSelector)
            }

            setTextColor(
                theme.mainColor.resolveColor(context).textColor()
            )
            setOnClickListener { listener.onSubmit() }
        }
    }
}
