/*
 * Applies chat access policy updates only while the session that started collecting is still the
 * current one.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import kotlinx.coroutines.flow.FlowCollector

private class ChatAccessCollector(
    private val authStore: AuthStore,
    private val token: String,
    private val paymentIdentity: String,
    private val chatAccess: MutableState<ChatAccessPolicy>
) : FlowCollector<ChatAccessPolicy> {
    override suspend fun emit(value: ChatAccessPolicy) {
        // A policy that arrives after the token or identity has changed is dropped, so it is not
        // written into the state of a different session.
        if (authStore.getToken() == token && authStore.identityKey() == paymentIdentity) {
            chatAccess.value = value
        }
    }
}
