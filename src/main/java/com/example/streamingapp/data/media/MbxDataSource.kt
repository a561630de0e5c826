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
