/*
 * Persists a single domain string in SharedPreferences under one fixed key. Writes are applied
 * asynchronously, and reads return null until a domain is stored.
 */
package com.synevik.library

import android.content.SharedPreferences

internal class DomainStorage(private val sp: SharedPreferences) : ConnectionSettings {

    override fun setDomain(domain: String?) {
        sp.edit()
            .putString(DOMAIN_KEY, domain)
            .apply()
    }

    override fun getDomain(): String? {
        return sp.getString(DOMAIN_KEY, null)
    }

    companion object {
        private const val DOMAIN_KEY = "domain"
    }

}
