/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): Centrifugo-style
 * websocket frames as the app's socket clients send and read them (ChatInvalidationClient,
 * RemoteChatAccessPolicy, AccessPolicyProtocol).
 *   {"id":1,"connect":{"token":T}}              -> {"id":1,"connect":{"client":..}} or {"id":1,"error":{..}}
 *   {"id":n,"subscribe":{"token":S,"channel":C}} -> {"id":n,"subscribe":{}}
 *   {} is the client's answer to the server's ping {} (sent by ping()), so it gets no reply.
 *   publish(C, data) -> {"push":{"channel":C,"pub":{"data":data}}} to every subscriber of C.
 * A connect or subscribe token is a session token or one minted by mintSocketToken.
 */
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

class Sockets(private val store: Store) {
    private class Client(val socket: WebSocket) {
        @Volatile var userId: String? = null
        val channels = ConcurrentHashMap.newKeySet<String>()
    }

    private val clients = ConcurrentHashMap<WebSocket, Client>()
    private val minted = ConcurrentHashMap<String, String>()

    /** A token for websocket connect/subscribe, bound to the user. */
    fun mintSocketToken(userId: String): String = store.randomToken().also { minted[it] = userId }

    private fun userFor(token: String?): String? =
        token?.let { minted[it] ?: store.userForToken(it)?.id }

    fun upgrade(): MockResponse = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            clients[webSocket] = Client(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val client = clients[webSocket] ?: return
            text.lineSequence().filter(String::isNotBlank).forEach { line -> handle(client, line) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            clients.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            clients.remove(webSocket)
        }
    })

    private fun handle(client: Client, line: String) {
        val frame = runCatching { JsonParser.parseString(line).asJsonObject }.getOrNull()
            ?: return reply(client, JsonObject().apply { add("error", error(107, "bad request")) })
        if (frame.size() == 0) return
        val id = frame.get("id")?.asInt ?: 0
        val out = JsonObject().apply { addProperty("id", id) }
        when {
            frame.has("connect") -> {
                val userId = userFor(frame.getAsJsonObject("connect").get("token")?.asString)
                if (userId == null) out.add("error", error(109, "token invalid"))
                else {
                    client.userId = userId
                    out.add("connect", JsonObject().apply { addProperty("client", store.randomToken(8)); addProperty("ping", 25) })
                }
            }
            client.userId == null -> out.add("error", error(101, "unauthorized"))
            frame.has("subscribe") -> {
                val subscribe = frame.getAsJsonObject("subscribe")
                val channel = subscribe.get("channel")?.asString
                val token = subscribe.get("token")?.asString
                if (channel.isNullOrEmpty() || (token != null && userFor(token) != client.userId)) {
                    out.add("error", error(103, "permission denied"))
                } else {
                    client.channels += channel
                    out.add("subscribe", JsonObject())
                }
            }
            frame.has("unsubscribe") -> {
                frame.getAsJsonObject("unsubscribe").get("channel")?.asString?.let(client.channels::remove)
                out.add("unsubscribe", JsonObject())
            }
            else -> out.add("error", error(104, "unknown command"))
        }
        reply(client, out)
    }

    private fun error(code: Int, message: String) =
        JsonObject().apply { addProperty("code", code); addProperty("message", message) }

    private fun reply(client: Client, frame: JsonObject) {
        client.socket.send(frame.toString())
    }

    /** Pushes data on channel to its subscribers (only those signed in as userId, when given). */
    fun publish(channel: String, data: Any?, userId: String? = null): Int {
        val frame = JsonObject().apply {
            add("push", JsonObject().apply {
                addProperty("channel", channel)
                add("pub", JsonObject().apply { add("data", gson.toJsonTree(data)) })
            })
        }.toString()
        val targets = clients.values.filter { channel in it.channels && (userId == null || it.userId == userId) }
        targets.forEach { it.socket.send(frame) }
        return targets.size
    }

    /** Sends the server's ping {} to every client; the app's clients answer {}. */
    fun ping() = clients.values.forEach { it.socket.send("{}") }

    /** Tells a user's clients to drop the connection ({"push":{"disconnect":..}}). */
    fun disconnect(userId: String) = clients.values.filter { it.userId == userId }.forEach {
        it.socket.send("""{"push":{"disconnect":{"code":3000,"reason":"signed out"}}}""")
    }

    fun closeAll() {
        clients.keys.forEach { it.close(1001, "server shutdown") }
        clients.clear()
    }
}
