/*
 * Stub backend: a stand-in for the app's backend, which can't be had here, written from the app's
 * own Retrofit/OkHttp calls and DTOs (Gson field names). It runs on OkHttp's MockWebServer, keeps
 * everything in memory (Store) and answers over TLS under https://127.0.0.1:PORT/api/v1/, and as
 * the release host that update packages download from (releaseOrigin). Its certificate is made at
 * start and trusted by this JVM alone (see authority). Tests start it in-process; StubMain.kt starts
 * it from the command line (see README, "Stub backend").
 *
 * Router API, for the <Area>Routes.kt files:
 *   fun Router.fooRoutes(store: Store) {
 *       get("movies/{id}/comments") { call -> call.json(mapOf("items" to ...)) }  // needs a token
 *       post("login", open = true) { call -> val req = call.body<Req>(); ... }     // no token needed
 *   }
 * - get/post/put/patch/delete(pattern, open = false) { call -> MockResponse }. A pattern is relative
 *   to /api/v1/ unless it starts with "/"; "{name}" matches one path segment. Routes are tried in
 *   the order they were added; the first whose method and pattern match answers.
 * - A route that is not open answers 401 unless the request carries "Authorization: Bearer <token>"
 *   of a signed-in user; call.user is that user (call.userOrNull on open routes).
 * - Call: param(name), query(name), queries(name) (repeated "genres[]" style), queryInt(name, default),
 *   header(name), body<T>() / json (Gson), bytes (raw body), and answers json(value, code),
 *   ok(), error(code, message), media(bytes, contentType) (Range/206).
 * - Errors: throw HttpError(code, message) anywhere in a handler; other exceptions answer 400.
 * - State of an area lives in its Routes function (locals captured by the handlers) or in Store:
 *   store.users, store.catalog (titles, people, DTO shapes such as movieDto/preparedTitle, media),
 *   store.interaction(userId, titleId) (shared per-title user state; movies/{id}/details returns it
 *   as userInteraction), store.nextId(), store.sockets.mintSocketToken(userId), List.page(page, perPage).
 *   A user is paid only through Store.markPaidForTests (tests alone); answer unpaid everywhere else.
 *   store.publish(channel, data, userId) pushes {"push":{"channel":..,"pub":{"data":..}}} to the
 *   websocket clients subscribed to that channel (see Sockets.kt).
 * - Un-comment the area's line in AREAS below (or add one there).
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.logging.Logger
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** Every area's routes, registered in this order. */
private val AREAS: List<Router.(Store) -> Unit> = listOf(
    Router::coreRoutes,
    Router::authRoutes,
    Router::accountRoutes,
    Router::catalogueRoutes,
    Router::homeRoutes,
    // details:
    Router::detailsRoutes,
    Router::mediaRoutes,
    // discovery:
    Router::discoveryRoutes, Router::editorialRoutes,
    // profile and payment:
    Router::profileRoutes, Router::paymentRoutes,
    // chat:
    Router::chatRoutes,
    // people:
    Router::peopleRoutes,
    // data, after the others: only what no other area serves.
    Router::dataRoutes,
)

class StubBackend(port: Int = 0, val store: Store = Store()) {
    private val requestedPort = port
    private val server = MockWebServer()
    /**
     * The release host: the app takes update packages only from an https origin on the default port
     * (UpdateOriginRegistry.routeApk), so it listens on 443 of a loopback address of its own.
     */
    private val releases = MockWebServer()
    val router = Router(store)

    init {
        AREAS.forEach { area -> router.area(store) }
        server.dispatcher = router
        releases.dispatcher = router
    }

