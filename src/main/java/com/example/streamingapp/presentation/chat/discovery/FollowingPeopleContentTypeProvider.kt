/*
 * Turns a per-card content-type function into an index-based lookup on items, and may return null.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

private class FollowingPeopleContentTypeProvider(
    private val contentType: (SocialPersonCard) -> Any?,
    private val items: List<SocialPersonCard>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
