/*
 * Bundles the chat UI settings: allowed file types, the pre-chat form, emoji support and the
 * theme. Instances come from the Builder, whose defaults fill any setting left unset, or from the
 * public constructor. equals and hashCode compare only fileExtensions (by content), the pre-chat
 * form and the theme, while toString prints every field.
 */
package com.synevik.library.core.options

import com.synevik.library.FormField
import com.synevik.library.FileMimeTypes
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.core.options.files.FileExtension

data class HCOptions(
    val fileExtensions: Array<FileExtension>?,
    val fileMimeTypes: Array<String>?,
    val preChatFormSettings: HCPreChatForm?,
    val emojiCompatibilityEnabled: Boolean,
    var theme: HCTheme
) {

    /**
     * Passes the builder's current values on, so anything never set keeps the default given in
     * Builder.
     */
    private constructor(builder: Builder) : this(
        builder.getFileExtensions(),
        builder.getFileMimeTypes(),
        builder.getPreChatFormSettings(),
        builder.getEmojiCompatibility(),
        builder.getTheme()
    )

    /**
     * Falls back to an empty list when no pre-chat form is set.
     */
    val preChatData: List<FormField>
        get() = preChatFormSettings?.data ?: listOf()

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Needs the exact runtime class, not just an HCOptions type check.
        if (other?.javaClass != HCOptions::class.java) {
            return false
        }

        other as HCOptions

        // Arrays are compared by content, and both sides must be null or both non-null.
        if (fileExtensions != null) {
            if (other.fileExtensions == null) {
                return false
            }

            if (!fileExtensions.contentEquals(other.fileExtensions)) {
                return false
            }
        } else if (other.fileExtensions != null) {
            return false
        }

        if (preChatFormSettings != other.preChatFormSettings) {
            return false
        }

        if (theme != other.theme) {
            return false
        }

        return true
    }

    /**
     * Uses the same three fields as equals; with null extensions and a null form the result
     * reduces to theme.hashCode().
     */
    override fun hashCode(): Int {
        var result = fileExtensions?.contentHashCode() ?: 0
        result = 31 * result + (preChatFormSettings?.hashCode() ?: 0)
        result = 31 * result + theme.hashCode()
        return result
    }

    override fun toString(): String {
        return "HCOptions(fileExtensions=${fileExtensions?.contentToString()}, fileMimeTypes=${fileMimeTypes?.contentToString()}, preChatFormSettings=$preChatFormSettings, emojiCompatibilityEnabled=$emojiCompatibilityEnabled, theme=$theme)"
    }

    /**
     * Defaults: no file extensions, the default MIME type list, a DEFAULT theme, an empty pre-chat
     * form and emoji compatibility on.
     */
    class Builder {
        private var fileExtensions: Array<FileExtension>? = null

        private var fileMimeTypes: Array<String> = FileMimeTypes.defaults()

        private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        private var preChatFormSettings: HCPreChatForm = HCPreChatForm.Builder().build()
        private var emojiCompatibility: Boolean = true

        fun getFileExtensions(): Array<FileExtension>? = fileExtensions
        fun getFileMimeTypes(): Array<String> = fileMimeTypes
        fun getTheme(): HCTheme = theme
        fun getPreChatFormSettings(): HCPreChatForm = preChatFormSettings
        fun getEmojiCompatibility() = emojiCompatibility

        fun setMimeTypes(mimeTypes: Array<String>): Builder {
            fileMimeTypes = mimeTypes
            return this@Builder
        }

        @Deprecated(
            level = DeprecationLevel.ERROR,
            message = "Not used. Will be removed soon",
            replaceWith = ReplaceWith("setMimeTypes")
        )
        /**
         * Its ERROR deprecation level stops Kotlin callers from compiling calls to it, so for them
         * fileExtensions stays null.
         */
        fun setFileExtensions(fileExtensions: Array<FileExtension>): Builder {
            this.fileExtensions = fileExtensions
            return this@Builder
        }

        fun setPreChatForm(formSettings: HCPreChatForm): Builder {
            preChatFormSettings = formSettings
            return this@Builder
        }

        fun setTheme(theme: HCTheme): Builder {
            this.theme = theme
            return this@Builder
        }

        @Deprecated(message = "", replaceWith = ReplaceWith(""))
        fun enableEmojiCompatibility(enabled: Boolean): Builder {
            emojiCompatibility = enabled
            return this@Builder
        }

        fun build(): HCOptions = HCOptions(builder = this@Builder)

    }

    companion object {

        @JvmStatic fun createDefault(): HCOptions = createDefaultOptions()

        /**
         * Sets a fresh DEFAULT theme, the same kind the Builder already starts with.
         */
        private fun createDefaultOptions(): HCOptions {
            return Builder()
                .setTheme(
                    HCTheme.Builder(HCTheme.Type.DEFAULT).build()
                )
                .build()
        }
    }
}
