/*
 * Describes a chat user by public id and display name, with optional profile and presence text.
 */
package com.example.streamingapp.data.chat

import com.google.gson.annotations.SerializedName

/**
 * Gson fills displayName from either the "displayName" or the "display_name" JSON key.
 */
data class ChatUserDto(
    val publicUid: String,
    @SerializedName(value = "displayName", alternate = ["display_name"])
    val displayName: String,
    val username: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val lastSeenLabel: String? = null,
    val publicStatus: String? = null
)
