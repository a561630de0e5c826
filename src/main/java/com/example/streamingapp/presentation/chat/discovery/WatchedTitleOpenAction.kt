/*
 * Binds a watched title to a callback so that invoking it opens that title.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialWatchedTitle

internal class WatchedTitleOpenAction(
    private val onOpenTitle: (String) -> Unit,
    private val title: SocialWatchedTitle,
) : () -> Unit {
    override fun invoke() {
        // Passes titlePublicUid, the field SocialWatchedTitle uses for the title id.
        onOpenTitle(title.titlePublicUid)
    }
}
