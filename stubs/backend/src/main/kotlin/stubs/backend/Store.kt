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
    password: String,
    var name: String,
    var username: String? = null,
    var avatarPreset: String? = null,
) {
    private var passwordHash = hash(password)
    var avatarUrl: String? = null
    var avatarBytes: ByteArray? = null
    /** Paid from/until these epoch milliseconds; 0 = never paid. Only Store.markPaidForTests sets them. */
    @Volatile var paidFrom: Long = 0; private set
    @Volatile var paidUntil: Long = 0; private set
    @Volatile var planId: String? = null; private set
    val paid: Boolean get() = paidUntil > System.currentTimeMillis()
    /** Free-form profile fields the app posts (profile PATCH), read back as posted. */
    val profile: MutableMap<String, Any?> = java.util.Collections.synchronizedMap(LinkedHashMap())

    fun checkPassword(candidate: String?) = candidate != null && hash(candidate) == passwordHash
    fun setPassword(password: String) { passwordHash = hash(password) }
    internal fun setPaid(planId: String, from: Long, until: Long) { this.planId = planId; paidFrom = from; paidUntil = until }

    private fun hash(text: String): String = java.security.MessageDigest.getInstance("SHA-256")
        .digest((id + ":" + text).toByteArray()).joinToString("") { "%02x".format(it) }
}

/** A message the stub "sent" to an address: verification and password-reset codes. */
data class OutboxMessage(val to: String, val purpose: String, val challengeId: String, val code: String)

class Store {
    val catalog: Catalog = Catalog.load()

    /** https://127.0.0.1:PORT once started; for absolute URLs (media, avatars). */
    @Volatile var origin: String = "https://127.0.0.1"
        set(value) { field = value; catalog.origin = value }
    /** StubBackend.releaseOrigin once started: where update packages download from. */
    @Volatile var releaseOrigin: String = "https://127.0.0.1"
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

    /** Per user and title state that several areas read and write (score, bookmark, video time...). */
    private val interactions = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    fun interaction(userId: String, titleId: String): MutableMap<String, Any?> =
        interactions.getOrPut("$userId/$titleId") { java.util.Collections.synchronizedMap(LinkedHashMap()) }

    fun findUser(login: String?): User? = login?.trim()?.lowercase()?.let { key ->
        users.values.firstOrNull { it.email?.lowercase() == key || it.phone == key || it.username?.lowercase() == key }
    }

    fun newSession(user: User): String = randomToken().also { tokens[it] = user.id }
    fun endSession(token: String) { tokens.remove(token) }
    /** Ends the user's sessions and tells their access-policy sockets, so the app reads the policy again (and gets 401). */
    fun endSessions(userId: String) {
        tokens.values.removeAll { it == userId }
        publish("private:v1:access-policy", mapOf("event" to "access_policy.changed"), userId)
    }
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

    /** Fields of a published release over the no-update manifest (e.g. versionCode, mandatory). */
    @Volatile var release: Map<String, Any?> = emptyMap()

    /** The Android network policy the update check hands on (allowPlaybackVpn, allowDownloadVpn...). */
    @Volatile var networkPolicy: Map<String, Any?> = emptyMap()

    /** For tests only (never reachable over HTTP): marks a user paid for the given days. */
    fun markPaidForTests(userId: String, days: Int = 30) {
        val now = System.currentTimeMillis()
        users.getValue(userId).setPaid("test-plan", now, now + days * 86_400_000L)
    }
}
