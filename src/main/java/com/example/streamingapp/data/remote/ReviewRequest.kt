/*
 * Body for posting a review, with the movie id, rating and text.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class ReviewRequest(
    @SerializedName("movie_id") val movieId: String,
    val rating: Int,
    val body: String
)
