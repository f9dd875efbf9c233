package com.synevik.library

// The version argument is accepted but not kept.
internal class DataHolder(
    version: Int,
    private val data: NDeviceRequest
) {
    /**
     * Returns the same instance passed to the constructor; no copy is made.
     */
    fun getData() = data
}
