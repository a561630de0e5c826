/*
 * A shared no-op handler for activity events. Any item and event id it receives are accepted and
 * discarded.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

/** Activity callback that ignores both of its arguments. */
internal object ProfileSheetUnusedParamsCallback : (FollowingActivityItem, String) -> Unit {
    override fun invoke(item: FollowingActivityItem, eventId: String) {
    }
}
