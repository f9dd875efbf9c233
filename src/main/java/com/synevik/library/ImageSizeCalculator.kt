/*
 * Sets up the app-wide Coil image loader and wraps it to load pictures into ImageViews or
 * callbacks, and to find Coil's disk-cache files for a URL. Every loader call goes through
 * context.imageLoader, so initImageLoader has to run first for its GIF and SVG decoders and its
 * disabled crossfade to apply. Cache lookups match file names in Coil's default cache directory
 * against OkHttp's cache key of the URL. readContentType then reads a content-type header out of
 * such a file. The remaining functions draw text or avatars into new bitmaps and do size
 * arithmetic.
 */
@file:JvmName("ImageSizeCalculator")

package com.synevik.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.createBitmap
import androidx.core.net.toFile
import androidx.core.net.toUri
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.SvgDecoder
import coil.imageLoader
import coil.request.ImageRequest
import coil.size.OriginalSize
import coil.target.Target
import coil.util.CoilUtils
import com.goodayapps.widget.AvatarDrawable
import com.synevik.library.core.options.design.HCNotificationsTheme.NotificationThemeColors
import com.synevik.library.utils.image.coil.target.ResizeTarget
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.File
import kotlin.math.roundToInt

/**
 * Installs the loader as Coil's singleton, so every later context.imageLoader call uses crossfade
 * off plus the GIF and SVG decoders.
 */
fun initImageLoader(context: Context) {
    val listenerLoaderBuilder = ImageLoader.Builder(context)
        .crossfade(false)

    val componentsBuilder = ComponentRegistry.Builder().apply {
        add(GifDecoder())
        add(SvgDecoder(context))
    }.build()

    Coil.setImageLoader(listenerLoaderBuilder.componentRegistry(componentsBuilder).build())
}

/**
 * Менеджер загрузки картинок, в который прокинут target
 */
fun loadImage(imageView: ImageView, imageUrl: String?) {
    // When isContextAlive returns false, or the URL is null, the call ends quietly and no error
    // drawable is shown.
    if (!imageView.context.isContextAlive()) return
    if (imageUrl == null) return

    // apply(builder) runs after .target(imageView), so its ResizeTarget wrapping the same view
    // replaces the plain view target.
    val builder : (ImageRequest.Builder) -> Unit = {
        it.size(OriginalSize)
        it.error(R.drawable.hc_image_placeholder)
        it.target(ResizeTarget(imageView))
    }

    val webUrlPattern =
        """(http:\/\/www\.|https:\/\/www\.|http:\/\/|https:\/\/)?[a-zA-Z0-9]+([\-\.]{1}[a-zA-Z0-9]+)*\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\/?\S*)?"""
    if (imageUrl.matches(webUrlPattern.toRegex())) {
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(imageUrl)
                .target(imageView)
                .apply(builder)
                .build()
        )
    } else {
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(imageUrl.toUri())
                .target(imageView)
                .apply(builder)
                .build()
        )
    }
}

/**
 * Works like loadImage, but the attachment's uri is loaded as given. A transparent ColorDrawable
 * with 1×1 bounds stands in while loading.
 */
fun ImageView.loadImage(thumbnail: AttachmentMeta?) {
    if (!this.context.isContextAlive()) return
    if (thumbnail ==null) return
    val placeholder = ColorDrawable(0).apply {
        setBounds(0, 0, 1, 1)
    }
    val builder: (ImageRequest.Builder) -> Unit = { builderInternal ->
        builderInternal.size(OriginalSize)
        builderInternal.placeholder(placeholder)
        builderInternal.error(R.drawable.hc_image_placeholder)
        builderInternal.target(ResizeTarget(this))
    }

    context.imageLoader.enqueue(
        ImageRequest.Builder(context)
            .data(thumbnail.uri)
            .target(this)
            .apply(builder)
            .build()
    )
}

/**
 * Unlike the other loaders, this one has no error drawable and no ResizeTarget, and it loads the
 * URL straight into the view.
 */
fun ImageView.loadImageWithTransform(imageUrl: String) {
    if (!this.context.isContextAlive()) return
    this.context.imageLoader.enqueue(
        ImageRequest.Builder(this.context)
            .data(imageUrl)
            .target(this)
            .transformations(CropTransformation())
            .build()
    )
}

/**
 * Returns the first lowercase "content-type: x/y" match from the cached ".0" file, or null when
 * there is no file or no match. \w does not match "+", so "image/svg+xml" yields "image/svg".
 */
fun readContentType (imageUrl: String, context: Context) : String? {
    val cashedPath = findCachedUri(imageUrl, context)?.toFile() ?: return null
    return if(!cashedPath.exists()) null
    else {
        cashedPath.bufferedReader().use { reader ->
            reader.lineSequence()
                .forEach { line ->
                    val pattern = "content-type: (\\w+/\\w+)".toRegex()
                    val groupedContentType = pattern.find(line)?.groups?.get(1)
                    // return@use leaves the use block, which closes the reader, and becomes the
                    // function's result.
                    if (groupedContentType != null) return@use groupedContentType.value
                }
            return@use null
        }
    }
}