    fun start(): StubBackend {
        server.start(InetAddress.getByName("127.0.0.1"), requestedPort)
        val certificate = HeldCertificate.Builder().signedBy(authority)
            .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName(releaseHost).build()
        val tls = HandshakeCertificates.Builder().heldCertificate(certificate, authority.certificate).build()
        // The JDK's TLS reads its curves once, through the first security provider: read them now,
        // before a Robolectric sandbox puts Conscrypt first (which can't read them all).
        tls.sslSocketFactory().createSocket().close()
        for (listener in listOf(server, releases)) {
            listener.useHttps(tls.sslSocketFactory(), false)
            listener.protocols = listOf(Protocol.HTTP_1_1) // as it spoke over plain http
        }
        // Port 443 needs root; without it the stub serves all but update packages.
        runCatching { releases.start(InetAddress.getByName(releaseHost), 443) }
            .onFailure { log.warning("no release host on $releaseOrigin: $it") }
        store.origin = "https://127.0.0.1:${server.port}"
        store.releaseOrigin = releaseOrigin
        log.info("stub backend listening on $baseUrl, releases on $releaseOrigin")
        return this
    }

    fun shutdown() {
        store.sockets.closeAll()
        server.shutdown()
        releases.shutdown()
    }

    /** The port it listens on (known after start). */
    val port: Int get() = server.port

    /** https://127.0.0.1:PORT/api/v1/ */
    val baseUrl: String get() = "https://127.0.0.1:${server.port}$API_ROOT"

    /** https://127.X.Y.1, X.Y from the port (known after start), so that each stub has its own. */
    val releaseOrigin: String get() = "https://$releaseHost"
    private val releaseHost: String get() = "127.${server.port shr 8}.${server.port and 255}.1"

    companion object {
        const val API_ROOT = "/api/v1/"
        val log: Logger = Logger.getLogger("StubBackend")

        /**
         * The one stub of a test run, on the port the build reserves (system property stub.port), which
         * the app's own API setting points at; started on first use and left running until the JVM ends.
         */
        val shared: StubBackend by lazy { StubBackend(Integer.getInteger("stub.port", 0)).start() }

        /** The authority's certificate (PEM), for a client outside this JVM to trust. */
        val authorityPem: String get() = authority.certificatePem()

        /**
         * This JVM's certificate authority, made on first use, which signs each stub's certificate:
         * the JVM's trust store (javax.net.ssl.trustStore, which OkHttp's default clients read)
         * becomes a file holding it alone. It is kept in a system property, so that stubs loaded
         * by other class loaders (Robolectric's sandboxes) share it.
         */
        private val authority: HeldCertificate by lazy {
            synchronized(System.getProperties()) {
                System.getProperty("stub.authority")?.let(HeldCertificate::decode)
                    ?: HeldCertificate.Builder().certificateAuthority(0).build().also { authority ->
                        val trust = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", authority.certificate) }
                        val file = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
                        file.outputStream().use { trust.store(it, "stub-trust".toCharArray()) }
                        System.setProperty("javax.net.ssl.trustStore", file.path)
                        System.setProperty("javax.net.ssl.trustStorePassword", "stub-trust")
                        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
                        System.setProperty("stub.authority", authority.certificatePem() + authority.privateKeyPkcs8Pem())
                    }
            }
        }
    }
}

val gson: Gson = GsonBuilder().serializeNulls().create()

class Route(val method: String, pattern: String, val open: Boolean, val handler: (Call) -> MockResponse) {
    private val segments = pattern.let { if (it.startsWith("/")) it else StubBackend.API_ROOT + it }
        .trim('/').split('/')

    fun match(path: List<String>): Map<String, String>? {
        if (path.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        segments.forEachIndexed { i, segment ->
            if (segment.startsWith("{") && segment.endsWith("}")) params[segment.substring(1, segment.length - 1)] = path[i]
            else if (segment != path[i]) return null
        }
        return params
    }
}

class Router(val store: Store) : Dispatcher() {
    private val routes = mutableListOf<Route>()

    fun get(pattern: String, open: Boolean = false, handler: (Call) -> MockResponse) = add("GET", pattern, open, handler)
    fun post(pattern: String, open: Boolean = false, handler: (Call) -> MockResponse) = add("POST", pattern, open, handler)
    fun put(pattern: String, open: Boolean = false, handler: (Call) -> MockResponse) = add("PUT", pattern, open, handler)
    fun patch(pattern: String, open: Boolean = false, handler: (Call) -> MockResponse) = add("PATCH", pattern, open, handler)
    fun delete(pattern: String, open: Boolean = false, handler: (Call) -> MockResponse) = add("DELETE", pattern, open, handler)

