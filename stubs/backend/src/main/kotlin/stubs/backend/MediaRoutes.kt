/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): protected media.
 * A device registers its P-256 public key; a paid user's device gets an entitlement token for an
 * asset and trades it for a playback or download lease; the media gateway then serves the leased
 * asset's bytes (with Range) only to requests signed by that device over the canonical string
 * GET, session, resource, purpose, timestamp, nonce, range and the SHA-256 of an empty body.
 * Unpaid users get 403 at the entitlement step.
 */
package stubs.backend

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

private class StubDevice(val uid: String, val keyId: String, val ownerId: String, val publicKey: PublicKey)
private class StubEntitlement(val token: String, val ownerId: String, val deviceUid: String, val assetUid: String, val purpose: String, val expiresAt: Long)
private class StubLease(
    val sessionUid: String,
    val resourceUid: String,
    val ownerId: String,
    val deviceUid: String,
    val assetUid: String,
    val purpose: String,
    val expiresAt: Long,
)

fun Router.mediaRoutes(store: Store) {
    val catalog = store.catalog
    val devices = ConcurrentHashMap<String, StubDevice>()
    val entitlements = ConcurrentHashMap<String, StubEntitlement>()
    val leases = ConcurrentHashMap<String, StubLease>()
    val usedNonces: MutableSet<String> = ConcurrentHashMap.newKeySet()
    fun now() = System.currentTimeMillis() / 1000

    post("devices/register") { call ->
        val pem = call.json.get("publicKey")?.asString ?: throw HttpError(422, "missing publicKey")
        if (call.json.get("appInstallUid")?.asString.isNullOrBlank()) throw HttpError(422, "missing appInstallUid")
        val der = Base64.getMimeDecoder().decode(
            pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").trim(),
        )
        val key = runCatching { KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(der)) }
            .getOrElse { throw HttpError(422, "bad publicKey") }
        val device = StubDevice("dev-${store.nextId()}", "key-${store.nextId()}", call.user.id, key)
        devices[device.uid] = device
        call.json(mapOf("device" to mapOf("deviceUid" to device.uid, "keyId" to device.keyId)), 201)
    }

    post("media/entitlement-tokens") { call ->
        val assetUid = call.json.get("assetUid")?.asString ?: throw HttpError(422, "missing assetUid")
        val purpose = call.json.get("purpose")?.asString?.takeIf { it in setOf("playback", "download") }
            ?: throw HttpError(422, "bad purpose")
        val device = devices[call.json.get("deviceUid")?.asString] ?: throw HttpError(404, "unknown device")
        if (device.ownerId != call.user.id) throw HttpError(403, "device of another account")
        catalog.assetOwner(assetUid) ?: throw HttpError(404, "no such asset")
        if (!call.user.paid) throw HttpError(403, "اشتراک فعال لازم است")
        val issuedAt = now()
        val entitlement = StubEntitlement(store.randomToken(), call.user.id, device.uid, assetUid, purpose, issuedAt + 600)
        entitlements[entitlement.token] = entitlement
        call.json(mapOf("data" to mapOf(
            "entitlementToken" to entitlement.token,
            "cacheAccess" to mapOf("deviceUid" to device.uid, "assetUid" to assetUid, "purpose" to purpose,
                "issuedAt" to issuedAt, "expiresAt" to entitlement.expiresAt),
        )), 201)
    }

    fun lease(call: Call, purpose: String): okhttp3.mockwebserver.MockResponse {
        val token = call.json.get("entitlementToken")?.asString ?: throw HttpError(422, "missing entitlementToken")
        val entitlement = entitlements.remove(token) ?: throw HttpError(403, "unknown entitlement")
        if (entitlement.ownerId != call.user.id || entitlement.purpose != purpose || entitlement.expiresAt <= now() ||
            entitlement.assetUid != call.json.get("assetUid")?.asString || entitlement.deviceUid != call.json.get("deviceUid")?.asString
        ) throw HttpError(403, "entitlement does not match")
        // A continuation of an earlier session of the same asset keeps its session and resource.
        val resumed = call.json.get("resumeSessionUid")?.takeIf { !it.isJsonNull }?.asString
            ?.let(leases::get)?.takeIf { it.ownerId == call.user.id && it.assetUid == entitlement.assetUid }
        val lease = StubLease(
            resumed?.sessionUid ?: "ms-${store.nextId()}", resumed?.resourceUid ?: "res-${store.nextId()}",
            call.user.id, entitlement.deviceUid, entitlement.assetUid, purpose, now() + 3600,
        )
        leases[lease.sessionUid] = lease
        return call.json(mapOf("data" to mapOf(
            "mediaSessionUid" to lease.sessionUid, "resourceUid" to lease.resourceUid, "assetUid" to lease.assetUid,
            "purpose" to purpose, "deviceUid" to lease.deviceUid, "expiresAt" to lease.expiresAt,
            "deliveryType" to "file", "continuationExpiresAt" to lease.expiresAt + 3600,
        )), 201)
    }
    post("media/playback-leases") { call -> lease(call, "playback") }
    post("media/download-leases") { call -> lease(call, "download") }

    // The gateway: no bearer token, the device signature is the credential.
    get("/v1/media/{session}/{resource}", open = true) { call ->
        val lease = leases[call.param("session")]?.takeIf { it.resourceUid == call.param("resource") }
            ?: throw HttpError(404, "no such media session")
        if (lease.expiresAt <= now()) throw HttpError(410, "lease expired")
        val device = devices[call.header("X-MovieBox-Device")]?.takeIf { it.uid == lease.deviceUid && it.keyId == call.header("X-MovieBox-Key-Id") }
            ?: throw HttpError(403, "unknown device")
        val timestamp = call.header("X-MovieBox-Timestamp")?.toLongOrNull() ?: throw HttpError(403, "missing timestamp")
        val nonce = call.header("X-MovieBox-Nonce") ?: throw HttpError(403, "missing nonce")
        if (kotlin.math.abs(now() - timestamp) > 300 || !usedNonces.add(nonce)) throw HttpError(403, "stale request")
        val emptyBodyHash = MessageDigest.getInstance("SHA-256").digest(ByteArray(0)).joinToString("") { "%02x".format(it) }
        val canonical = listOf("GET", lease.sessionUid, lease.resourceUid, lease.purpose, timestamp.toString(), nonce,
            call.header("Range").orEmpty(), emptyBodyHash).joinToString("\n")
        val signed = runCatching {
            Signature.getInstance("SHA256withECDSA").apply {
                initVerify(device.publicKey)
                update(canonical.toByteArray(Charsets.UTF_8))
            }.verify(Base64.getDecoder().decode(call.header("X-MovieBox-Signature").orEmpty()))
        }.getOrDefault(false)
        if (!signed) throw HttpError(403, "bad signature")
        call.media(catalog.mediaBytes(lease.assetUid), "audio/wav")
    }
}
