/*
 * A saved playlist with optional variant and editorial preview; all fields have defaults.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

data class SavedPlaylistEntry(
    val playlist: SocialPlaylistSummary = SocialPlaylistSummary("", ""),
    val variant: String? = null,
    val editorialPreview: EditorialContent? = null
)
