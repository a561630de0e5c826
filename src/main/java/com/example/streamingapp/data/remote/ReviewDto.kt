/*
 * One review with author id and name, rating, body, creation time string and like and dislike
 * counts.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class ReviewDto(
    val id: String,
    @SerializedName("user_id") val userId: String,
    val name: String,
    val rating: Int,
    val body: String,
    @SerializedName("created_at") val createdAt: String,
    val likes: Int,
    val dislikes: Int
)
