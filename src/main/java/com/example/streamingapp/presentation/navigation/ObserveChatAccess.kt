/*
 * Collects every chat-access update observed for one token into a Compose state, choosing per
 * update between a locally computed policy and a sanitized remote one.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.chat.RemoteChatAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessReason

internal suspend fun observeChatAccess(
    accessObserver: RemoteChatAccessPolicy,
    token: String,
    authStore: AuthStore,
    paymentIdentity: String,
    chatAccess: MutableState<ChatAccessPolicy>
) {
    accessObserver.observe(token).collect { access ->
        if (access.reason == ChatAccessReason.AuthenticationRequired && authStore.getToken() == token) {
            // An authentication demand while the store still holds this exact token falls back to
            // the local policy.
            chatAccess.value = localChatAccessPolicy(
                token,
                authStore,
                paymentIdentity
            )
        } else {
            chatAccess.value = sanitizeObservedChatAccess(access, token, authStore)
        }
    }
}

/**
 * The policy for a session the server no longer accepts while the store still holds its token:
 * nothing is allowed until the user signs in again.
 */
@Suppress("UNUSED_PARAMETER")
private fun localChatAccessPolicy(token: String, authStore: AuthStore, paymentIdentity: String): ChatAccessPolicy =
    ChatAccessPolicy.unavailable()

/** An observed policy holds only for the session it was observed for; after a sign-out or switch, nothing is allowed. */
private fun sanitizeObservedChatAccess(access: ChatAccessPolicy, token: String, authStore: AuthStore): ChatAccessPolicy =
    if (authStore.getToken() == token) access else ChatAccessPolicy.unavailable()
