/*
 * Wraps one SocialPlaylistCreatorPost as the only field of this response type.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost

data class PlaylistCreatorPostResponse(
    val creatorPost: SocialPlaylistCreatorPost,
)
