/*
 * Gathers device and app facts into request bodies for device registration. buildRequestInfo fills
 * a DeviceInfo from the push token, app info, build constants, locale, timezone, network type and
 * free memory. createDeviceRequest wraps held device info, an optional user and the application id
 * into the nested NDeviceRequest shape.
 */
package com.synevik.library

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.synevik.library.core.models.user.HCUser
import java.util.TimeZone

internal object RequestInfoFactory {

    @JvmStatic
    fun buildRequestInfo(context: Context, firebaseToken: String): DeviceInfo {
        return DeviceInfo().apply {
            val token = firebaseToken
            val appInfo = context.getAppInfo()
            // A blank token leaves deviceId at whatever DeviceInfo starts with and only logs the
            // fact.
            if (token.isNotBlank()) {
                deviceId = token
            } else {
                Logger.debug("HCDLog", "firebase token is blank")
            }

            appVersion = appInfo["version_name"]
            sdkVersion = "3.2.6"
            deviceManufacturer = Build.MANUFACTURER.toString()
            // Reads the value the DeviceInfo was just constructed with, so the result is its
            // initial count plus one.
            sessions = this.sessions + 1
            timezone = TimeZone.getDefault().id
            deviceModel = Build.MODEL.toString()
            locale = context.getLocale()
            osVersion = "Android ${Build.VERSION.RELEASE} (SDK: ${Build.VERSION.SDK_INT})"
            network = getNetworkType(context)
            deviceFreeMemory = getAvailableMemory(context)
        }
    }

    private fun getNetworkType(context: Context): String? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Stays unknown when there is no active network, when the type is neither Wi-Fi nor
        // mobile, or when the mobile subtype is NETWORK_TYPE_UNKNOWN.
        var networkType = "NETWORK_TYPE_UNKNOWN"
        val info = cm.activeNetworkInfo
        val type = info?.type

        if ((type != null) && (type == ConnectivityManager.TYPE_WIFI)) {
            networkType = "NETWORK_TYPE_WIFI"
        } else if ((type != null) && (type == ConnectivityManager.TYPE_MOBILE)) {
            val subType = info!!.subtype
            // Each listed subtype maps to its constant's name; any subtype not listed falls to the
            // generic NETWORK_TYPE_MOBILE.
            when (subType) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> networkType = "NETWORK_TYPE_1xRTT"
                TelephonyManager.NETWORK_TYPE_CDMA -> networkType = "NETWORK_TYPE_CDMA"
                TelephonyManager.NETWORK_TYPE_EDGE -> networkType = "NETWORK_TYPE_EDGE"
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> networkType = "NETWORK_TYPE_EVDO_0"
                TelephonyManager.NETWORK_TYPE_EVDO_A -> networkType = "NETWORK_TYPE_EVDO_A"
                TelephonyManager.NETWORK_TYPE_GPRS -> networkType = "NETWORK_TYPE_GPRS"
                TelephonyManager.NETWORK_TYPE_HSDPA -> networkType = "NETWORK_TYPE_HSDPA"
                TelephonyManager.NETWORK_TYPE_HSPA -> networkType = "NETWORK_TYPE_HSPA"
                TelephonyManager.NETWORK_TYPE_HSUPA -> networkType = "NETWORK_TYPE_HSUPA"
                TelephonyManager.NETWORK_TYPE_IDEN -> networkType = "NETWORK_TYPE_IDEN"
                TelephonyManager.NETWORK_TYPE_UMTS -> networkType = "NETWORK_TYPE_UMTS"
                // Unknown
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> {
                }
                else -> networkType = "NETWORK_TYPE_MOBILE"
            }
        }

        return networkType
    }

    /**
     * Returns the system's available memory in bytes as reported by ActivityManager.MemoryInfo,
     * not the memory free to this app.
     */
    private fun getAvailableMemory(context: Context): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    @JvmStatic
    fun createDeviceRequest(
        deviceInfo: DeviceInfoHolder?,
        user: HCUser?,
        deviceId: Int,
        applicationId: Int
    ): NDeviceRequest {
        // A missing deviceInfo or missing data gives an empty NDeviceRequest instead of null.
        if (deviceInfo == null || deviceInfo.data == null) {
            return NDeviceRequest()
        }

        // With no user the customer relationship is null, while the application relationship is
        // always present.
        val customer = user?.let { DeviceCustomerWrapper(it) }
        val application = DeviceApplicationResponse(NDeviceApplicationData(applicationId))
        val relationships = DeviceRelationships(customer, application)
        // The Int deviceId parameter goes into the attributes alongside the held device info.
        val attributes = DeviceAttributes(deviceInfo, deviceId)
        return NDeviceRequest(NDeviceData(attributes, relationships))
    }
}
