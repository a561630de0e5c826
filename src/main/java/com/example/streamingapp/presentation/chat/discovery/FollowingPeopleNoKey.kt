/*
 * Returns null for every item, whatever it is given.
 */
package com.example.streamingapp.presentation.chat.discovery

internal object FollowingPeopleNoKey : ((Any?) -> Any?) {
    override fun invoke(item: Any?): Any? = null
}
