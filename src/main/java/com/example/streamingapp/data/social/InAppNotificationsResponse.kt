/*
 * Wraps a notification list that defaults to empty when omitted.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.InAppNotification

data class InAppNotificationsResponse(
    val data: List<InAppNotification> = emptyList(),
)
