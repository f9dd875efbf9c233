package com.synevik.library

// The device id argument is accepted but not kept.
internal class DataHolder(
    deviceId: Int,
    private val data: NDeviceRequest
) {
    /**
     * Returns the same instance passed to the constructor; no copy is made.
     */
    fun getData() = data
}
