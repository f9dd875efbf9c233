package com.synevik.library

/**
 * The organisation domain that requests to "_dps_" hosts are sent to.
 */
internal interface ConnectionSettings {
    fun setDomain(domain: String?)
    fun getDomain(): String?
}
