/*
 * Zero-argument callback that hands the whole held SocialTitleInteraction, not just its titleUid,
 * to onWrite.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.SocialTitleInteraction

internal class PlaylistWriteTap7(
    private val onWrite: (SocialTitleInteraction) -> Unit,
    private val title: SocialTitleInteraction,
) : () -> Unit {
    override fun invoke() {
        onWrite(title)
    }
}
