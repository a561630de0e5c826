/*
 * Turns a per-card key function into an index-based one by looking up the card in items.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

private class FollowingPeopleKeyProvider(
    private val key: (SocialPersonCard) -> Any,
    private val items: List<SocialPersonCard>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
