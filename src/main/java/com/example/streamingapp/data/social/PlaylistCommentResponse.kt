/*
 * Carries exactly one SocialPlaylistComment as the single field of a response wrapper.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPlaylistComment

data class PlaylistCommentResponse(
    val comment: SocialPlaylistComment,
)
