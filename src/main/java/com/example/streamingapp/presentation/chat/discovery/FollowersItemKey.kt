/*
 * Maps a list index to a key by applying key to the card at that index; an out-of-range index
 * throws IndexOutOfBoundsException.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class FollowersItemKey(
    private val key: (SocialPersonCard) -> Any,
    private val items: List<SocialPersonCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        var key2 = key
        var items2 = items
        return key2(items2.get(index))
    }
}
