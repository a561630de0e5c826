/*
 * Wire model of the access policy in which every field is nullable, turned into ChatAccessPolicy
 * by giving each missing value a fixed default.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.connection.SignedApiConnection
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy

data class AccessPolicyResponse(
    val canUseChat: Boolean? = null,
    val canCreateGroups: Boolean? = null,
    val canStream: Boolean? = null,
    val canDownload: Boolean? = null,
    val chatRequiresPurchase: Boolean? = null,
    val chatSuggestionsEnabled: Boolean? = null,
    val appPublicationRevision: String? = null,
    val paymentConfigRevision: Long? = null,
    val appUpdate: AppUpdateOriginResponse? = null,
    val apiConnection: SignedApiConnection? = null,
    val canUseSocial: Boolean? = null,
    val chatGloballyEnabled: Boolean? = null,
    val postsReelsEnabled: Boolean? = null,
    val chatFree: Boolean? = null,
) {
    /**
     * Grants use == true, so null denies, while toggles use != false, so null allows. For example,
     * canUseSocial null with canUseChat true gives canUseChat true and canUseSocial true.
     */
    fun toDomain(): ChatAccessPolicy {
        // chatFree true keeps chat and groups open even when canUseSocial is false, but the other
        // social-gated fields ignore chatFree.
        val chatSocialAllowed = canUseSocial != false || chatFree == true
        return ChatAccessPolicy(
            canUseChat = canUseChat == true && chatSocialAllowed,
            canCreateGroups = canUseChat == true && chatSocialAllowed && canCreateGroups == true,
            canStream = canStream == true,
            canDownload = canDownload == true,
            chatRequiresPurchase = canUseSocial != false && chatRequiresPurchase == true,
            chatSuggestionsEnabled = canUseSocial != false && chatSuggestionsEnabled != false,
            canUseSocial = canUseSocial != false,
            chatGloballyEnabled = chatGloballyEnabled != false,
            postsReelsEnabled = postsReelsEnabled != false,
        )
    }
}
