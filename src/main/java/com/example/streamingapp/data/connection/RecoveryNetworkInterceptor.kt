package com.example.streamingapp.data.connection

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails the request when the active network does not permit a direct recovery connection.
 */
class RecoveryNetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!RecoveryNetworkPolicy.allowed()) {
            throw IOException("Direct internet connection required")
        }
        return chain.proceed(chain.request())
    }
}
