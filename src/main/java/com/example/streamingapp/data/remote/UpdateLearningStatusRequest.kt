/*
 * Request body carrying only the new learning status as a string.
 */
package com.example.streamingapp.data.remote

data class UpdateLearningStatusRequest(
    val status: String
)
