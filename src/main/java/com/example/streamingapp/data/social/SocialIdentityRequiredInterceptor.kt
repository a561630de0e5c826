/*
 * Watches responses for a server refusal meaning the caller lacks a social profile, and reports it
 * through emit as a SHA-256 fingerprint of the bearer header, never the raw token. The response
 * always passes through unchanged, and emit publishes to SocialIdentityRequirements by default.
 */
package com.example.streamingapp.data.social

import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.Response
import java.security.MessageDigest

// Hex SHA-256 of a bearer Authorization header, or null if the header is not a bearer token
fun socialActorFingerprint(authorization: String?): String? {
    // A header of exactly "Bearer " with no token after it yields no fingerprint.
    if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length <= 7) return null
    return MessageDigest.getInstance("SHA-256")
        .digest(authorization.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
}

class SocialIdentityRequiredInterceptor(
    private val trusted: (String) -> Boolean,
    private val emit: (String) -> Unit = SocialIdentityRequirements::emit
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Only forbidden, state-changing requests to trusted hosts can signal a missing social profile
        if (response.code == 403 &&
            request.method !in setOf("GET", "HEAD", "OPTIONS") &&
            trusted(request.url.toString())
        ) {
            socialActorFingerprint(request.header("Authorization"))?.let { actor ->
                val code = runCatching {
                    // peekBody copies at most 4,096 bytes and leaves the real body unread for the
                    // caller; bodies that are too long, not JSON, or shaped differently end with a
                    // null code.
                    JsonParser.parseString(response.peekBody(4_096).string())
                        .asJsonObject
                        .getAsJsonObject("error")
                        ?.get("code")
                        ?.asString
                }.getOrNull()
                if (code == "social_profile_required") emit(actor)
            }
        }
        return response
    }
}
