/*
 * Builds the OkHttp client used for recovery fetches. It does not follow redirects, so a 3xx
 * status fails the fetcher's 200 check. Its interceptor allows only the connection-configuration
 * path, and only when the URL, reduced to scheme, host and any non-default port with the trailing
 * slash trimmed, is listed in the current recovery origins.
 */
@file:JvmName("SignedConnectionFetcherKt")

package com.example.streamingapp.data.connection

import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

fun recoveryHttpClient(
    dns: Dns = Dns.SYSTEM,
    events: EventListener.Factory = EventListener.Factory { EventListener.NONE },
): OkHttpClient = OkHttpClient.Builder()
    .followRedirects(false)
    .followSslRedirects(false)
    .dns(dns)
    .eventListenerFactory(events)
    .addInterceptor(ApprovedCleartextInterceptor(approved = {
        val url = it.toHttpUrl()
        url.encodedPath == "/api/v1/connection-configuration" &&
            url.newBuilder().encodedPath("/").query(null).build()
                .toString().trimEnd('/') in ApiConnection.state.value.recoveryOrigins
    }))
    .retryOnConnectionFailure(true)
    .connectTimeout(2, TimeUnit.SECONDS)
    .callTimeout(4, TimeUnit.SECONDS)
    .build()
