/*
 * Binds a title to a callback so that invoking it opens that title.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.DiscoveryTitle

internal class DiscoveryTitleOpenAction(
    private val onOpenTitle: (String) -> Unit,
    private val title: DiscoveryTitle,
) : () -> Unit {
    override fun invoke() {
        // The callback receives the title's publicUid, not the whole DiscoveryTitle.
        onOpenTitle(title.publicUid)
    }
}
