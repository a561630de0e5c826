/*
 * Issues GET requests for update files over HTTP/1.1. Host lookups go through ApiConnection,
 * timeouts are fixed and redirects are not followed. The two public methods differ only in the
 * Range header they build. The response is returned open, so the caller reads the body stream and
 * must close it when done.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.domain.update.UpdateFailureReason

import java.net.InetAddress
import java.util.concurrent.TimeUnit

import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

class OkHttpUpdateClient(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> = ApiConnection.lookup(hostname)
        })
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build(),
) : UpdateHttpClient {
    // A null start asks for the whole file; a start of 500 sends bytes=500-, everything from
    // offset 500 on.
    override fun execute(url: String, rangeStart: Long?): UpdateHttpResponse = request(
        url,
        rangeStart?.let { "bytes=$it-" },
    )

    // Both ends are inclusive, so start 0 and end 1023 ask for 1,024 bytes.
    override fun executeRange(url: String, start: Long, end: Long): UpdateHttpResponse = request(
        url,
        "bytes=$start-$end",
    )

    private fun request(url: String, range: String?): UpdateHttpResponse {
        val request = Request.Builder()
            .url(url)
            .apply {
                // Asking for identity stops OkHttp from adding transparent gzip, so lengths and
                // ranges count stored bytes.
                header("Accept-Encoding", "identity")
                range?.let { header("Range", it) }
            }
            .build()
        val response = client.newCall(request).execute()
        // A missing body closes the call before throwing, because no response object reaches the
        // caller.
        val body = response.body ?: run {
            response.close()
            throw UpdateOperationException(UpdateFailureReason.DOWNLOAD_FAILED)
        }
        return UpdateHttpResponse(
            code = response.code,
            contentLength = body.contentLength().takeIf { it >= 0 },
            contentRange = response.header("Content-Range"),
            body = body.byteStream(),
            closeAction = response::close,
        )
    }
}
