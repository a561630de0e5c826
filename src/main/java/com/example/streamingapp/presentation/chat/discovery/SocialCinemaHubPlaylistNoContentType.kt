/*
 * Gives every playlist a null content type, so all playlist rows share a single type.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

object SocialCinemaHubPlaylistNoContentType : Function1<SocialPlaylistSummary, Nothing?> {
    override fun invoke(playlist: SocialPlaylistSummary): Nothing? = null
}
