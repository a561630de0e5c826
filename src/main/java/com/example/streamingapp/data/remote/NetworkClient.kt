/*
 * Builds the app's OkHttp client, plus helpers for attaching a bearer token and deciding whether a
 * request may be retried. networkClient sends DNS through ApiConnection, turns off redirects and
 * sets a four-second connect timeout. Its application interceptors run in the order they are
 * added, ahead of the network interceptors, which run on each network attempt. A logging
 * interceptor is added last, and only when both logRequests and debug are true.
 * accountBoundCallFactory wraps any Call.Factory so that each new call carries the token current
 * at that moment.
 */
package com.example.streamingapp.data.remote

import com.example.streamingapp.BuildConfig
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.connection.ApiRoutingInterceptor
import com.example.streamingapp.data.connection.ApprovedCleartextInterceptor
import com.example.streamingapp.data.social.SocialIdentityRequiredInterceptor
import com.example.streamingapp.data.sync.FeedDeltaInterceptor
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient

fun accountBoundCallFactory(
    delegate: Call.Factory,
    tokenProvider: () -> String?,
): Call.Factory = Call.Factory { request ->
    val token = tokenProvider()?.takeIf { it.isNotBlank() }
    // Any Authorization header set by the caller is removed first, so only the provider's current
    // token can reach the server.
    val rebuilt = request.newBuilder()
        .removeHeader("Authorization")
        .apply { if (token != null) header("Authorization", "Bearer $token") }
        .build()
    delegate.newCall(rebuilt)
}

// Only idempotent methods may be retried, and only without a status or on a 5xx status.
fun isSafeNetworkRetry(method: String, statusCode: Int? = null): Boolean =
    method in setOf("GET", "HEAD") && (statusCode == null || statusCode in 500..599)

/**
 * debug stays false here, so a client built this way never gets the logging interceptor.
 */
internal fun client(logRequests: Boolean = false): OkHttpClient = networkClient(logRequests)

fun networkClient(
    logRequests: Boolean = false,
    debug: Boolean = false,
    record: (String) -> Unit = { message -> Logger.getLogger("Network").info(message) },
): OkHttpClient {
    val builder = OkHttpClient.Builder()
        .dns(object : Dns {
            // Every hostname resolves through ApiConnection.lookup, so its result decides which
            // addresses OkHttp connects to.
            override fun lookup(hostname: String): List<InetAddress> = ApiConnection.lookup(hostname)
        })
        .retryOnConnectionFailure(true)
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(4, TimeUnit.SECONDS)
        .addInterceptor(SafeNetworkRetryInterceptor())
        .addInterceptor(FeedDeltaInterceptor())
        .addInterceptor(ApiRoutingInterceptor())
        .addInterceptor(
            SocialIdentityRequiredInterceptor({ url: String ->
                ApiConnection.isBackendUrl(url) ||
                    url.startsWith(NetworkModule.deriveChatBaseUrl(BuildConfig.API_BASE_URL))
            })
        )
        .addInterceptor(ApprovedCleartextInterceptor())
        .addNetworkInterceptor(ApprovedCleartextInterceptor())
        .addNetworkInterceptor(DeviceMetadataInterceptor)
        .addNetworkInterceptor(MediaTransportInterceptor())

    if (logRequests && debug) {
        // It is added after the other application interceptors, so it sees the request as they
        // left it.
        builder.addInterceptor(
            Interceptor { chain ->
                // Methods outside the known set are logged as OTHER.
                val method = chain.request().method.takeIf {
                    it in setOf("GET", "HEAD", "POST", "PUT", "PATCH", "DELETE", "OPTIONS")
                } ?: "OTHER"
                try {
                    val response = chain.proceed(chain.request())
                    // Only the method and status code are recorded, never the URL or headers.
                    record("network_response method=$method status=${response.code}")
                    response
                } catch (e: IOException) {
                    record("network_failure method=$method")
                    // Rethrown so that logging never hides a failure.
                    throw e
                }
            }
        )
    }

    return builder.build()
}
