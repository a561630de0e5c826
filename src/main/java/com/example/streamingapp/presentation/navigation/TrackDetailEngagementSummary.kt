/*
 * Records a detail-engagement summary by wrapping the snapshot in a UserEvent and handing it to
 * the durable event repository. The event ID comes from the snapshot, and the metadata is built
 * from the snapshot for the given content type.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.presentation.details.DetailEngagementSnapshot

suspend fun trackDetailEngagementSummary(
    repository: DurableUserEventRepository,
    summary: DetailEngagementSnapshot,
    movieId: String,
    contentType: String
) {
    repository.track(
        UserEvent(
            type = UserEventType.DETAIL_ENGAGEMENT_SUMMARY,
            eventId = summary.eventId,
            movieId = movieId,
            metadata = summary.metadata(contentType)
        )
    )
}