/**
 * Обе функции ищут файл в кэше Coil и отличаются только суффиксом имени файла
 */
internal fun findCachedUri(imageUrl: String, context: Context): Uri? =
    findCachedUriWithSuffix(imageUrl, context, ".0")

internal fun findSecondaryCachedUri(imageUrl: String, context: Context): Uri? =
    findCachedUriWithSuffix(imageUrl, context, ".1")

internal fun findCachedUriWithSuffix(
    imageUrl: String,
    context: Context,
    suffix: String
): Uri? {
    // A string that is an existing local path returns that file at once, whatever suffix was asked
    // for.
    getExistingFileUri(imageUrl)?.let { return it }
    val httpUrl = imageUrl.toHttpUrlOrNull() ?: return null

    // Only the cache's directory is used here; entries are found by file name, not through the
    // cache itself.
    val cacheDir = CoilUtils.createDefaultCache(context).directory

    // A file matches when its name ends with the suffix and contains Cache.key of the URL. The
    // list is reversed, so the last match in listFiles order is chosen.
    cacheDir?.listFiles()?.reversed()?.firstOrNull { file ->
        file.name.endsWith(suffix) && file.name.contains(Cache.key(httpUrl))
    }?.let { return@findCachedUriWithSuffix Uri.fromFile(it) }
    return null
}

private fun getExistingFileUri(imageUrl: String?): Uri? {
    imageUrl ?: return null
    val file = File(imageUrl)

    return if (file.exists()) Uri.fromFile(file) else null
}


/**
 * If textSize is not positive, it becomes a third of the width; for example, width 120 gives 40f.
 * The layout is twice the rounded size wide (80 px), so longer text wraps. All lines are drawn,
 * but only the first is used for centering.
 */
fun createTextBitmap(
    text: String, @ColorInt textColor: Int, @ColorInt backgroundColor: Int,
    withSize: Int, heightSize: Int, textSize: Float = -1f
): Bitmap {

    val textSizeFinal: Float = if (textSize <= 0) {
        withSize / 3f
    } else textSize

    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { this.textSize = textSizeFinal; color = textColor }

    val bitmap = createBitmap(withSize, heightSize, Bitmap.Config.ARGB_8888)
    val dynamicLayout = StaticLayout(
        text, textPaint, (textSizeFinal.roundToInt() * 2),
        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
    )

    val left = dynamicLayout.getLineLeft(0)
    val width = dynamicLayout.getLineWidth(0)
    val bottom = dynamicLayout.getLineBottom(0)
    val canvas = Canvas(bitmap).apply {
        drawColor(backgroundColor)
        // The horizontal shift centers the first line's width and cancels its left offset. The
        // vertical shift centers its bottom; for example, height 120 and bottom 47 give 36.5.
        translate((withSize - width) / 2f - left, (heightSize - bottom.toFloat()) / 2f)
    }
    dynamicLayout.draw(canvas)

    return bitmap
}

// Пропорциональный пересчёт: max / dp * density
fun scaleToPixels(dp: Float, density: Float, max: Int): Int =
    (max / dp * density).roundToInt()

fun createAvatarBitmap(
    context: Context,
    backgroundColor: Int,
    placeholderText: String,
    theme: NotificationThemeColors,
    drawable: Drawable? = null
): Bitmap {
    // A non-null theme.background overrides the backgroundColor parameter, which is shadowed here.
    val backgroundColor = theme.background ?: backgroundColor
    val textColor = theme.text

    // Side length of both the drawable and the bitmap. The placeholder text size is a third of it,
    // about 66.7.
    val avatarSize = 200
    val avatar = AvatarDrawable.Builder().apply {
        drawable(drawable)
        size(avatarSize)
        backgroundColor(backgroundColor)
        volumetric(AvatarDrawable.Volumetric.PLACEHOLDER)
        setPlaceholder(
            AvatarDrawable.Placeholder.Builder().apply {
                size(avatarSize.toFloat() / 3)
                text(placeholderText)
                color(textColor)
                typeface(ResourcesCompat.getFont(context, R.font.open_sans_medium))
            }.build()
        )
    }.build()

    val bitmap = createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(bitmap)
    avatar.draw(canvas)

    return bitmap
}


/**
 * Null data is handed to Coil unchanged, and there is no context check. Coil's Target callbacks
 * are forwarded as they come, and ARGB_8888 is requested.
 */
fun loadDrawable(
    context: Context,
    data: String?,
    onSuccess: (Drawable?) -> Unit,
    onError: (Drawable?) -> Unit
) {
    context.imageLoader.enqueue(
        ImageRequest.Builder(context)
            .data(data)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    onSuccess.invoke(result)
                }

                override fun onError(error: Drawable?) {
                    onError.invoke(error)
                }
            })
            .build()
    )
}

/** The height that keeps a width × height picture in proportion at [maxWidth]; 0 for no width. */
fun calculateHeight(width: Float, height: Number, maxWidth: Int): Int =
    if (width > 0f) (maxWidth * height.toFloat() / width).toInt() else 0
