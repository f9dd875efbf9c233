package com.synevik.library

/**
 * The organisation domain that requests to "_dps_" hosts are sent to.
 */
internal interface ConnectionSettings {
    /**
     * The domain is nullable both ways, so callers must handle null before building a host.
     */
    fun setDomain(domain: String?)
    fun getDomain(): String?

    /**
     * Called once the server session is dropped after a customer update (Repository.syncIfNeeded).
     * The domain itself stays: every later request, and the next log-in with the same
     * credentials, is sent to it.
     */
    fun reset() {}
}
