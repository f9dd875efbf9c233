package com.synevik.library

import retrofit2.HttpException

/**
 * HTTP 401 and 403 count as auth errors and 404 as not found. Non-HTTP exceptions are neither.
 */
fun Exception.isAuthError() =
        if (this is HttpException)
            this.code() == 401 || this.code() == 403
        else
            false

fun Exception.isNotFound(): Boolean = this is HttpException && this.code() == 404
