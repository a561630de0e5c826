/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the in-memory
 * store shared by all route areas. Users, their session tokens and paid state, the verification
 * codes the stub "sends" (kept in outbox and logged, never fixed), and the websocket hub.
 */
package stubs.backend

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class User(
    val id: String,
    var email: String?,
    var phone: String?,
    var password: String,
    var name: String,
    var username: String? = null,
    var avatarPreset: String? = null,
) {
    var verified = false
    var avatarUrl: String? = null
    /** Paid until this epoch millisecond; 0 = never paid. Only Store.markPaidForTests sets it. */
    @Volatile internal var paidUntil: Long = 0
    val paid: Boolean get() = paidUntil > System.currentTimeMillis()
    /** Free-form profile fields the app posts (profile PATCH), read back as posted. */
    val profile = ConcurrentHashMap<String, Any?>()
}

/** A message the stub "sent" to an address: verification and password-reset codes. */
data class OutboxMessage(val to: String, val purpose: String, val challengeId: String, val code: String)

class Store {
    /** http://127.0.0.1:PORT once started; for absolute URLs (media, avatars). */
    @Volatile var origin: String = "http://127.0.0.1"
    private val random = SecureRandom()
    private val ids = AtomicLong(1000)

    val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, String>()
    val outbox = CopyOnWriteArrayList<OutboxMessage>()
    val sockets = Sockets(this)

    fun nextId(): Long = ids.incrementAndGet()

    fun randomToken(bytes: Int = 24): String =
        ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun randomCode(): String = (100000 + random.nextInt(900000)).toString()

    fun findUser(login: String?): User? = login?.trim()?.lowercase()?.let { key ->
        users.values.firstOrNull { it.email?.lowercase() == key || it.phone == key || it.username?.lowercase() == key }
    }

    fun newSession(user: User): String = randomToken().also { tokens[it] = user.id }
    fun endSession(token: String) { tokens.remove(token) }
    fun userForToken(token: String): User? = tokens[token]?.let(users::get)

    /** Records (and logs) a code sent to an address; the latest one for a challenge wins. */
    fun send(to: String, purpose: String): OutboxMessage {
        val message = OutboxMessage(to, purpose, randomToken(8), randomCode())
        outbox += message
        StubBackend.log.info("stub mail to $to ($purpose): challenge ${message.challengeId} code ${message.code}")
        return message
    }

    fun lastCode(to: String, purpose: String): OutboxMessage? =
        outbox.lastOrNull { it.to.equals(to, ignoreCase = true) && it.purpose == purpose }

    /** Pushes data to the websocket clients subscribed to channel (only userId's, when given). */
    fun publish(channel: String, data: Any?, userId: String? = null) = sockets.publish(channel, data, userId)

    /** For tests only (never reachable over HTTP): marks a user paid for the given days. */
    fun markPaidForTests(userId: String, days: Int = 30) {
        users.getValue(userId).paidUntil = System.currentTimeMillis() + days * 86_400_000L
    }
}
