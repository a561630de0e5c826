/*
 * Holds one comment as Gson reads it from JSON, with its nested thread of messages and an optional
 * admin reply, so a single parse yields the whole discussion under a comment.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and keys absent
 * from the JSON keep these defaults (empty text, zero votes, an empty thread, no admin reply);
 * each multiword key is read from its snake_case name or the camelCase alternate.
 */
internal data class CommentJson(
    val id: String = "",
    @SerializedName("author_name", alternate = ["authorName"])
    val authorName: String = "",
    @SerializedName("author_avatar_url", alternate = ["authorAvatarUrl"])
    val authorAvatarUrl: String? = null,
    val body: String = "",
    @SerializedName("has_spoiler", alternate = ["hasSpoiler"])
    val hasSpoiler: Boolean = false,
    @SerializedName("created_at", alternate = ["createdAt"])
    val createdAt: String = "",
    val likes: Int = 0,
    val dislikes: Int = 0,
    val messages: List<CommentMessageJson> = emptyList(),
    @SerializedName("admin_reply", alternate = ["adminReply"])
    val adminReply: AdminReplyJson? = null,
    @SerializedName("is_pending", alternate = ["isPending"])
    val isPending: Boolean = false,
)
