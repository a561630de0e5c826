package com.example.streamingapp.data.remote

/**
 * Response after creating a comment
 */
data class CreatedCommentResponse(
    val id: String,
    val comment: MovieCommentDto
)
