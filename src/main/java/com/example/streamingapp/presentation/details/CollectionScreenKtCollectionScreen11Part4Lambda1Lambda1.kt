/*
 * Returns lazy list item content that draws PlaylistPresentationHero for the given playlist and
 * variant, both captured when this function is called.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

internal fun collectionScreen11Part4Lambda1Lambda1(playlist: SocialPlaylistDetail, variant: String): @Composable LazyItemScope.() -> Unit = { PlaylistPresentationHero(playlist, variant) }
