/*
 * Zero-argument callback that passes the held title's titleUid to onPlay each time it is invoked.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.SocialTitleInteraction

internal class PlaylistPlayTap7(
    private val onPlay: (String) -> Unit,
    private val title: SocialTitleInteraction,
) : () -> Unit {
    override fun invoke() {
        onPlay(title.titleUid)
    }
}
