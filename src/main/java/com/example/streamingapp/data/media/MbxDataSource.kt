/*
 * Pure helpers for ranged protected media requests. They compute the Range header, the bytes still
 * expected from a response, and where to resume after a cut stream. They also decide whether an
 * early end of stream fails, reconnects or triggers a device refresh. Private helpers build a
 * newline-joined canonical request string and small Gson objects, and they read required response
 * fields, turning a missing value into an IOException.
 */
package com.example.streamingapp.data.media

import androidx.media3.common.C
import com.google.gson.JsonObject
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import android.content.Context
import com.example.streamingapp.BuildConfig
import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.connection.ApiRoutingInterceptor
import com.example.streamingapp.data.connection.ApprovedCleartextInterceptor
import com.example.streamingapp.data.remote.MediaTransportInterceptor
import com.example.streamingapp.data.remote.NetworkModule
import com.google.gson.JsonParser
import java.io.EOFException
import java.io.InputStream
import java.io.InterruptedIOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Prefers the requested length, capped by what is left of the total: 1000 requested at position
 * 1200 of 1500 gives 300. Without a request it uses the rest of the total, then a non-negative
 * body length, and otherwise LENGTH_UNSET.
 */
internal fun protectedResponseRemaining(requestLength: Long, position: Long, total: Long?, bodyLength: Long?): Long {
    val requested = requestLength.takeUnless { it == C.LENGTH_UNSET.toLong() }
    return when {
        requested != null && total != null -> minOf(requested, (total - position).coerceAtLeast(0L))
        requested != null -> requested
        total != null -> (total - position).coerceAtLeast(0L)
        bodyLength != null && bodyLength >= 0L -> bodyLength
        else -> C.LENGTH_UNSET.toLong()
    }
}

/**
 * Reconnects when bytes are still owed, or when the length is unknown but some data already
 * arrived.
 */
internal fun shouldReconnectAfterEof(remainingBytes: Long, deliveredBytes: Long): Boolean =
    shouldFailOnPrematureEof(remainingBytes) || (remainingBytes == C.LENGTH_UNSET.toLong() && deliveredBytes > 0L)

// Total length from a Content-Range header such as "bytes 0-99/1000"; null when unknown ("*").
internal fun String?.contentRangeTotal(): Long? =
    this?.substringAfterLast('/', "")
        ?.takeUnless { it.isBlank() || it == "*" }
        ?.toLongOrNull()

/**
 * The range end is inclusive, so position 100 with length 50 gives "bytes=100-149"; a read from
 * zero with no length sends no header.
 */
internal fun protectedRangeHeader(position: Long, length: Long): String? = when {
    position == 0L && length == C.LENGTH_UNSET.toLong() -> null
    length == C.LENGTH_UNSET.toLong() -> "bytes=$position-"
    else -> "bytes=$position-${length + position - 1L}"
}

// Newline-joined request description; the last line is the SHA-256 hex of an empty body.
@Throws(NoSuchAlgorithmException::class)
private fun canonical(
    method: String,
    session: String,
    resource: String,
    purpose: String,
    timestamp: Long,
    nonce: String,
    range: String,
): String {
    // Hashes an empty array, so the last line is the same constant for every request.
    val bodyHash = MessageDigest.getInstance("SHA-256")
        .digest(ByteArray(0))
        .joinToString("") { "%02x".format(it) }
    return listOf(method, session, resource, purpose, timestamp.toString(), nonce, range, bodyHash)
        .joinToString("\n")
}

private fun json(vararg entries: Pair<String, String>): JsonObject {
    val obj = JsonObject()
    for (entry in entries) {
        obj.addProperty(entry.first, entry.second)
    }
    return obj
}

private fun JsonObject.requiredObject(name: String): JsonObject =
    getAsJsonObject(name) ?: throw IOException("Invalid protected media response")

/**
 * A missing, JSON null or blank value raises the same IOException.
 */
private fun JsonObject.requiredString(name: String): String =
    get(name)
        ?.takeUnless { it.isJsonNull }
        ?.asString
        ?.takeUnless { it.isBlank() }
        ?: throw IOException("Invalid protected media response")

/**
 * Resume point after a cut stream: position 500 with 200 bytes delivered continues at 700.
 */
internal fun continuationPosition(requestPosition: Long, deliveredBytes: Long): Long =
    requestPosition + deliveredBytes

internal fun shouldFailOnPrematureEof(remainingBytes: Long): Boolean = remainingBytes > 0L

