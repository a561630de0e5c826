/*
 * Watches emitted social actor fingerprints and, when one matches the signed-in user's, clears the
 * approved social chat route and requires identity setup again.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.social.socialActorFingerprint
import com.example.streamingapp.presentation.profile.SocialIdentityAccess

import kotlinx.coroutines.flow.FlowCollector

internal class ApprovedSocialChatCollector(
    private val authStore: AuthStore,
    private val socialIdentityAccess: SocialIdentityAccess,
    private val approvedSocialChatRoute: MutableState<String?>
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // 現在のログイン主体の識別子と一致した場合、承認済みルートを破棄して設定を求める。
        if (value == socialActorFingerprint(authStore.getToken()?.let { "Bearer $it" })) {
            approvedSocialChatRoute.value = null
            socialIdentityAccess.requireSetup()
        }
    }
}
