/*
 * Wraps a bearer token, an optional refresh token and a lifetime counted from creation; equality
 * and hashing use all four fields.
 */
package com.synevik.library

class AuthToken(
    var refreshToken: String? = null,
    val token: String,
    private var expirySeconds: Int = 0,
    private val createdAtMillis: Long = System.currentTimeMillis()
) {
    fun isExpired(): Boolean {
        // Elapsed time truncates to whole seconds: with expirySeconds 4, a token 4900 ms old is
        // not expired; the default 0 expires after one full second.
        return (System.currentTimeMillis() - createdAtMillis) / 1000 > expirySeconds
    }

    override fun toString() = "Bearer $token"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthToken) return false
        if (refreshToken != other.refreshToken) return false
        if (token != other.token) return false
        if (expirySeconds != other.expirySeconds) return false
        if (createdAtMillis != other.createdAtMillis) return false
        return true
    }

    override fun hashCode(): Int {
        var result = refreshToken?.hashCode() ?: 0
        result = 31 * result + token.hashCode()
        result = 31 * result + expirySeconds
        result = 31 * result + createdAtMillis.hashCode()
        return result
    }
}
