/*
 * Opens one WebSocket session per flow collection and turns the socket's replies into invalidation
 * signals. changes mints tokens through the API and sends a connect command when the socket opens.
 * When the connect reply arrives, it subscribes every minted channel. It emits an empty string
 * once all subscriptions are acknowledged, then a channel name for each publication. observe
 * merges these signals with matching feed refresh events, while observeFeeds maps channel names to
 * feed segments. A session ends on socket close, failure, an error or disconnect reply, or a
 * change of API origin.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.data.sync.FeedRefreshSignals
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Turns the chat service's WebSocket pushes into invalidation signals. Every non-blank
 * line of a socket message is a separate JSON reply (connect reply, subscribe
 * acknowledgement, push or ping).
 */
class ChatInvalidationClient(
    private val api: ChatApi,
    private val sockets: WebSocket.Factory,
    private val socketUrl: String,
    actorToken: String? = null,
) {
    /** Fingerprint of the actor token, matched against [FeedRefreshSignals] events. */
    private val actorFingerprint = actorToken?.let(FeedRefreshSignals::fingerprint)

    /**
     * Emits `Unit` on every invalidation pushed for [chatUid] and on every feed refresh
     * signal carrying this actor's fingerprint.
     */
    fun observe(chatUid: String? = null): Flow<Unit> = merge(
        changes(chatUid, false).map { },
        actorFingerprint
            ?.let { fingerprint -> FeedRefreshSignals.events.filter { it == fingerprint }.map { } }
            ?: emptyFlow(),
    ).buffer(Channel.CONFLATED)

    /** The feed segment to reload for each feed invalidation: "public", "all" or "following". */
    fun observeFeeds(): Flow<String> = changes(null, true).map { channel ->
        when (channel) {
            "private:v1:access-policy" -> "public"
            "" -> "all"
            else -> "following"
        }
    }

    /**
     * If the socket closes before every subscription is acknowledged, the flow ends without
     * emitting anything; the conflated buffer keeps only the latest pending signal for a slow
     * collector.
     */
    private fun changes(chatUid: String?, publicFeeds: Boolean): Flow<String> = channelFlow {
        // This is captured before minting, so the watcher below can tell when the shared
        // connection state later points at another origin.
        val origin = ApiConnection.state.value.origin
        val connection = api.mintTokens(
            MintTokensRequest(
                chat = chatUid?.let { listOf(it) } ?: emptyList(),
                feeds = publicFeeds,
                refresh = true,
            ),
        )
        // Channel name to its subscription token, in subscribe order.
        val subscriptions = connection.subscriptions.associate { it.channel to it.token }
        // Subscribe ids follow this order: the channel at index 0 gets id 2, so with three
        // channels the expected acknowledgements are 2, 3 and 4.
        val channels = subscriptions.keys.toList()
        // This set holds distinct acknowledged ids, so a repeated acknowledgement never counts
        // twice toward readiness.
        val acknowledgements = mutableSetOf<Int>()
        val ready = CompletableDeferred<Unit>()
        val closed = CompletableDeferred<Unit>()
        val socket = sockets.newWebSocket(Request.Builder().url(socketUrl).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Id 1 is reserved for connect; the reply handler below subscribes only when it
                // sees a connect reply carrying this id.
                webSocket.send(command(1, "connect", connection.token))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // A message longer than 262,144 characters ends the session instead of being
                // parsed.
                if (text.length > 256 * 1024) {
                    webSocket.cancel()
                    closed.complete(Unit)
                    return
                }
                // Any line that cannot be handled closes the session.
                text.lineSequence().filter(String::isNotBlank).forEach { line ->
                    runCatching<Unit> {
                        val parsed = JsonParser.parseString(line).asJsonObject
                        when {
                            // An empty object is answered with an empty object, which keeps the
                            // session alive.
                            parsed.size() == 0 -> webSocket.send("{}")
                            parsed.has("error") -> { webSocket.cancel(); closed.complete(Unit) }
                            parsed.has("connect") && parsed.get("id")?.asInt == 1 ->
                                subscriptions.entries.forEachIndexed { index, (channel, subscriptionToken) ->
                                    webSocket.send(command(index + 2, "subscribe", subscriptionToken, channel))
                                }
                            parsed.has("subscribe") -> {
                                val id = parsed.get("id")?.asInt
                                if (id in 2..channels.size + 1) acknowledgements += id!!
                                // complete returns true only on its first call, so the empty
                                // string, which observeFeeds maps to "all", is emitted once, when
                                // the last acknowledgement arrives.
                                if (acknowledgements.size == channels.size && ready.complete(Unit)) trySend("")
                            }
                            parsed.has("push") -> {
                                val push = parsed.getAsJsonObject("push")
                                if (push.has("disconnect")) { webSocket.cancel(); closed.complete(Unit) }
                                val channel = push.get("channel")?.asString
                                // Only publications on minted channels are forwarded; trySend does
                                // not suspend the listener's thread.
                                if (channel in channels && push.has("pub")) trySend(requireNotNull(channel))
                            }
                        }
                    }.onFailure {
                        webSocket.cancel()
                        closed.complete(Unit)
                    }
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
                closed.complete(Unit)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                closed.complete(Unit)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                closed.complete(Unit)
            }
        })
        // A switch to another API origin ends this session.
        val moved = launch {
            // This suspends until the connection state reports an origin different from the
            // captured one.
            ApiConnection.state.first { it.origin != origin }
            closed.complete(Unit)
        }
        try {
            val connected = coroutineScope {
                // Whichever deferred completes first decides the outcome: readiness keeps the flow
                // open until close, while an early close lets the flow finish.
                select<Boolean> {
                    ready.onAwait { true }
                    closed.onAwait { false }
                }
            }
            if (connected) {
                coroutineScope { closed.await() }
            }
        } finally {
            // This runs on normal end, on close and on collector cancellation alike, so the origin
            // watcher and the socket are cancelled whenever the flow stops.
            moved.cancel()
            socket.cancel()
        }
    }.buffer(Channel.CONFLATED)

    /**
     * For example, command(2, "subscribe", "t", "c") yields
     * {"id":2,"subscribe":{"token":"t","channel":"c"}}; without a channel, as for connect, only
     * the token is nested.
     */
    private fun command(id: Int, operation: String, token: String, channel: String? = null): String = JsonObject().apply {
        addProperty("id", id)
        add(operation, JsonObject().apply { addProperty("token", token); channel?.let { addProperty("channel", it) } })
    }.toString()
}
