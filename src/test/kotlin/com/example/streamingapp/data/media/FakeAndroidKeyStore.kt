/*
 * Installs an in-memory JCA provider registered as "AndroidKeyStore". Its key store and key
 * generators share the two maps below. Each generator writes its key under the alias read from a
 * KeyGenParameterSpec, and Store reads, lists and deletes through the same maps. install must run
 * before code asks for these algorithms, and later calls do nothing once a provider with that name
 * exists. Keys last only as long as the JVM, since engineStore and engineLoad do nothing.
 */
package com.example.streamingapp.data.media

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric has no Android Keystore. This test-only JCA provider named "AndroidKeyStore" keeps
 * keys in memory so MovieBoxDeviceIdentity (device signing key, cache HMAC key) runs as on a
 * device: a P-256 key pair from KeyPairGenerator "EC" and an HMAC key from KeyGenerator
 * "HmacSHA256", each stored under the KeyGenParameterSpec's alias. EncryptedChatPendingDeliveryStore
 * also keeps an AES key from KeyGenerator "AES", or one it imports with setEntry.
 */
object FakeAndroidKeyStore {
    /**
     * Secret and private keys by alias. Only entries in this map count for containsAlias,
     * isKeyEntry, size, aliases and creation date.
     */
    internal val keys = ConcurrentHashMap<String, Key>()
    /**
     * Public keys by alias, filled by EC generation, by a chain passed to setKeyEntry, or by
     * setCertificateEntry. engineGetCertificate wraps them in a KeyCertificate at each call.
     */
    internal val publicKeys = ConcurrentHashMap<String, PublicKey>()

    fun install() {
        // Providers are registered JVM-wide, so a repeat install from another test returns here
        // instead of adding a second provider.
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "in-memory keystore for tests") {
            init {
                // Each entry maps a type.algorithm service to a class name that the JCA
                // instantiates reflectively, so every class named here needs a public no-argument
                // constructor.
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                put("KeyPairGenerator.EC", EcGenerator::class.java.name)
                put("KeyGenerator.HmacSHA256", HmacGenerator::class.java.name)
                put("KeyGenerator.AES", AesGenerator::class.java.name)
            }
        })
    }

    /**
     * A certificate that only carries a public key. Its encoding is the key's encoding, and both
     * verify overloads return without throwing, so callers that read getPublicKey from the chain
     * get what generation stored.
     */
    private class KeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString(): String = "test certificate of $key"
        override fun getPublicKey(): PublicKey = key
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * Returns a chain of exactly one certificate, or null when the alias has no public key, as
         * with secret keys.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = publicKeys[alias]?.let(::KeyCertificate)
        /**
         * No creation time is stored, so an existing alias reports the current time at each call.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
            // Only the chain's first certificate is used, and only for its public key.
            chain?.firstOrNull()?.publicKey?.let { publicKeys[alias] = it }
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetEntry(alias: String, entry: KeyStore.Entry, protParam: KeyStore.ProtectionParameter?) {
            // Accepts only a SecretKeyEntry; any other entry type fails this cast with
            // ClassCastException. This is how an imported AES key is stored.
            keys[alias] = (entry as KeyStore.SecretKeyEntry).secretKey
        }
        /**
         * A certificate-only entry lands in publicKeys alone, so it does not appear in aliases,
         * size or containsAlias.
         */
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) { publicKeys[alias] = cert.publicKey }
        override fun engineDeleteEntry(alias: String) { keys.remove(alias); publicKeys.remove(alias) }
        /**
         * Copies the keys first, so later map changes do not affect an enumeration already handed
         * out.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        /**
         * Matches by public key rather than by certificate object, and returns the first match in
         * the map's iteration order.
         */
        override fun engineGetCertificateAlias(cert: Certificate): String? = publicKeys.entries.firstOrNull { it.value == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class EcGenerator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        override fun initialize(keysize: Int, random: SecureRandom?) = Unit
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // The alias must come from a KeyGenParameterSpec, and any other spec type fails this
            // cast. The keysize overload above leaves alias unset.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun generateKeyPair(): KeyPair {
            // The actual pair comes from the JDK's SunEC provider on secp256r1 (P-256). Only the
            // spec's alias is used; none of its other settings are applied.
            val pair = KeyPairGenerator.getInstance("EC", "SunEC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            // Generating without a prior spec-based initialize fails here with
            // IllegalStateException.
            val name = checkNotNull(alias) { "no KeyGenParameterSpec" }
            keys[name] = pair.private
            publicKeys[name] = pair.public
            return pair
        }
    }

    /** Makes a random 32-byte [algorithm] key and keeps it under the spec's alias. */
    open class SecretGenerator(private val algorithm: String) : KeyGeneratorSpi() {
        private var alias: String? = null
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineGenerateKey(): SecretKey {
            // Always uses 32 random bytes, because the keysize overload ignores the requested
            // size.
            val key = SecretKeySpec(ByteArray(32).also(SecureRandom()::nextBytes), algorithm)
            keys[checkNotNull(alias) { "no KeyGenParameterSpec" }] = key
            return key
        }
    }

    /**
     * The subclasses only fix the algorithm name, which gives the provider's class-name
     * registration the no-argument constructors it needs.
     */
    class HmacGenerator : SecretGenerator("HmacSHA256")

    class AesGenerator : SecretGenerator("AES")
}
