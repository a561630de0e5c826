/*
 * Asks the repository to mark a notification read by its publicUid; runCatching catches any thrown
 * failure, so callers never see it.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.model.social.InAppNotification
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository

internal suspend fun markNotificationRead(
    repository: PeopleDiscoveryRepository,
    notification: InAppNotification,
) {
    runCatching { repository.markInAppNotificationRead(notification.publicUid) }
}
