/*
 * Token response that can also carry the user's public uid.
 */
package com.example.streamingapp.data.chat

data class TokenResponse(val token: String, val userPublicUid: String? = null)
