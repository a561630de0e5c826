/*
 * Streams the access policy for one actor token by combining HTTP reads with a websocket that only
 * signals when to read again. A conflated channel collects refresh requests from the shared retry
 * signal, a 30-second timer, socket frames and delayed retries. A single consumer loop turns each
 * request into one read and emits either the domain policy or an unavailable state. Every
 * successful read also hands its connection, update, publication and payment data to the
 * callbacks. The socket loop reconnects 3 seconds after any session ends, whether by close,
 * failure, the 240-second cap or a change of API origin.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.repository.BroadcastInvalidation
import com.example.streamingapp.data.sync.FeedRefreshSignals
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessReason
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.google.gson.JsonObject
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import retrofit2.HttpException

/**
 * The optional callbacks receive side data from each successful read. onUnauthorized gets the
 * actor token on an HTTP 401 from either the policy read or the socket setup.
 */
class RemoteChatAccessPolicy(
    private val apiFactory: (String) -> AccessPolicyApi,
    private val client: WebSocket.Factory,
    private val socketUrl: String,
    private val onUnauthorized: (String) -> Unit,
    private val onPublicationRevision: (String) -> Unit = {},
    private val onPaymentRevision: (String, Long) -> Unit = { _, _ -> },
    private val onAppUpdate: (UpdateOriginConfiguration) -> Unit = {},
) {
    // Every child job is launched inside this flow, so when the collector cancels, the reader,
    // timer and socket loops stop together.
    fun observe(actorToken: String): Flow<ChatAccessPolicy> = channelFlow {
        // Reports an HTTP 401 for this actor token.
        fun unauthorized(failure: Exception) {
            if (failure is HttpException && failure.code() == 401) {
                onUnauthorized(actorToken)
            }
        }

        val api = apiFactory(actorToken)
        // Because the channel is conflated, a burst of requests collapses into one pending read.
        // trySend never suspends, so the socket listener can call it from its own callbacks.
        val refreshRequests = Channel<Unit>(Channel.CONFLATED)
        launch { AccessPolicyRetrySignals.events.collect { refreshRequests.send(Unit) } }
        // Keeps the last good policy so that transient outages can still hand it to consumers. A
        // non-transient failure clears it.
        var previous: ChatAccessPolicy? = null
        launch {
            // This is the only loop that reads, so reads never overlap and results are emitted in
            // request order.
            for (ignored in refreshRequests) {
                try {
                    val response = readAccessPolicy(api)
                    response.apiConnection?.let(ApiConnection::accept)
                    response.appUpdate?.configuration()?.let(onAppUpdate)
                    response.appPublicationRevision?.let(onPublicationRevision)
                    response.paymentConfigRevision?.let { onPaymentRevision(actorToken, it) }
                    previous = response.toDomain()
                    send(previous!!)
                    BroadcastInvalidation.received(actorToken)
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    unauthorized(failure)
                    // Only IO errors, 429 and 5xx count as transient. For example, a 503 emits
                    // unavailable(true, previous) and schedules another read in 3 seconds. A 403
                    // clears previous and emits plain unavailable, and nothing is scheduled until
                    // the timer or a signal asks again.
                    val unavailable = failure is IOException ||
                        failure is HttpException && (failure.code() == 429 || failure.code() >= 500)
                    if (!unavailable) {
                        previous = null
                        val unauthorized = failure is HttpException && failure.code() == 401
                        send(ChatAccessPolicy.unavailable().copy(reason = ChatAccessReason.AuthenticationRequired.takeIf { unauthorized }))
                    }
                    else {
                        send(ChatAccessPolicy.unavailable(true, previous))
                        launch { delay(3_000L); refreshRequests.trySend(Unit) }
                    }
                }
            }
        }
        // The first request is sent before the first delay, so reading starts at once and then
        // repeats every 30 seconds.
        launch { while (isActive) { refreshRequests.send(Unit); delay(30_000L) } }
        launch {
            while (isActive) {
                var socket: WebSocket? = null
                try {
                    // The origin is captured before the connection call so the monitor compares
                    // against the origin in force when this session began.
                    val socketOrigin = ApiConnection.state.value.origin
                    val connection = api.connection()
                    // A failed require throws IllegalArgumentException. The catch below handles it
                    // and the loop tries again after the delay.
                    require(connection.channel == "private:v1:access-policy" &&
                        connection.token.isNotBlank() && connection.subscriptionToken.isNotBlank())
                    val closed = CompletableDeferred<Unit>()
                    socket = client.newWebSocket(Request.Builder().url(socketUrl).build(), object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            // Sends command id 1. The subscribe command (id 2) is sent only after
                            // the server reports CONNECTED.
                            webSocket.send(command(1, "connect", connection.token))
                        }
                        override fun onMessage(webSocket: WebSocket, text: String) {
                            // Oversized frames drop the connection.
                            if (text.length > 65536) { webSocket.cancel(); closed.complete(Unit); return }
                            // One message can carry several newline-separated frames, and each one
                            // is classified on its own.
                            text.lineSequence().filter(String::isNotBlank).forEach { frame ->
                            when (AccessPolicyProtocol.signal(frame)) {
                                PolicySocketSignal.CONNECTED -> {
                                    webSocket.send(command(2, "subscribe", connection.subscriptionToken,
                                        connection.channel))
                                    // Reading right after subscribing picks up any changes made
                                    // while the socket was down.
                                    refreshRequests.trySend(Unit)
                                }
                                PolicySocketSignal.INVALIDATED -> refreshRequests.trySend(Unit)
                                PolicySocketSignal.FEED_INVALIDATED -> FeedRefreshSignals.received(actorToken)
                                PolicySocketSignal.PING -> webSocket.send("{}")
                                PolicySocketSignal.REJECTED -> { webSocket.cancel(); closed.complete(Unit) }
                                PolicySocketSignal.OTHER -> Unit
                            }
                        }
                        }
                        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                            // Echoes the server's close code back and ends the wait.
                            webSocket.close(code, null); closed.complete(Unit)
                        }
                        override fun onFailure(webSocket: WebSocket, throwable: Throwable, response: Response?) {
                            closed.complete(Unit)
                        }
                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                            closed.complete(Unit)
                        }
                    })
                    // Closes the session once the API origin changes.
                    val originMonitor = launch {
                        ApiConnection.state.first { it.origin != socketOrigin }
                        closed.complete(Unit)
                    }
                    try {
                        // A session lasts at most 240 seconds. On timeout, the finally blocks
                        // cancel the socket, and the next pass fetches fresh connection tokens.
                        withTimeoutOrNull(240_000L) { closed.await() }
                    } finally { originMonitor.cancel() }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    unauthorized(failure)
                } finally { socket?.cancel() }
                delay(3_000L)
            }
        }
        awaitCancellation()
    }

    // Makes up to three attempts, retrying only IO errors and 5xx. It waits 250 ms and then 750 ms
    // between attempts and rethrows the third failure. A 429 is not retried here, but the caller's
    // loop still treats it as transient.
    internal suspend fun readAccessPolicy(api: AccessPolicyApi): AccessPolicyResponse {
        repeat(3) { attempt ->
            try {
                return api.accessPolicy()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                val retryable = failure is IOException ||
                    failure is HttpException && failure.code() in 500..599
                if (!retryable || attempt == 2) throw failure
                delay(if (attempt == 0) 250L else 750L)
            }
        }
        // Every attempt either returns or throws by the third, so this line can only run if the
        // loop finishes without doing either.
        error("Unreachable policy retry state")
    }

    // Builds JSON such as {"id":2,"subscribe":{"token":"…","channel":"private:v1:access-policy"}}.
    // The channel field is left out when channel is null.
    private fun command(id: Int, operation: String, token: String, channel: String? = null): String =
        JsonObject().apply {
            addProperty("id", id)
            add(operation, JsonObject().apply {
                addProperty("token", token)
                channel?.let { addProperty("channel", it) }
            })
        }.toString()
}
