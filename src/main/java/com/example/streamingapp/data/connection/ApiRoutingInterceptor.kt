/*
 * Sends backend-URL requests to the current API destination, calling prepare first, and passes
 * every other request through unchanged. Server errors, redirects and I/O failures each call
 * refresh.
 */
package com.example.streamingapp.data.connection

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ApiRoutingInterceptor(
    private val isBackend: (String) -> Boolean = ApiConnection::isBackendUrl,
    private val destination: (String) -> String = ApiConnection::destination,
    private val prepare: () -> Unit = ApiConnection::ensureBootstrapped,
    private val refresh: () -> Unit = ApiConnection::requestRefresh
)  : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!isBackend(request.url.toString())) {
            return chain.proceed(request)
        }
        prepare()
        val routed = request.newBuilder().url(destination(request.url.toString())).build()
        return try {
            val response = chain.proceed(routed)
            if (response.code in 500..599) refresh()
            // On a GET or HEAD, a redirect is closed and turned into an IOException; the catch
            // below calls refresh again and rethrows it. Other methods get the redirect response
            // back.
            if (response.code in setOf(301, 302, 303, 307, 308)) {
                refresh()
                if (routed.method in setOf("GET", "HEAD")) {
                    response.close()
                    throw IOException("API destination unavailable")
                }
            }
            response
        } catch (error: IOException) {
            refresh()
            throw error
        }
    }
}
