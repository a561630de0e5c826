/*
 * Key selector that ignores its item and always returns null.
 */
package com.example.streamingapp.presentation.chat.discovery

object TrendingPeopleItemKeyDefault : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
