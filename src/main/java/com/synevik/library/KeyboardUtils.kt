/*
 * Kotlin extension helpers on Context and Fragment, exposed to Java under the class name
 * KeyboardUtils. They cover themed toasts, app and device info, network and locale queries, status
 * bar and keyboard handling, intents for URLs, the dialer and email, notification channels, the
 * clipboard, storage permissions, and dp-to-pixel conversion. Most helpers keep no state.
 * showNotification wraps a RemoteMessage as NotificationData and passes it to broadcastMessage,
 * which records an analytics event and sends an ordered broadcast inside this package.
 * cancelNotification and clearNotifications keep NotificationReceiver's message history in step
 * with the notifications they cancel.
 */
@file:JvmName("KeyboardUtils")

package com.synevik.library

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.N
import android.os.Build.VERSION_CODES.O
import android.os.Build.VERSION_CODES.P
import android.os.Build.VERSION_CODES.Q
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCSystemAlertsTheme
import kotlin.math.roundToInt

/**
 * The background colour is resolved as a colour resource, and the text colour goes through toInt
 * before being resolved the same way; a null theme leaves both null so ThemedToast uses its
 * defaults.
 */
fun Context.showThemedToast(
    message: String? = null,
    @StringRes messageRes: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    theme: HCSystemAlertsTheme?
) = showToast(
    message = message,
    messageRes = messageRes,
    duration = duration,
    backgroundColor = theme?.let { getColorCompat(it.toastsBackgroundColor) },
    textColor = theme?.toastsTextColor?.toInt()?.let { getColorCompat(it) }
)

fun Context.showToast(
    message: String? = null,
    @StringRes messageRes: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    @ColorInt backgroundColor: Int? = null,
    @ColorInt textColor: Int? = null
) {
    // messageRes wins when both are given; with neither, the toast shows empty text through
    // orEmpty.
    val text = messageRes?.let { getString(it) } ?: message
    ThemedToast(this).apply {
        applyTheme(
            ThemedToast.ToastTheme(
                backgroundColor = backgroundColor,
                textColor = textColor
            )
        )
        setText(text.orEmpty())
        setDuration(duration)
        show()
    }
}

fun Context.getAppInfo(): Map<String, String> {
    val packageInfo = packageManager.getPackageInfo(applicationContext.packageName, 0)
    // From P on, longVersionCode is used, which also carries the major version code in its upper
    // 32 bits.
    val version = if (SDK_INT >= P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString()
    val versionName = packageInfo.versionName
    val packageName = applicationContext.packageName
    val osVersion = "${SDK_INT}"
    return mapOf(
        "version_code" to version,
        "version_name" to versionName.orEmpty(),
        "package_name" to packageName,
        "version_android" to "${Build.VERSION.RELEASE} (SDK: $osVersion)",
        "phone" to "${Build.MANUFACTURER} ${Build.MODEL}"
    )
}

fun Context.getConnectivityManager() =
    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun Context.getLocale(): String {
    val config = resources.configuration
    return if (SDK_INT >= N) {
        // Only the first, preferred locale is returned, e.g. "en_US".
        config.locales.get(0).toString()
    } else {
        config.locale.toString()
    }
}

@RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
fun Context.isNetworkAvailable(): Boolean {
    val netInfo = getConnectivityManager().activeNetworkInfo
    // activeNetworkInfo is null when there is no default network, which counts as unavailable.
    return netInfo != null && netInfo.isConnected
}

fun Context.clearNotifications() {
    // A null id cancels every notification of the app, and true clears the whole message history.
    cancelNotification(null, true)
}

fun Context?.isContextAlive(): Boolean {
    if (this == null) return false
    if (this is Application) return true
    // Activities count as alive until destroyed, while other contexts such as services or wrappers
    // always count as alive.
    return when (this) {
        is FragmentActivity -> !isDestroyed
        is Activity -> !isDestroyed
        else -> true
    }
}

fun Context.openPoweredByLink() {
    openUrl(
        "https://vendor.example/?utm_chatState=vendor-state-chat&utm_source=HC_chat&utm_medium=HC_Android_SDK&utm_term=app_link&utm_campaign=powered_by_link_in_chat"
    )
}

/**
 * Baseline density at which 1 dp equals 1 px.
 */
private const val DEFAULT_DPI = 160

fun Context.dpToPx(dp: Int): Int {
    return toPixels(dp.toFloat())
}

fun Context.setLightStatusBar() {
    val activity: FragmentActivity = (this as? AppCompatActivity)
        ?: (this as? Fragment)?.activity
        ?: return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val contentView = activity.findViewById<View>(android.R.id.content) ?: return
        // ORing keeps the existing system UI flags while adding dark status bar icons.
        var flags: Int = contentView.systemUiVisibility
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        contentView.systemUiVisibility = flags
    }
}

fun Context.setStatusBarColor(color: Int) {
    val activity: FragmentActivity = (this as? AppCompatActivity)
        ?: (this as? Fragment)?.activity
        ?: return

    if (activity.window?.decorView == null) return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        activity.window?.statusBarColor = color
    }
}

