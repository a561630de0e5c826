/*
 * Holds this installation's identity for media requests. A random install UID, plus the
 * server-assigned device UID and key ID, live in private preferences. Two Android Keystore keys
 * sit alongside them. An EC P-256 signing key is created lazily by publicKeyPem or sign: its
 * public half is exported as PEM for registration, and its private half signs canonical strings. A
 * separate HMAC key derives per-owner cache namespace keys. clearServerRegistration drops only the
 * two server fields and leaves the keys and install UID in place.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.spec.ECGenParameterSpec
import java.util.UUID
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey

class MovieBoxDeviceIdentity(context: Context) {
    private val preferences = context.getSharedPreferences(
        "moviebox_secure_media",
        Context.MODE_PRIVATE,
    )
    /**
     * Loading with null initialises the Android Keystore; keys are afterwards reached only through
     * their aliases.
     */
    private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Read or created once, at construction, through the companion. Building this class may
     * therefore write preferences, and it throws if that first write fails.
     */
    val appInstallUid: String = installationId(context)

    /**
     * Written asynchronously with apply, so later in-process reads see the value before it reaches
     * disk. Assigning null removes the entry.
     */
    var deviceUid: String?
        get() = preferences.getString("device_uid", null)
        set(value) {
            preferences.edit().putString("device_uid", value).apply()
        }

    var keyId: String?
        get() = preferences.getString("device_key_id", null)
        set(value) {
            preferences.edit().putString("device_key_id", value).apply()
        }

    /**
     * Uses commit, so both server fields are removed in one synchronous write before the method
     * returns.
     */
    fun clearServerRegistration() {
        preferences.edit()
            .remove("device_uid")
            .remove("device_key_id")
            .commit()
    }

    fun publicKeyPem(): String {
        ensureKey()
        val encoded = Base64.encodeToString(
            keyStore.getCertificate(KEY_ALIAS).publicKey.encoded,
            Base64.NO_WRAP,
        )
        return buildString {
            appendLine("-----BEGIN PUBLIC KEY-----")
            // Example: a P-256 public key encodes to 91 DER bytes, which become 124 Base64
            // characters, split into lines of 64 and 60.
            appendLine(encoded.chunked(64).joinToString("\n"))
            append("-----END PUBLIC KEY-----")
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
    )
    /**
     * Returns a Base64 DER ECDSA signature over the UTF-8 bytes. A verifier must rebuild exactly
     * the same canonical string.
     */
    fun sign(canonical: String): String {
        ensureKey()
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign(keyStore.getKey(KEY_ALIAS, null) as PrivateKey)
            update(canonical.toByteArray(Charsets.UTF_8))
        }.sign()
        return Base64.encodeToString(signature, Base64.NO_WRAP)
    }

    /**
     * Domain-separated HMAC for cache namespaces, keyed by an Android Keystore key.
     */
    fun cacheKey(owner: String, domain: String = "span"): ByteArray = synchronized(CACHE_KEY_LOCK) {
        // Owner must be 1 to 128 letters, digits, underscores or hyphens, so it cannot contain the
        // newline separator used below. Domain is limited to span or authority. Any violation
        // throws IllegalArgumentException.
        require(owner.matches(Regex("[A-Za-z0-9_-]{1,128}")) && domain in setOf("span", "authority"))
        // Key creation happens inside the lock, so two concurrent first callers cannot both
        // generate the alias.
        if (!keyStore.containsAlias(CACHE_ALIAS)) {
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, "AndroidKeyStore")
                .apply {
                    init(
                        KeyGenParameterSpec.Builder(
                            CACHE_ALIAS,
                            KeyProperties.PURPOSE_SIGN,
                        ).setDigests(KeyProperties.DIGEST_SHA256).build()
                    )
                }
                .generateKey()
        }
        // Newline-separated fields keep the inputs distinct: the same owner yields a different
        // 32-byte HMAC per domain and per installation.
        val canonical = "absolute-cinema/cache/v1\n$domain\n$appInstallUid\n$owner"
        return@synchronized Mac.getInstance("HmacSHA256").run {
            init(keyStore.getKey(CACHE_ALIAS, null) as SecretKey)
            doFinal(canonical.toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * Creates the P-256 signing key the first time it is needed; later calls find the alias and
     * reuse the existing key.
     */
    private fun ensureKey() {
        if (keyStore.containsAlias(KEY_ALIAS)) return
        KeyPairGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
            .apply {
                initialize(
                    KeyGenParameterSpec.Builder(
                        KEY_ALIAS,
                        KeyProperties.PURPOSE_SIGN,
                    )
                        .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(false)
                        .build(),
                )
            }
            .generateKeyPair()
    }

    companion object {
        private const val KEY_ALIAS = "moviebox_media_device_v1"
        private const val CACHE_ALIAS = "absolute_cinema_cache_install_v1"
        private val CACHE_KEY_LOCK = Any()

        private val INSTALL_LOCK = Any()

        /**
         * Kept in the companion so the install UID can be read without building the full identity.
         * The lock makes concurrent first calls in this process agree on one UUID.
         */
        fun installationId(context: Context): String = synchronized(INSTALL_LOCK) {
            val preferences = context.getSharedPreferences(
                "moviebox_secure_media",
                Context.MODE_PRIVATE,
            )
            // If the synchronous commit returns false, check throws IllegalStateException rather
            // than handing out a UUID that was never stored.
            preferences.getString("app_install_uid", null)
                ?: UUID.randomUUID().toString().also { generated ->
                    check(
                        preferences.edit()
                            .putString("app_install_uid", generated)
                            .commit()
                    ) { "Cannot persist media installation identity" }
                }
        }
    }
}
