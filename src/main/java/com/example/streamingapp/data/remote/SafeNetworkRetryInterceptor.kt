/*
 * Re-sends requests whose method passes isSafeNetworkRetry after an IOException or a response the
 * check rejects, up to maxRetries extra attempts. With the default of 2, proceed runs at most
 * three times. Any received response reports reachability, and only a final IOException reports
 * unavailability.
 */
package com.example.streamingapp.data.remote

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class SafeNetworkRetryInterceptor(
    private val maxRetries: Int = 2
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!isSafeNetworkRetry(request.method)) return chain.proceed(request)

        var attempt = 0
        while (true) {
            try {
                val response = chain.proceed(request)
                NetworkHealthMonitor.reportReachable()
                if (!isSafeNetworkRetry(request.method, response.code) || attempt >= maxRetries) return response
                // Closing the discarded response frees its connection before the next attempt.
                response.close()
            } catch (error: IOException) {
                if (attempt >= maxRetries) {
                    NetworkHealthMonitor.reportUnavailable()
                    throw error
                }
            }
            attempt += 1
        }
    }
}
