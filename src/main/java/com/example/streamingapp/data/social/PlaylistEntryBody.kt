/*
 * Groups a title uid, entry type and session id, all required non-null strings.
 */
package com.example.streamingapp.data.social

data class PlaylistEntryBody(
    val titleUid: String,
    val entryType: String,
    val sessionId: String,
)
