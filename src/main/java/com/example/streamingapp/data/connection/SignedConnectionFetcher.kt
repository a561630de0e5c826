/*
 * Requests a signed connection configuration from several origins at once and passes each valid
 * result to a callback. Each origin gets an asynchronous call that is added to a shared set, and
 * every callback, whether it fails or succeeds, removes its call and counts down a shared latch.
 * The calling thread blocks until every origin has answered or the deadline passes, and then
 * cancels the calls still in flight. accept runs on OkHttp callback threads, possibly
 * concurrently. It can still run after the method returns if a body was already being read at the
 * deadline.
 */
package com.example.streamingapp.data.connection

import com.example.streamingapp.domain.connection.SignedApiConnection
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SignedConnectionFetcher(
    private val client: OkHttpClient,
    private val deadlineMillis: Long = 4_500
) {
    @Throws(InterruptedException::class)
    fun fetch(
        origins: List<String>,
        accept: (SignedApiConnection) -> Unit,
    ) = fetchFromOrigins(origins) { _, packet -> accept(packet) }

    @Throws(InterruptedException::class)
    fun fetchFromOrigins(
        origins: List<String>,
        accept: (String, SignedApiConnection) -> Unit,
    ) {
        // The latch starts at one count per origin. With an empty list it starts at zero and await
        // returns at once.
        val latch = CountDownLatch(origins.size)
        // The set holds only the calls that have not finished yet, so the final cancel skips calls
        // that have already completed.
        val view = ConcurrentHashMap.newKeySet<Call>()
        for (origin in origins) {
            val request = Request.Builder()
                .url("$origin/api/v1/connection-configuration")
                .header("Accept", "application/json")
                .header("Cache-Control", "no-cache")
                .build()
            val call = client.newCall(request)
            view += call
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    view -= call
                    latch.countDown()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            // An early return still reaches the finally block, so the latch is
                            // always counted down.
                            if (it.code != 200) return@onResponse
                            val body = it.body
                                ?: return@onResponse
                            // contentLength is -1 when the length is unknown, so chunked bodies
                            // pass this check and are caught by the buffer check below.
                            if (body.contentLength() > 16_384) return@onResponse
                            val source = body.source()
                            // The source buffers at least one byte past the cap. For example, a
                            // 20,000-byte chunked body leaves more than 16,384 bytes buffered and
                            // is rejected.
                            source.request(16_385)
                            if (source.buffer.size > 16_384) return@onResponse
                            val root = JsonParser.parseString(source.readUtf8()).asJsonObject
                            val packet = Gson().fromJson(
                                root["apiConnection"],
                                SignedApiConnection::class.java,
                            )
                            // The packet is null when apiConnection is absent. A non-object root
                            // makes asJsonObject throw, and the catch block skips it.
                            if (packet != null) accept(origin, packet)
                        }
                    } catch (ignored: Exception) {
                        // Malformed or unreadable responses are skipped.
                    } finally {
                        view -= call
                        latch.countDown()
                    }
                }
            })
        }
        try {
            // The result of the timeout is ignored. If the thread is interrupted, the calls are
            // still cancelled before the exception propagates.
            latch.await(deadlineMillis, TimeUnit.MILLISECONDS)
        } finally {
            view.forEach(Call::cancel)
        }
    }
}
