/*
 * Response holding one flag, reported, for a report request.
 */
package com.example.streamingapp.data.remote

data class ReportResponse(
    val reported: Boolean
)
