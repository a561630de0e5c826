/*
 * Checks that ApiOriginRegistry accepts a signed connection packet only when it verifies against
 * the pinned RSA key, raises the version, uses https and is fresh. An accepted packet moves the
 * backend origin and is persisted once. Packets are built here by signing a JSON payload with
 * SHA256withRSA and Base64-encoding the payload and signature. The clock is fixed at now, so
 * freshness is judged the same way on every run.
 */
package com.example.streamingapp.domain.connection

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiOriginRegistryTest {
    private val now = 1_700_000_000L
    private val keys = rsaKeyPair()
    /**
     * The PEM text handed to the registry as its pinned key: MIME Base64 in 64-character lines
     * between the standard armor lines.
     */
    private val pem = "-----BEGIN PUBLIC KEY-----\n" +
        Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keys.public.encoded) +
        "\n-----END PUBLIC KEY-----\n"
    /**
     * The key id is the first 32 hex characters of the SHA-256 of this exact PEM text, so any
     * change to its line breaks changes the id.
     */
    private val keyId = MessageDigest.getInstance("SHA-256").digest(pem.toByteArray())
        .joinToString("") { "%02x".format(it) }.take(32)
    private val persisted = mutableListOf<SignedApiConnection>()
    /**
     * persist collects each accepted packet, so its size counts accepted changes.
     */
    private val registry = ApiOriginRegistry(pem, "https://app-backend.example", persist = { persisted += it }, epochSeconds = { now })

    @Test
    fun signedPacketMovesTheOriginAndBackendUrlsFollowIt() {
        assertTrue(registry.accept(packet(version = 2, origin = "https://api2.example")))

        assertEquals("https://api2.example", registry.state.value.origin)
        assertEquals(2L, registry.state.value.version)
        assertEquals(1, persisted.size)
        assertTrue(registry.isBackendUrl("https://api2.example/api/v1/featured"))
        // destinationFor rewrites a URL on the configured origin to the current origin, keeping
        // its path and query.
        assertEquals(
            "https://api2.example/api/v1/featured?page=2",
            registry.destinationFor("https://app-backend.example/api/v1/featured?page=2"),
        )
    }

    @Test
    fun badSignatureOlderVersionAndCleartextOriginAreRefused() {
        assertTrue(registry.accept(packet(version = 5, origin = "https://api5.example")))

        val forged = packet(version = 6, origin = "https://evil.example", signer = rsaKeyPair())
        val older = packet(version = 4, origin = "https://api4.example")
        val cleartext = packet(version = 7, origin = "http://api7.example")
        // Issued 3,600 s before the fixed clock, this packet is refused although its version is
        // higher than the accepted 5.
        val stale = packet(version = 8, origin = "https://api8.example", issuedAt = now - 3_600)

        assertFalse(registry.accept(forged))
        assertFalse(registry.accept(older))
        assertFalse(registry.accept(cleartext))
        assertFalse(registry.accept(stale))
        // After the four refusals, the state and the persisted list still hold only version 5.
        assertEquals("https://api5.example", registry.state.value.origin)
        assertEquals(5L, registry.state.value.version)
        assertEquals(1, persisted.size)
    }

    private fun packet(version: Long, origin: String, issuedAt: Long = now, signer: KeyPair = keys): SignedApiConnection {
        // The signature covers these exact bytes, so field order and spacing here are what the
        // registry verifies.
        val payload = """{"purpose":"moviebox-api-connection","schema":1,"version":$version,"origin":"$origin","issuedAt":$issuedAt}"""
            .toByteArray()
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(signer.private)
            update(payload)
            sign()
        }
        return SignedApiConnection(
            payload = Base64.getEncoder().encodeToString(payload),
            signature = Base64.getEncoder().encodeToString(signature),
            keyId = keyId,
        )
    }

    private fun rsaKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
}
