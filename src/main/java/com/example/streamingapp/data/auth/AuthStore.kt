/*
 * Keeps the session token and profile id in private preferences and derives from them the identity
 * key that other stores use to scope their data; clear removes both, so identityKey then returns
 * "guest".
 */
package com.example.streamingapp.data.auth

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

class AuthStore(context: Context) {
    private val prefs = context.getSharedPreferences("streaming_auth", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString("token", null)?.takeIf { it.isNotBlank() }

    fun setToken(token: String) {
        prefs.edit().putString("token", token).apply()
    }

    /**
     * Stores the token together with the profile's id; a blank or missing id
     * removes any previously stored one.
     */
    fun setSession(token: String, userId: String?) {
        // The inner apply is Kotlin's scope function, which adds the user_id change to the same
        // edit; the trailing apply() commits token and id together.
        prefs.edit().putString("token", token).apply {
            if (userId.isNullOrBlank()) remove("user_id") else putString("user_id", userId)
        }.apply()
    }

    fun clear() {
        prefs.edit().remove("token").remove("user_id").apply()
    }

    /**
     * Uses the stored profile id when present. Otherwise falls back to a
     * fixed-length SHA-256 fingerprint of the token, or "guest" without a token.
     */
    fun identityKey(): String {
        prefs.getString("user_id", null)
            ?.takeIf { it.isNotBlank() }
            ?.let { return "authenticated:$it" }
        val token = getToken() ?: return "guest"
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(token.toByteArray(Charsets.UTF_8))
        // Twelve digest bytes give 24 lowercase hex characters, and the same token always maps to
        // the same key.
        val fingerprint = digest.take(12).joinToString(separator = "") { byte ->
            "%02x".format(byte)
        }
        return "authenticated:$fingerprint"
    }
}
