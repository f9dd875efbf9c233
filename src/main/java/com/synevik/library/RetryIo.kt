/*
 * Runs a suspending block up to times calls, waiting after each caught failure for a delay that
 * grows by factor and is capped at maxDelay; the last call's result or exception goes to the
 * caller.
 */
package com.synevik.library

import java.net.HttpURLConnection
import kotlinx.coroutines.delay
import retrofit2.HttpException

public suspend fun <T> retry(
    times: Int = 20,
    initialDelay: Long = 500,
    maxDelay: Long = 1_000,
    factor: Double = 2.0,
    block: suspend () -> T
): T {
    var currentDelay = initialDelay

    Logger.log("retryIO", "-> $times")

    // times - 1 caught attempts plus the uncaught final call make times calls; with the defaults
    // the waits are 500 ms, then 1000 ms for each later failure.
    repeat(times - 1) { attempt ->

        try {
            Logger.log("retryIO", "-----> $attempt")
            // A non-local return that ends retry with the block's result.
            return block()
        } catch (e: Exception) {

            // client errors are not retried: stop and make the final call
            if (e is HttpException) {
                when (e.code()) {
                    HttpURLConnection.HTTP_NOT_FOUND -> return block()
                    HttpURLConnection.HTTP_UNAUTHORIZED -> return block()
                    HttpURLConnection.HTTP_FORBIDDEN -> return block()
                    422 -> return block()
                }
            }

            e.printStackTrace()

            delay(currentDelay)

            currentDelay = (currentDelay * factor)
                .toLong()
                .coerceAtMost(maxDelay)

        }
    }
    return block()
}
