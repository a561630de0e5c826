/*
 * Single-field holder for the text of a playlist comment.
 */
package com.example.streamingapp.data.social

data class PlaylistCommentBody(val body: String)
