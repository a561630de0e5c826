/*
 * Once enforced returns true, blocks every non-HTTPS request whose URL approved rejects; until
 * then, all requests pass.
 */
package com.example.streamingapp.data.connection

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ApprovedCleartextInterceptor(
    private val enforced: () -> Boolean = { ApiConnection.isInitialized() },
    private val approved: (String) -> Boolean = { ApiConnection.isBackendUrl(it) },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // For example, an http backend URL proceeds, but an http third-party URL throws before any
        // network call.
        if (enforced() && !request.url.isHttps && !approved(request.url.toString())) {
            throw IOException("Unapproved cleartext destination")
        }
        return chain.proceed(request)
    }
}
