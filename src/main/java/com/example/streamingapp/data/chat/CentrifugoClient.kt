/*
 * Holds one OkHttp WebSocket to the given URL and republishes every incoming text frame through
 * the events SharedFlow, plus a synthetic JSON event when the connection fails. connect must run
 * before send can deliver anything, and disconnect closes the socket and forgets it.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.core.errors.persianUserError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class CentrifugoClient(
    private val webSocketUrl: String,
    private val okHttpClient: OkHttpClient
) {
    private var webSocket: WebSocket? = null
    /**
     * There is no replay, so frames that arrive while nobody is collecting are lost, and tryEmit
     * drops frames once 32 are buffered for slow collectors.
     */
    private val mutableEvents = MutableSharedFlow<String>(extraBufferCapacity = 32)
    val events: SharedFlow<String> = mutableEvents
    fun connect(token: String) {
        val request = Request.Builder().url("$webSocketUrl?token=${token}").build()
        webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                mutableEvents.tryEmit(text)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
    val message = """{"event":"connection.failed","message":""" +
        """"${persianUserError(t)}"}"""
    mutableEvents.tryEmit(message)
}

        })
    }
    fun send(frame: String): Boolean = webSocket?.send(frame) ?: false
    fun disconnect() {
        // 1000 is the normal-closure code, and clearing the field makes later send calls return
        // false.
        webSocket?.close(1000, "client_close")
        webSocket = null
    }
}
