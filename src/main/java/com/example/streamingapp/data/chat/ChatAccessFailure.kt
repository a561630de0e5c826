/*
 * Classifies a Retrofit HTTP error as revoked chat access: 404 and 410 always qualify, 403
 * qualifies only when its JSON error body names a peer block, and any other status yields null.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.ChatAccessRevoked
import com.google.gson.JsonParser
import retrofit2.HttpException

fun chatAccessFailure(error: HttpException): ChatAccessRevoked? = when (error.code()) {
    404, 410 -> ChatAccessRevoked()
    403 -> runCatching {
        val body = error.response()?.errorBody()?.charStream() ?: return null
        val content = body.use { reader ->
            val builder = StringBuilder()
            val buffer = CharArray(1024)
            // Caps the body read at 16 * 1024 = 16384 chars; each read asks for at most the room
            // that remains, so the text never goes past that limit.
            while (builder.length < 16 * 1024) {
                val read = reader.read(buffer, 0, minOf(buffer.size, 16 * 1024 - builder.length))
                if (read < 0) break
                builder.append(buffer, 0, read)
            }
            builder.toString()
        }
        val errorObject = JsonParser.parseString(content)
            .asJsonObject.getAsJsonObject("error") ?: return null
        // A parse failure, a body that is not an object, or a code that is not a string throws
        // inside runCatching, and that case also ends as null.
        if (errorObject["code"]?.asString != "chat_blocked_by_peer") return null
        val blocker = errorObject.getAsJsonObject("details")
            ?.get("blockerName")
            ?.asString
            ?.take(120)
            ?.trim()
            ?.takeIf(String::isNotEmpty)
            ?: "این کاربر"
        ChatAccessRevoked(blockerName = blocker)
    }.getOrNull()
    else -> null
}
