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
 * The policy used when the server asks for sign-in while this token is still the stored one: no
 * chat feature is open until a later read allows it.
 */
internal fun localChatAccessPolicy(token: String, authStore: AuthStore, paymentIdentity: String): ChatAccessPolicy =
    ChatAccessPolicy.unavailable()

/**
 * A policy read for a token that is no longer the stored one (the user signed out or changed
 * accounts meanwhile) opens nothing.
 */
internal fun sanitizeObservedChatAccess(access: ChatAccessPolicy, token: String, authStore: AuthStore): ChatAccessPolicy =
    if (authStore.getToken() == token) access else ChatAccessPolicy.unavailable()
