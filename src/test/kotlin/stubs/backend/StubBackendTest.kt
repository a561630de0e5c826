package stubs.backend

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StubBackendTest {
    private val backend = StubBackend().start()
    private val client = OkHttpClient()

    @After
    fun tearDown() = backend.shutdown()

    private fun get(path: String, token: String? = null, range: String? = null): Response =
        client.newCall(Request.Builder().url(backend.baseUrl + path).apply {
            token?.let { header("Authorization", "Bearer $it") }
            range?.let { header("Range", it) }
        }.build()).execute()

    @Test
    fun socketConnectsSubscribesAndReceivesPushes() {
        val user = User("u1", "a@b.c", null, "pw", "A").also { backend.store.users[it.id] = it }
        val token = backend.store.newSession(user)
        val frames = LinkedBlockingQueue<String>()
        val socket = client.newWebSocket(Request.Builder().url(backend.baseUrl.replace("http", "ws") + "connection/websocket").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { frames += text }
            })
        socket.send("""{"id":1,"connect":{"token":"wrong"}}""")
        assertTrue(frames.poll(5, TimeUnit.SECONDS)!!.contains("\"error\""))
        socket.send("""{"id":1,"connect":{"token":"$token"}}""")
        assertTrue(frames.poll(5, TimeUnit.SECONDS)!!.startsWith("""{"id":1,"connect""""))
        socket.send("""{"id":2,"subscribe":{"channel":"private:v1:access-policy"}}""")
        assertEquals("""{"id":2,"subscribe":{}}""", frames.poll(5, TimeUnit.SECONDS))
        assertEquals(1, backend.store.publish("private:v1:access-policy", mapOf("event" to "access_policy.changed")))
        assertEquals("""{"push":{"channel":"private:v1:access-policy","pub":{"data":{"event":"access_policy.changed"}}}}""",
            frames.poll(5, TimeUnit.SECONDS))
        socket.close(1000, null)
    }
}
