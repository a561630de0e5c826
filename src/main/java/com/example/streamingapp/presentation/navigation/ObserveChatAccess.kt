/*
 * Collects every chat-access update observed for one token into a Compose state, choosing per
 * update between a locally computed policy and a sanitized remote one.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.chat.RemoteChatAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy

private suspend fun observeChatAccess(
    accessObserver: RemoteChatAccessPolicy,
    token: String,
    authStore: AuthStore,
    paymentIdentity: String,
    chatAccess: MutableState<ChatAccessPolicy>
) {
    accessObserver.observe(token).collect { access ->
        if (access.reason == ChatAccessReason.AuthenticationRequired && authStore.token == token) {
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
