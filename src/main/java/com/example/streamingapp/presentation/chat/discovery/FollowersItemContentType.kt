/*
 * Maps an index to a content type by applying contentType to the card at that index in items;
 * unlike FollowersItemKey, the result may be null.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class FollowersItemContentType(
    private val contentType: (SocialPersonCard) -> Any?,
    private val items: List<SocialPersonCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        var contentType2 = contentType
        var items2 = items
        return contentType2(items2.get(index))
    }
}
