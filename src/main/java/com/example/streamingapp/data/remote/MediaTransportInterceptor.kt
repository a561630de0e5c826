/*
 * Tags outgoing OkHttp requests with a transport header. Any existing value is stripped first;
 * then the header is set to vpn only for HTTPS POSTs to a lease path on the backend. Both the
 * backend check and the network type check are passed in as functions.
 */
package com.example.streamingapp.data.remote

import com.example.streamingapp.data.connection.ApiConnection
import okhttp3.Interceptor
import okhttp3.Response

class MediaTransportInterceptor(
    private val isBackend: (String) -> Boolean = ApiConnection::isBackendUrl,
    private val networkType: () -> String? = DeviceMetadataInterceptor::currentNetworkType
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Stripping first keeps a header set by the caller off every request that does not
        // qualify.
        val builder = original.newBuilder().removeHeader(HEADER)
        val url = original.url
        val isHttps = url.isHttps
        // Marks backend lease requests that are sent over a VPN connection.
        if (isHttps && url.username.isEmpty() && url.password.isEmpty() && url.encodedQuery == null &&
            original.method == "POST" && url.encodedPath in LEASE_PATHS && isBackend.invoke(url.toString()) &&
            runCatching { networkType.invoke() }.getOrNull() == "vpn"
        ) {
            // If the network type lookup throws, it counts as not vpn, and the request goes out
            // untagged.
            builder.header(HEADER, "vpn")
        }
        return chain.proceed(builder.build())
    }

    companion object {
        private const val HEADER = "X-MovieBox-Media-Transport"
        private val LEASE_PATHS = setOf("/api/v1/media/entitlement-tokens", "/api/v1/media/playback-leases", "/api/v1/media/download-leases")
    }
}
