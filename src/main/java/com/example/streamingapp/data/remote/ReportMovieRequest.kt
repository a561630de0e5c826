/*
 * Request body that gives the reason code for reporting a movie.
 */
package com.example.streamingapp.data.remote

data class ReportMovieRequest(
    val reasonCode: String
)
