/*
 * Request body naming the movie to download; Gson writes movieId as "movie_id".
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class DownloadRequest(
    @SerializedName("movie_id") val movieId: String
)
