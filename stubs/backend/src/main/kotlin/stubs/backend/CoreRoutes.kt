/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): health probe
 * (BackendHealthApi: HEAD health), the update check, which reports no update, and the signed API
 * origin packet (SignedConnectionFetcher: connection-configuration), signed with a key the stub
 * makes for itself, which no app pins.
 */
package stubs.backend

import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64

fun Router.coreRoutes(store: Store) {
    get("health", open = true) { call -> call.json(mapOf("status" to "ok")) }

    // The packet names this stub's origin at version 1, in the shape ApiOriginRegistry reads: a
    // Base64 JSON payload, its SHA256withRSA signature, and the key's id (the first 32 hex digits
    // of the SHA-256 of the key's PEM).
    val keys by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
    get("connection-configuration", open = true) { call ->
        val pem = "-----BEGIN PUBLIC KEY-----\n${Base64.getMimeEncoder().encodeToString(keys.public.encoded)}\n-----END PUBLIC KEY-----\n"
        val keyId = MessageDigest.getInstance("SHA-256").digest(pem.toByteArray()).joinToString("") { "%02x".format(it) }.take(32)
        val payload = gson.toJson(mapOf("purpose" to "moviebox-api-connection", "schema" to 1, "version" to 1,
            "origin" to store.origin, "issuedAt" to System.currentTimeMillis() / 1000)).toByteArray()
        val signature = Signature.getInstance("SHA256withRSA").run { initSign(keys.private); update(payload); sign() }
        StubBackend.log.info("connection-configuration: ${store.origin} at version 1, signed with key $keyId")
        call.json(mapOf("apiConnection" to mapOf("payload" to Base64.getEncoder().encodeToString(payload),
            "signature" to Base64.getEncoder().encodeToString(signature), "keyId" to keyId)))
    }
}
