/*
 * Holds privacy flags that can be read from camelCase or snake_case keys; communicationMode has no
 * alternate, so only its camelCase key fills it.
 */
package com.example.streamingapp.data.chat

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and keys absent from
 * the JSON keep these defaults.
 */
data class PrivacySettingsDto(
    @SerializedName("friendRequestsAllowed", alternate = ["friend_requests_allowed"])
    val friendRequestsAllowed: Boolean = true,
    @SerializedName(
        "directChatsWithoutRequestAllowed",
        alternate = ["direct_chats_without_request_allowed"],
    )
    val directChatsWithoutRequestAllowed: Boolean = false,
    @SerializedName("groupInvitesAllowed", alternate = ["group_invites_allowed"])
    val groupInvitesAllowed: Boolean = true,
    val communicationMode: String? = null,
)
