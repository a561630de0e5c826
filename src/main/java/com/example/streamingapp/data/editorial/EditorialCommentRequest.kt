/*
 * Holds a comment body plus an optional reply target uid, which is null by default.
 */
package com.example.streamingapp.data.editorial

data class EditorialCommentRequest(
    val body: String,
    val replyToUid: String? = null,
)
