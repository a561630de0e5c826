/*
 * Zero-argument callback that passes the held title's titleUid to onRemove each time it is
 * invoked.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.SocialTitleInteraction

internal class PlaylistRemoveTap7(
    private val onRemove: (String) -> Unit,
    private val title: SocialTitleInteraction,
) : () -> Unit {
    override fun invoke() {
        onRemove(title.titleUid)
    }
}
