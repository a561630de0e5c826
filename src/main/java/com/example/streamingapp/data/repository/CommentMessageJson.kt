/*
 * Holds one message in a comment's thread as Gson reads it; CommentJson carries a list of these.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * authorType falls back to "user" when the key is missing, and each multiword key is read from its
 * snake_case name or its camelCase alternate.
 */
internal data class CommentMessageJson(
    val id: String = "",
    @SerializedName("author_type", alternate = ["authorType"])
    val authorType: String = "user",
    @SerializedName("author_name", alternate = ["authorName"])
    val authorName: String = "",
    @SerializedName("author_avatar_url", alternate = ["authorAvatarUrl"])
    val authorAvatarUrl: String? = null,
    val body: String = "",
    @SerializedName("created_at", alternate = ["createdAt"])
    val createdAt: String = "",
)