    private fun add(method: String, pattern: String, open: Boolean, handler: (Call) -> MockResponse) {
        routes += Route(method, pattern, open, handler)
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(400, "bad request")
        if (request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) {
            return store.sockets.upgrade()
        }
        val path = url.pathSegments.filter { it.isNotEmpty() }
        val method = request.method ?: "GET"
        val user = bearer(request)?.let(store::userForToken)
        var pathMatched = false
        for (route in routes) {
            val params = route.match(path) ?: continue
            pathMatched = true
            if (route.method != method && !(method == "HEAD" && route.method == "GET")) continue
            if (!route.open && user == null) return error(401, "unauthenticated")
            return try {
                // A HEAD answer carries no body, so none is written onto the kept-alive connection.
                route.handler(Call(request, url, params, user)).apply { if (method == "HEAD") setBody("") }
            } catch (e: NextRoute) {
                continue
            } catch (e: HttpError) {
                error(e.code, e.message ?: "")
            } catch (e: Exception) {
                StubBackend.log.warning("${request.method} ${url.encodedPath}: $e")
                error(400, e.message ?: e.toString())
            }
        }
        return if (pathMatched) error(405, "method not allowed") else error(404, "not found")
    }

    private fun bearer(request: RecordedRequest): String? =
        request.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()

    companion object {
        fun error(code: Int, message: String): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(mapOf("message" to message)))
    }
}

/** Thrown by a handler to leave the request to the next route that matches it. */
object NextRoute : RuntimeException()

/** Thrown by a handler to answer with this status, e.g. `throw HttpError(404, "no such title")`. */
open class HttpError(val code: Int, message: String) : RuntimeException(message)

class Call(val request: RecordedRequest, val url: HttpUrl, private val params: Map<String, String>, val userOrNull: User?) {
    val user: User get() = userOrNull ?: throw HttpError(401, "unauthenticated")
    val bytes: ByteArray by lazy { request.body.readByteArray() }
    val text: String by lazy { String(bytes, Charsets.UTF_8) }
    val json: JsonObject by lazy { if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject }

    fun param(name: String): String = params[name] ?: throw HttpError(400, "missing $name")
    fun query(name: String): String? = url.queryParameter(name)
    fun queries(name: String): List<String> = url.queryParameterValues(name).filterNotNull()
    fun queryInt(name: String, default: Int): Int = query(name)?.toIntOrNull() ?: default
    fun header(name: String): String? = request.getHeader(name)
    inline fun <reified T> body(): T = gson.fromJson(text, T::class.java) ?: throw HttpError(400, "empty body")

    fun json(value: Any?, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(value))
    fun ok(): MockResponse = MockResponse().setResponseCode(204)
    fun error(code: Int, message: String): MockResponse = Router.error(code, message)

    /** Serves bytes whole (200) or, with "Range: bytes=a-b", the asked part (206 with Content-Range). */
    fun media(data: ByteArray, contentType: String): MockResponse {
        val range = header("Range")?.let { Regex("""bytes=(\d*)-(\d*)""").find(it) }
        val base = MockResponse().setHeader("Content-Type", contentType).setHeader("Accept-Ranges", "bytes")
        if (range == null) return base.setResponseCode(200).setBody(okio.Buffer().write(data))
        val (startText, endText) = range.destructured
        val start = if (startText.isEmpty()) (data.size - (endText.toIntOrNull() ?: 0)).coerceAtLeast(0) else startText.toInt()
        val end = if (startText.isEmpty() || endText.isEmpty()) data.size - 1 else minOf(endText.toInt(), data.size - 1)
        if (start >= data.size || start > end) {
            return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${data.size}")
        }
        return base.setStatus("HTTP/1.1 206 Partial Content").setHeader("Content-Range", "bytes $start-$end/${data.size}")
            .setBody(okio.Buffer().write(data, start, end - start + 1))
    }
}

/** Returns one page (1-based) of this list. */
fun <T> List<T>.page(page: Int, perPage: Int): List<T> =
    drop(((page.coerceAtLeast(1) - 1) * perPage.coerceAtLeast(1))).take(perPage.coerceAtLeast(1))
