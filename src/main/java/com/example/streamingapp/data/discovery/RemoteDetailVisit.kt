/*
 * Request body naming the visited title and its content type.
 */
package com.example.streamingapp.data.discovery

data class RemoteDetailVisit(
    val titleUid: String,
    val contentType: String,
)