/**
 * True only for a 404, and only when no retry has happened yet.
 */
internal fun shouldRefreshMediaDevice(statusCode: Int, alreadyRetried: Boolean): Boolean =
    statusCode == 404 && !alreadyRetried

class MbxDataSource private constructor(private val client: OkHttpClient, private val authStore: AuthStore, private val identity: MovieBoxDeviceIdentity, private val sessions: ConcurrentHashMap<String, SessionContext>, private val leases: OwnerBoundMediaLeaseCache<MediaTarget>, private val continuations: OwnerBoundMediaContinuations, private val apiBaseUrl: String, private val gatewayBaseUrl: String, private val requestAllowed: () -> Boolean = { true }) : DataSource { @UnstableApi class Factory(context: Context, private val client: OkHttpClient, private val apiBaseUrl: String, private val gatewayBaseUrl: String, private val cachedSessionBinding: (String, String) -> Pair<String, String>? = { _, _ -> null }, private val requestAllowed: () -> Boolean = { true }) : DataSource.Factory { private val appContext = context.applicationContext; private val sessions = ConcurrentHashMap<String, SessionContext>(); private val leases = OwnerBoundMediaLeaseCache<MediaTarget>(); private val continuations = mediaSessionContinuationStore(appContext); private val authStore = AuthStore(appContext); private val identity = MovieBoxDeviceIdentity(appContext); private val cachedBindings = ConcurrentHashMap<String, Pair<String, String>>(); private val cacheAuthority = MediaCacheAuthorityStore(appContext, identity, { streamAccountScope(authStore.identityKey()) }) { owner, install, asset, purpose, elapsed, boot -> MbxDataSource(client, authStore, identity, sessions, leases, continuations, apiBaseUrl, gatewayBaseUrl, requestAllowed).requestCacheAuthority(owner, install, asset, purpose, elapsed, boot) }; @UnstableApi constructor(context: Context, cachedSessionBinding: (String, String) -> Pair<String, String>? = { _, _ -> null }) : this(context, OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).addInterceptor(ApiRoutingInterceptor()).addInterceptor(ApprovedCleartextInterceptor()).addNetworkInterceptor(ApprovedCleartextInterceptor()).let { builder -> addProtectedMediaHeaders(builder, NetworkModule.deriveChatBaseUrl(DEFAULT_API_URL), DEFAULT_GATEWAY_URL) }.build(), NetworkModule.deriveChatBaseUrl(DEFAULT_API_URL), DEFAULT_GATEWAY_URL, cachedSessionBinding = cachedSessionBinding); internal fun authorizeCachedUri(uri: Uri) {
            val owner = streamAccountScope(authStore.identityKey())
            val token = authStore.getToken()
            if (token.isNullOrBlank() || uri.scheme != MEDIA_SCHEME || uri.getQueryParameter(ACCOUNT_PARAM)?.let { account -> account != owner } == true) throw MediaAuthorizationException(403)
            val identifier = uri.pathSegments.firstOrNull() ?: throw MediaAuthorizationException(403)
            when (uri.host) { PLAY_HOST -> cacheAuthority.authorize(identifier, PLAYBACK_PURPOSE); DOWNLOAD_HOST -> cacheAuthority.authorize(identifier, DOWNLOAD_PURPOSE); MEDIA_HOST -> { val recovered = continuations.find(owner, identifier, System.currentTimeMillis() / 1000)?.let { it.assetUid to it.purpose } ?: cachedBindings["$owner/$identifier"] ?: cachedSessionBinding(owner, identifier)?.also { cachedBindings["$owner/$identifier"] = it }; val (asset, purpose) = recovered ?: throw MediaAuthorizationException(403); cacheAuthority.authorize(asset, purpose) }; else -> throw MediaAuthorizationException(403) } }

        internal fun withCacheAuthorization(delegate: DataSource.Factory, beforeOpen: () -> Unit): DataSource.Factory = DataSource.Factory {
                val source = delegate.createDataSource(); object : DataSource { private var owner: String? = null; private var uri: Uri? = null
                    override fun addTransferListener(transferListener: TransferListener) = source.addTransferListener(transferListener)
                    override fun open(dataSpec: DataSpec): Long { if (!requestAllowed()) throw InterruptedIOException("Protected cache request cancelled"); owner = authStore.identityKey(); uri = dataSpec.uri; authorizeCachedUri(dataSpec.uri); beforeOpen(); if (owner != authStore.identityKey()) throw MediaAuthorizationException(403); return source.open(dataSpec) }
                    override fun read(buffer: ByteArray, offset: Int, length: Int): Int { if (!requestAllowed()) throw InterruptedIOException("Protected cache request cancelled"); if (owner != authStore.identityKey()) throw MediaAuthorizationException(403); authorizeCachedUri(uri ?: throw MediaAuthorizationException(403)); return source.read(buffer, offset, length) }
                    override fun getUri(): Uri? = source.uri
                    override fun close() { try { source.close() } finally { owner = null; uri = null } } } }

