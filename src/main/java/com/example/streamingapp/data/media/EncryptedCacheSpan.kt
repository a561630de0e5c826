/*
 * Holds one encrypted cache chunk: the ciphertext with its nonce and tag.
 */
package com.example.streamingapp.data.media

internal data class EncryptedCacheSpan(
    val ciphertext: ByteArray,
    val nonce: ByteArray,
    val tag: ByteArray,
)
