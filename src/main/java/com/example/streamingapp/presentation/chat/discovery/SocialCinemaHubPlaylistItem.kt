/*
 * Builds the content lambda for a lazy list of social playlists: given an index, it reads that
 * playlist from the captured list and stacks its card above its social actions row, 6dp apart.
 * Every callback is bound to the playlist's playlistUid before being handed down, so the child
 * components only report which action happened, never which playlist. The index must lie within
 * items, or the list lookup throws.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.components.CinematicPlaylistCard
import com.example.streamingapp.presentation.components.PlaylistCardVariant

/**
 * Playlist row of the social cinema hub: the playlist card followed by its social actions.
 */
private fun socialCinemaHubPlaylistItem(
    items: List<SocialPlaylistSummary>,
    onOpenPlaylist: (String) -> Unit,
    onTogglePlaylistSave: (String) -> Unit,
    onRatePlaylist: (String, Int) -> Unit,
    onReactPlaylist: (String, SocialReactionTarget) -> Unit,
    onOpenProfile: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val playlist = items[index]
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Clicking the card and opening its detail both open the same playlist. Save uses the same
        // toggle callback as the actions row. onAuthorClick stays null when the owner uid is
        // missing.
        CinematicPlaylistCard(
            data = socialPlaylistCardData(playlist, "\u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc"),
            variant = PlaylistCardVariant.SOCIAL,
            onCardClick = { onOpenPlaylist(playlist.playlistUid) },
            onOpenDetail = { onOpenPlaylist(playlist.playlistUid) },
            onSave = { onTogglePlaylistSave(playlist.playlistUid) },
            // The owner's profile is only reachable when it is public
            onAuthorClick = playlist.ownerUserUid?.takeIf { playlist.ownerProfileIsPublic }
                ?.let { ownerUid -> { onOpenProfile(ownerUid) } }
        )
        // Rating and reaction values get the playlist uid added in front, so a rating of 4 becomes
        // onRatePlaylist(uid, 4). onOpenProfile is passed through unchanged, so
        // PlaylistSocialActions chooses which user uid to open.
        PlaylistSocialActions(
            playlist = playlist,
            onRate = { rating -> onRatePlaylist(playlist.playlistUid, rating) },
            onReact = { reaction -> onReactPlaylist(playlist.playlistUid, reaction) },
            onToggleSave = { onTogglePlaylistSave(playlist.playlistUid) },
            onOpenProfile = onOpenProfile
        )
    }
}