        override fun createDataSource(): DataSource = MbxDataSource(client, authStore, identity, sessions, leases, continuations, apiBaseUrl, gatewayBaseUrl, requestAllowed); internal fun cancelOwnedRequests() = client.dispatcher.cancelAll()
        @UnstableApi companion object { @UnstableApi internal fun prefetch(context: Context, allowed: () -> Boolean): Factory = Factory(context, addProtectedMediaHeaders(OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).callTimeout(4L, TimeUnit.SECONDS).addInterceptor(Interceptor { chain -> if (!allowed()) throw InterruptedIOException("Chat prefetch cancelled"); chain.proceed(chain.request()) }).addInterceptor(ApiRoutingInterceptor()).addInterceptor(ApprovedCleartextInterceptor()).addNetworkInterceptor(ApprovedCleartextInterceptor()), NetworkModule.deriveChatBaseUrl(DEFAULT_API_URL), DEFAULT_GATEWAY_URL).build(), NetworkModule.deriveChatBaseUrl(DEFAULT_API_URL), DEFAULT_GATEWAY_URL, requestAllowed = allowed) } }

    private data class DeviceContext(val deviceUid: String, val keyId: String); private data class MediaTarget(val sessionUid: String, val resourceUid: String); private data class SessionContext(val deviceUid: String, val keyId: String, val purpose: String, val ownerScope: String, val expiresAt: Long); private var actorScope: String? = null; private var actorToken: String? = null; private var originalUri: Uri? = null; private var activeSpec: DataSpec? = null; private var absolutePosition = 0L; private var requestStartPosition = 0L; private var remaining = C.LENGTH_UNSET.toLong(); private var consecutiveReconnects = 0; private var transferStarted = false; private var stream: InputStream? = null; private var response: Response? = null; private val transferListeners = mutableSetOf<TransferListener>()

    override fun addTransferListener(transferListener: TransferListener) = transferListeners.add(transferListener).let { }

    override fun open(dataSpec: DataSpec): Long {
        close(); originalUri = dataSpec.uri; activeSpec = dataSpec; actorScope = streamAccountScope(authStore.identityKey()); actorToken = authStore.getToken() ; transferListeners.forEach { listener -> listener.onTransferInitializing(this, dataSpec, true) }; if (dataSpec.uri.scheme != MEDIA_SCHEME) throw IOException("Unsupported protected media identifier")
        val target = resolve(dataSpec.uri); val session = sessions[target.sessionUid] ?: throw IOException("Protected media session is unavailable"); val opened = executeAuthorizedRequest(target, session, dataSpec.position, dataSpec.length); response = opened; stream = opened.body?.byteStream() ?: throw IOException("Protected media response is empty"); activeSpec = dataSpec; absolutePosition = dataSpec.position; requestStartPosition = dataSpec.position; consecutiveReconnects = 0; transferStarted = true; transferListeners.forEach { listener -> listener.onTransferStart(this, dataSpec, true) }; remaining = protectedResponseRemaining(dataSpec.length, dataSpec.position, opened.header("Content-Range").contentRangeTotal(), opened.body?.contentLength()); return dataSpec.length.takeIf { it != C.LENGTH_UNSET.toLong() } ?: remaining
    }

    private fun executeAuthorizedRequest(target: MediaTarget, session: SessionContext, position: Long, length: Long): Response = try { executeRequest(target, session, position, length) } catch (error: HttpDataSource.InvalidResponseCodeException) { val original = originalUri ?: throw error; if (original.host == MEDIA_HOST && error.responseCode in setOf(403, 410)) { executeRequest(target, activeSession(target.sessionUid, true), position, length) } else if (original.host !in setOf(PLAY_HOST, DOWNLOAD_HOST) || error.responseCode !in setOf(403, 410)) { throw error } else { val purpose = if (original.host == PLAY_HOST) PLAYBACK_PURPOSE else DOWNLOAD_PURPOSE; leases.invalidate(checkNotNull(actorScope), original.pathSegments.first(), purpose); val renewed = resolve(original); executeRequest(renewed, checkNotNull(sessions[renewed.sessionUid]), position, length) } }

    private fun executeRequest(target: MediaTarget, session: SessionContext, position: Long, length: Long): Response { checkActor(); if (session.ownerScope != actorScope || session.expiresAt <= System.currentTimeMillis() / 1000) throw IOException("Protected media authorization expired or belongs to another account"); val ts = System.currentTimeMillis() / 1000; val nonce = UUID.randomUUID().toString().replace("-", ""); val range = protectedRangeHeader(position, length); val url = gatewayBaseUrl.trimEnd('/') + "/v1/media/${target.sessionUid}/${target.resourceUid}"; val request = Request.Builder().url(url).header("X-MovieBox-Device", session.deviceUid).header("X-MovieBox-Key-Id", session.keyId).header("X-MovieBox-Timestamp", ts.toString()).header("X-MovieBox-Nonce", nonce).header("X-MovieBox-Signature", identity.sign(canonical("GET", target.sessionUid, target.resourceUid, session.purpose, ts, nonce, range.orEmpty()))).apply { range?.let { header("Range", it) } }.build(); val opened = client.newCall(request).execute(); if (!opened.isSuccessful) { val status = opened.code; val message = opened.message; val headers = opened.headers.toMultimap(); opened.close(); throw HttpDataSource.InvalidResponseCodeException(status, message, null, headers, activeSpec ?: DataSpec(Uri.EMPTY), byteArrayOf()) }; if (range != null && opened.code != 206) { opened.close(); throw IOException("Protected media origin ignored a continuation range") }; return opened }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int { if (length == 0) return 0; checkActor(); if (remaining == 0L) return C.RESULT_END_OF_INPUT; val read = try { stream?.read(buffer, offset, if (remaining == C.LENGTH_UNSET.toLong()) length else minOf(length.toLong(), remaining).toInt()) ?: C.RESULT_END_OF_INPUT } catch (error: IOException) { reconnect(error); return this.read(buffer, offset, length) }; if (read < 0) { if (shouldReconnectAfterEof(remaining, absolutePosition - requestStartPosition)) { Log.w("MovieBoxPlayback", JSONObject().put("event", "media_stream_ended_early").put("remainingBytes", remaining).put("responseCode", response?.code ?: 0).toString()); reconnect(EOFException("Protected media ended before the declared response length")); return this.read(buffer, offset, length) } else return C.RESULT_END_OF_INPUT }; if (read > 0) { absolutePosition += read; consecutiveReconnects = 0; activeSpec?.let { spec -> transferListeners.forEach { listener -> listener.onBytesTransferred(this, spec, true, read) } } }; if (remaining != C.LENGTH_UNSET.toLong()) remaining -= read; return read }

    // Reopens the stream at the current position, giving up after three attempts without progress.
    private fun reconnect(cause: IOException) { if (consecutiveReconnects >= 3) throw cause; consecutiveReconnects++; stream?.close(); response?.close(); val target = resolve(originalUri ?: throw cause); val opened = executeAuthorizedRequest(target, sessions[target.sessionUid] ?: throw cause, absolutePosition, remaining); response = opened; stream = opened.body?.byteStream() ?: run { opened.close(); throw cause }; requestStartPosition = absolutePosition; if (remaining == C.LENGTH_UNSET.toLong()) remaining = opened.header("Content-Range").contentRangeTotal()?.let { (it - absolutePosition).coerceAtLeast(0L) } ?: C.LENGTH_UNSET.toLong() }
    override fun getUri(): Uri? = originalUri; override fun getResponseHeaders(): Map<String, List<String>> = response?.headers?.toMultimap() ?: emptyMap()
    override fun close() { val spec = activeSpec?.takeIf { transferStarted }; val openStream = stream; val openResponse = response; transferStarted = false; activeSpec = null; stream = null; response = null; remaining = C.LENGTH_UNSET.toLong(); absolutePosition = 0L; requestStartPosition = 0L; consecutiveReconnects = 0; actorScope = null; actorToken = null; try { try { openStream?.close() } finally { openResponse?.close() } } finally { if (spec != null) transferListeners.forEach { listener -> listener.onTransferEnd(this, spec, true) } } }

    private fun resolve(uri: Uri): MediaTarget { checkActor(); if (uri.getQueryParameter(ACCOUNT_PARAM)?.let { it != actorScope } == true) throw IOException("Protected media belongs to another account"); val identifier = uri.pathSegments.firstOrNull() ?: throw IOException("Invalid protected media identifier"); if (uri.host == MEDIA_HOST) { val resource = uri.pathSegments.getOrNull(1) ?: throw IOException("Invalid protected media identifier"); activeSession(identifier, false); return MediaTarget(identifier, resource) }; val purpose = when (uri.host) { PLAY_HOST -> PLAYBACK_PURPOSE; DOWNLOAD_HOST -> DOWNLOAD_PURPOSE; else -> null } ?: throw IOException("Invalid protected media purpose"); return leases.resolve(checkNotNull(actorScope), identifier, purpose, System.currentTimeMillis() / 1000) { try { issueMediaTarget(identifier, purpose, continuations.findForAsset(checkNotNull(actorScope), identifier, purpose, System.currentTimeMillis() / 1000)) } catch (refusal: MediaAuthorizationException) { if (!shouldRefreshMediaDevice(refusal.statusCode, false)) throw refusal; identity.clearServerRegistration(); Log.i("MovieBoxPlayback", JSONObject().put("event", "media_device_registration_refreshed").toString()); issueMediaTarget(identifier, purpose, continuations.findForAsset(checkNotNull(actorScope), identifier, purpose, System.currentTimeMillis() / 1000)) } } }

    private fun activeSession(sessionUid: String, force: Boolean = false): SessionContext { synchronized(sessions) { checkActor(); val expectedScope = checkNotNull(actorScope); val now = System.currentTimeMillis() / 1000; val current = sessions[sessionUid]; if (current != null && current.ownerScope != expectedScope) throw IOException("Protected media belongs to another account"); if (!force && current != null && current.expiresAt > now) return current; val recovery = continuations.find(expectedScope, sessionUid, now) ?: throw IOException("Protected media recovery binding is unavailable"); issueMediaTarget(recovery.assetUid, recovery.purpose, recovery); return checkNotNull(sessions[sessionUid]) } }

    private fun issueMediaTarget(assetUid: String, purpose: String, recovery: MediaSessionContinuation?): Pair<MediaTarget, Long> { val device = ensureDevice(); val entitlement = post("media/entitlement-tokens", json("assetUid" to assetUid, "purpose" to purpose, "deviceUid" to device.deviceUid, "clientRequestUid" to UUID.randomUUID().toString())).requiredObject("data"); val endpoint = if (purpose == DOWNLOAD_PURPOSE) "media/download-leases" else "media/playback-leases"; val request = json("assetUid" to assetUid, "deviceUid" to device.deviceUid, "entitlementToken" to entitlement.requiredString("entitlementToken"), "clientRequestUid" to UUID.randomUUID().toString()).apply { if (recovery != null) addProperty("resumeSessionUid", recovery.sessionUid) }; val lease = post(endpoint, request).requiredObject("data"); val sessionUid = lease.requiredString("mediaSessionUid"); val resourceUid = lease.requiredString("resourceUid"); val expiry = lease.get("expiresAt")?.asLong ?: throw IOException("Invalid protected media expiry"); checkActor(); if (lease.requiredString("assetUid") != assetUid || expiry <= System.currentTimeMillis() / 1000 || lease.get("purpose")?.asString?.let { it != purpose } == true || lease.get("deviceUid")?.asString?.let { it != device.deviceUid } == true || (recovery != null && (sessionUid != recovery.sessionUid || resourceUid != recovery.rootResourceUid))) throw IOException("Protected media recovery identity changed"); if (recovery == null && lease.get("deliveryType")?.asString == "" && (activeSpec?.position ?: 0L) > 0L) throw IOException("Partial HLS manifest recovery is unavailable; saved bytes were retained"); lease.get("continuationExpiresAt")?.takeUnless { it.isJsonNull }?.asLong?.let { expires -> if (!continuations.remember(MediaSessionContinuation(checkNotNull(actorScope), assetUid, purpose, sessionUid, resourceUid, expires), System.currentTimeMillis() / 1000)) throw IOException("Invalid protected media recovery binding") }; sessions.entries.removeAll { entry -> entry.value.expiresAt <= System.currentTimeMillis() / 1000 || entry.value.ownerScope != actorScope }; sessions[sessionUid] = SessionContext(device.deviceUid, device.keyId, purpose, checkNotNull(actorScope), expiry); return MediaTarget(sessionUid, resourceUid) to expiry }

    private fun ensureDevice(): DeviceContext { val current = identity.deviceUid; val key = identity.keyId; if (!current.isNullOrBlank() && !key.isNullOrBlank()) return DeviceContext(current, key); val device = post("devices/register", json("platform" to "android", "appInstallUid" to identity.appInstallUid, "publicKey" to identity.publicKeyPem(), "publicKeyAlgorithm" to "", "appVersion" to "1.176")).requiredObject("device"); return DeviceContext(device.requiredString("deviceUid"), device.requiredString("keyId")).also { identity.deviceUid = it.deviceUid; identity.keyId = it.keyId } }

    private fun requestCacheAuthority(owner: String, appInstallUid: String, assetUid: String, purpose: String, elapsed: Long, boot: Int, retriedRegistration: Boolean = false): MediaCacheAuthorization {
        actorScope = owner; actorToken = authStore.getToken(); checkActor(); val device = ensureDevice(); val entitlement = try { post("media/entitlement-tokens", json("assetUid" to assetUid, "purpose" to purpose, "deviceUid" to device.deviceUid, "clientRequestUid" to UUID.randomUUID().toString())).requiredObject("data") } catch (refusal: MediaAuthorizationException) { if (!shouldRefreshMediaDevice(refusal.statusCode, retriedRegistration)) throw refusal; identity.clearServerRegistration(); return requestCacheAuthority(owner, appInstallUid, assetUid, purpose, elapsed, boot, true) }; val access = entitlement.requiredObject("cacheAccess"); if (access.requiredString("deviceUid") != device.deviceUid || access.requiredString("assetUid") != assetUid || access.requiredString("purpose") != purpose || identity.appInstallUid != appInstallUid) throw MediaAuthorizationException(403); return MediaCacheAuthorization(owner, appInstallUid, assetUid, purpose, access.get("issuedAt")?.asLong ?: throw MediaAuthorizationException(403), access.get("expiresAt")?.asLong ?: throw MediaAuthorizationException(403), elapsed, boot) }

    private fun post(path: String, payload: JsonObject): JsonObject { checkActor(); val token = actorToken ?: throw IOException("Authentication is required for protected media"); val request = Request.Builder().url(apiBaseUrl.trimEnd('/') + "/" + path).header("Authorization", "Bearer $token").post(payload.toString().toRequestBody("application/json".toMediaType())).build(); client.newCall(request).execute().use { response -> val raw = response.body?.string().orEmpty(); checkActor(); if (!response.isSuccessful) throw MediaAuthorizationException(response.code); return JsonParser.parseString(raw).asJsonObject } }

    private fun checkActor() { if (!requestAllowed()) throw InterruptedIOException("Protected media request cancelled"); if (actorScope != streamAccountScope(authStore.identityKey())) throw IOException("Protected media account changed") }

    private companion object { const val MEDIA_SCHEME = ""; const val ACCOUNT_PARAM = "account"; const val MEDIA_HOST = "media"; const val PLAY_HOST = "play"; const val DOWNLOAD_HOST = "download"; const val PLAYBACK_PURPOSE = "playback"; const val DOWNLOAD_PURPOSE = "download"; val DEFAULT_API_URL = BuildConfig.API_BASE_URL; val DEFAULT_GATEWAY_URL = BuildConfig.MEDIA_GATEWAY_BASE_URL } }

/**
 * Binds a cache key to an account scope by carrying it as the key's account parameter, so the
 * same resource read for two accounts lands under two keys, and a key that is already bound maps
 * to itself. A key stays a URI, which lets playlist references be resolved against it.
 */
internal fun protectedMediaCacheKey(key: String, owner: String): String = streamUriForScope(key, owner)

@JvmName("protectedMediaCacheKeyOf")
internal fun String.protectedMediaCacheKey(owner: String): String = protectedMediaCacheKey(this, owner)

/**
 * Lease and entitlement posts to the API base and media reads from the gateway count as backend
 * requests, so the transport header is set on them when the device is on a VPN.
 */
internal fun addProtectedMediaHeaders(
    builder: OkHttpClient.Builder,
    apiBaseUrl: String,
    gatewayBaseUrl: String,
): OkHttpClient.Builder = builder.addNetworkInterceptor(
    MediaTransportInterceptor(isBackend = { url -> url.startsWith(apiBaseUrl) || url.startsWith(gatewayBaseUrl) }),
)
