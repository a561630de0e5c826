/*
 * Encrypts and authenticates cache fragments of 1 to 64 KiB with AES-GCM under a 32-byte key. seal
 * draws a random nonce, encrypts, and splits the cipher output into ciphertext and tag; open joins
 * them again and decrypts. Both paths run the same validation and build the same associated data
 * from the binding and length, so a span opens only under the owner, resource, position, length
 * and file it was sealed with.
 */
package com.example.streamingapp.data.media

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AuthenticatedCacheSpan {
    const val MAX_BYTES = 64 * 1024

    private val random = SecureRandom()

    fun seal(
        plaintext: ByteArray,
        key: ByteArray,
        binding: CacheSpanBinding,
    ): EncryptedCacheSpan {
        validate(key, binding, plaintext.size)
        // Each seal draws a new random 12-byte nonce, as GCM must not reuse a nonce under one key.
        val nonce = ByteArray(NONCE_BYTES).also(random::nextBytes)
        val output = cipher(Cipher.ENCRYPT_MODE, key, nonce, binding, plaintext.size).doFinal(plaintext)
        // GCM output is ciphertext then tag, and no padding keeps the ciphertext as long as the
        // plaintext: 100 bytes in gives 116 out, split into bytes 0..99 and 100..115.
        return EncryptedCacheSpan(
            ciphertext = output.copyOfRange(0, plaintext.size),
            nonce = nonce,
            tag = output.copyOfRange(plaintext.size, output.size),
        )
    }

    fun open(
        span: EncryptedCacheSpan,
        key: ByteArray,
        binding: CacheSpanBinding,
    ): ByteArray {
        validate(key, binding, span.ciphertext.size)
        require(span.nonce.size == NONCE_BYTES && span.tag.size == TAG_BYTES) {
            "Invalid cache authentication metadata"
        }
        // doFinal throws if the ciphertext, tag or associated data differ from what was sealed.
        return cipher(Cipher.DECRYPT_MODE, key, span.nonce, binding, span.ciphertext.size)
            .doFinal(span.ciphertext + span.tag)
    }

    private fun validate(
        key: ByteArray,
        binding: CacheSpanBinding,
        size: Int,
    ) {
        require(key.size == KEY_BYTES && size in 1..MAX_BYTES) { "Invalid cache fragment or key" }
        // Position plus size must fit in a Long, so position Long.MAX_VALUE - 10 with size 11 is
        // rejected.
        require(
            binding.owner.matches(Regex("[A-Za-z0-9_-]{1,128}")) &&
                binding.resourceKey.length in 1..4096 &&
                binding.fileId.length in 1..255 &&
                binding.position >= 0L &&
                binding.position <= Long.MAX_VALUE - size,
        ) { "Invalid cache ownership binding" }
    }

    private fun cipher(
        mode: Int,
        key: ByteArray,
        nonce: ByteArray,
        binding: CacheSpanBinding,
        length: Int,
    ): Cipher =
        Cipher.getInstance("AES/GCM/NoPadding").apply {
            // The tag length is given in bits: 16 bytes times 8 is 128.
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BYTES * Byte.SIZE_BITS, nonce))
            // Bind the span to its owner, resource, position, length and file as associated data.
            ByteArrayOutputStream().also { output ->
                DataOutputStream(output).use { stream ->
                    stream.writeUTF(DOMAIN)
                    stream.writeUTF(binding.owner)
                    stream.writeUTF(binding.resourceKey)
                    stream.writeLong(binding.position)
                    stream.writeInt(length)
                    stream.writeUTF(binding.fileId)
                }
            }.also { updateAAD(it.toByteArray()) }
        }

    private const val DOMAIN = "absolute-cinema/cache-span/v1"
    private const val KEY_BYTES = 32
    private const val NONCE_BYTES = 12
    private const val TAG_BYTES = 16
}
