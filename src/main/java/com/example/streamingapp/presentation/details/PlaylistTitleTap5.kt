/*
 * Zero-argument callback that passes the held title's titleUid to onTitle each time it is invoked.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.SocialTitleInteraction

internal class PlaylistTitleTap5(
    private val onTitle: (String) -> Unit,
    private val title: SocialTitleInteraction,
) : () -> Unit {
    override fun invoke() {
        onTitle(title.titleUid)
    }
}
