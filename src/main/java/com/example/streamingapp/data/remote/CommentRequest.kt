/*
 * Comment text with an optional spoiler flag that defaults to null.
 */
package com.example.streamingapp.data.remote

data class CommentRequest(
    val body: String,
    val hasSpoiler: Boolean? = null
)
