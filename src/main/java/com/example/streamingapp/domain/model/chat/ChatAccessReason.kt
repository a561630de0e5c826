/*
 * Why a chat access policy is unavailable, when the reason is known.
 */
package com.example.streamingapp.domain.model.chat

enum class ChatAccessReason {
    AuthenticationRequired,
}