fun Context.hideKeyboard(view: View? = null) {
    // Receivers other than an AppCompatActivity do nothing.
    val activity = this as? AppCompatActivity ?: return
    // An explicit view wins over the focused one; with neither, nothing is hidden.
    val currentFocus = view ?: activity.currentFocus
    currentFocus?.let {
        it.clearFocus()
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open.
        manager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

@Suppress("DEPRECATION")
fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(ensureProtocol(url))
    // If no app handles the intent, startActivity throws and the analytics event below is not
    // sent; the event records the URL as given, before ensureProtocol.
    startActivity(intent)
    Analytics.sendEvent(
        this,
        SyneVik.Event.ON_ANY_OTHER_URL,
        data = hashMapOf("HC_URL" to url)
    )
}

@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.createNotificationChannel(channelId: String, @StringRes name: Int) {
    if (SDK_INT >= O) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationChannel = notificationManager.notificationChannels.find {
            it.id == channelId
        }

        // An existing channel with this id is kept unchanged, so a new name is not applied to it.
        if (notificationChannel != null) return

        val mChannel = NotificationChannel(
            channelId,
            getString(name),
            NotificationManager.IMPORTANCE_HIGH
        )
        mChannel.enableLights(true)
        mChannel.enableVibration(true)
        // A null sound makes the channel silent while lights and vibration stay on.
        mChannel.setSound(null, null)
        mChannel.setShowBadge(true)
        mChannel.lightColor = Color.GRAY
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(mChannel)
    }
}

fun Context.copyToClipboard(text: String, onCopied: (() -> Unit)? = null) {
    // The safe cast means a missing clipboard service copies nothing and skips onCopied.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    val clip = ClipData.newPlainText("HCMessageText", text)
    clipboard?.run {
        setPrimaryClip(clip)
        onCopied?.invoke()
    }
}

fun Fragment.requestStoragePermissions(requestCode: Int) {
    // Below Q both read and write are requested; from Q on only read is requested, matching
    // hasStoragePermissions.
    if (SDK_INT < Q) {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            requestCode
        )
    } else {
        requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            requestCode
        )
    }
}

fun Context.hasStoragePermissions(): Boolean {
    return if (SDK_INT < Q) {
        hasPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    } else {
        hasPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}

/**
 * An empty vararg returns true, since all on an empty array is true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean = permissions.all { permission ->
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Converts dp to pixels
 */
fun Context.toPixels(dp: Float): Int {
    val densityDpi = resources.displayMetrics.densityDpi
    // For example, 16 dp at 480 dpi gives 16 * 3 = 48 px, and at 240 dpi it gives 24 px.
    return (dp * (densityDpi / DEFAULT_DPI.toFloat())).roundToInt()
}

fun Context.dial(phone: String?) {
    val intent = Intent()
    // ACTION_DIAL only fills the dialer and places no call, so no CALL_PHONE permission is needed.
    intent.action = Intent.ACTION_DIAL
    intent.data = Uri.parse("tel: $phone")
    startActivity(intent)
}

/**
 * @param address email's receiver
 * @param subject subject of email message
 * @param body message body
 */
fun Context.sendEmail(address: String?, subject: String? = null, body: String? = null) {
    val uri = StringBuilder("mailto:").apply {
        append(Uri.encode(address))
        // The body's separator is '?' when it is the first query field and '&' after a subject.
        val fieldDivider = if (subject == null) {
            '?'
        } else {
            append("?subject=").append(Uri.encode(subject))
            '&'
        }
        if (body != null) {
            append(fieldDivider).append("body=").append(Uri.encode(body))
        }
    }.toString()
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("$uri"))
    startActivity(intent)
}

fun Context.showNotification(message: RemoteMessage, intents: List<Intent>?) {
    val notificationData = NotificationData(message)
    Logger.log("showNotification", notificationData.toString())
    broadcastMessage(notificationData, intents)
}

internal fun Context.broadcastMessage(message: NotificationData, intents: List<Intent>? = null) {
    val receiverIntent = Intent("com.synevik.sdk.ANDROID.customer")
    // setPackage limits delivery to receivers inside this app.
    receiverIntent.setPackage(packageName)
    receiverIntent.putExtra("data", message)
    Analytics.sendEvent(
        this,
        SyneVik.Event.ON_UNREAD_COUNT_CHANGED,
        data = hashMapOf("UNREAD_CHATS" to "${message.unreadCount}")
    )
    // NotificationReceiver(intents) is the ordered broadcast's result receiver, so it runs after
    // all other matching receivers, starting from RESULT_OK and seeing any result they set.
    sendOrderedBroadcast(receiverIntent, null, NotificationReceiver(intents), null, Activity.RESULT_OK, null, null)
}

fun Context.cancelNotification(notificationId: Int? = null, clearHistory: Boolean = false) {
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // With an id only that notification is cancelled; without one all of the app's notifications
    // are.
    notificationId?.let {
        notificationManager.cancel(it)
    } ?: notificationManager.cancelAll()
    // clearHistory wins and empties the whole history even when an id is given; otherwise only the
    // entry for that id is deleted, and with no id the history is left as is.
    if (clearHistory) NotificationReceiver.getMessageHistory().clear()
    else if (notificationId != null) NotificationReceiver.getMessageHistory().delete(notificationId)
}
