/*
 * A singleton function that returns null for every item, whatever its value.
 */
package com.example.streamingapp.presentation.chat.discovery

internal object FollowersItemNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
