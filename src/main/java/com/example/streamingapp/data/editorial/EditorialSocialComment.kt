/*
 * A single comment with its author, like state and an optional replyToUid. Every field has a
 * default value.
 */
package com.example.streamingapp.data.editorial

data class EditorialSocialComment(
    val uid: String = "",
    val body: String = "",
    val author: EditorialSocialPerson = EditorialSocialPerson(),
    val replyToUid: String? = null,
    val createdAt: String = "",
    val liked: Boolean = false,
    val likeCount: Int = 0,
)
