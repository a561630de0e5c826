/*
 * Converts domain user events into QueuedBehaviorEvent records, and maps each UserEventType to a
 * snake_case wire name. toWire yields a string of the kind toQueued takes as its wireType
 * argument. toQueued receives that type string explicitly rather than reading the event's own
 * type, so the two steps stay independent. toQueued flattens the optional attribution object into
 * top-level fields and also into the metadata map. It fills a missing event id, movie id or
 * recommendation id from fallbacks.
 */
package com.example.streamingapp.data.events

import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import java.util.UUID

/**
 * Builds the attribution payload with listOfNotNull, so only attribution fields that are present
 * become metadata entries. Keys whose attribution value is null keep whatever the event's own
 * metadata holds. Only the first reason code is kept, and recipeVersion is turned into text
 * because metadata values are strings. For example, if metadata has surface=home and
 * attribution.surface is row, the merged metadata has surface=row. If attribution itself is null,
 * the payload is empty and metadata passes through unchanged.
 */
internal fun UserEvent.toQueued(wireType: String): QueuedBehaviorEvent {
    // Attribution fields are also copied into metadata, overriding existing keys.
    val attributionPayload = listOfNotNull(
        attribution?.customTrendId?.let { "customTrendId" to it },
        attribution?.recipeVersion?.let { "recipeVersion" to it.toString() },
        attribution?.policyVersion?.let { "policyVersion" to it },
        attribution?.source?.let { "attributionSource" to it },
        attribution?.surface?.let { "surface" to it },
        attribution?.reasonCodes?.firstOrNull()?.let { "reason" to it },
    ).toMap()
    // A null or blank eventId gets a fresh "evt_" plus random UUID, so converting the same id-less
    // event twice yields two different ids. movieId falls back to attribution.titleId. The
    // attribution's recommendationId wins when non-blank, otherwise the event's own value is used,
    // even if blank. snapshotVersion and strategy turn blank into null, while the other
    // attribution fields are copied as they are, blanks included.
    return QueuedBehaviorEvent(
        type = wireType,
        eventId = eventId?.takeIf { it.isNotBlank() } ?: "evt_${UUID.randomUUID()}",
        timestamp = timestamp,
        titlePublicUid = movieId ?: attribution?.titleId,
        recommendationId = attribution?.recommendationId?.takeIf { it.isNotBlank() } ?: recommendationId,
        snapshotVersion = attribution?.snapshotVersion?.takeIf { it.isNotBlank() },
        strategy = attribution?.strategy?.takeIf { it.isNotBlank() },
        requestId = attribution?.requestId,
        candidateSource = attribution?.candidateSource,
        sourceCategory = attribution?.sourceCategory,
        sourceSubtype = attribution?.sourceSubtype,
        shownScore = attribution?.shownScore,
        experimentId = attribution?.experimentId,
        sectionId = attribution?.sectionId,
        position = attribution?.rankPosition,
        customTrendId = attribution?.customTrendId,
        recipeVersion = attribution?.recipeVersion,
        policyVersion = attribution?.policyVersion,
        attributionSource = attribution?.source,
        surface = attribution?.surface,
        reason = attribution?.reasonCodes?.firstOrNull(),
        playlistId = playlistId,
        metadata = metadata + attributionPayload,
    )
}

/**
 * The when has no else branch, so every UserEventType constant must be listed. A newly added
 * constant will not compile until it gets a wire name here.
 */
internal fun UserEventType.toWire(): String = when (this) {
    UserEventType.APP_OPENED -> "app_opened"
    UserEventType.SCREEN_VIEWED -> "screen_viewed"
    UserEventType.SEARCH -> "search"
    // Both impression-style types share one wire name, so the backend cannot tell them apart by
    // type alone.
    UserEventType.RECOMMENDATION_SHOWN,
    UserEventType.MOVIE_CARD_SEEN,
    -> "recommendation_impression"

    // Three click types collapse into recommendation_click, losing which control was clicked
    // unless metadata carries it.
    UserEventType.RECOMMENDATION_CLICKED,
    UserEventType.MOVIE_CARD_CLICKED,
    UserEventType.MORE_LIKE_THIS_CLICKED,
    -> "recommendation_click"

    UserEventType.MOVIE_STARTED -> "play"
    UserEventType.WATCH_DURATION_PERCENT -> "play_progress"
    UserEventType.MOVIE_COMPLETED -> "movie_completed_client"
    UserEventType.MOVIE_ABANDONED -> "movie_abandoned"
    UserEventType.SERIES_NEXT_EPISODE_STARTED -> "series_next_episode_started"
    UserEventType.SERIES_ABANDONED -> "series_abandoned"
    // A rewatch and a restart both report as full_rewatch.
    UserEventType.REWATCHED,
    UserEventType.WATCH_RESTARTED,
    -> "full_rewatch"

    UserEventType.MOVIE_BOOKMARKED -> "save_watch_later"
    UserEventType.MOVIE_UNBOOKMARKED -> "remove_watch_later"
    // Liking a recommendation and liking a movie produce the same wire event.
    UserEventType.RECOMMENDATION_LIKED,
    UserEventType.MOVIE_LIKED,
    -> "recommendation_like"

    // Rejecting a recommendation and disliking a movie are sent as the same dislike event.
    UserEventType.RECOMMENDATION_REJECTED,
    UserEventType.MOVIE_DISLIKED,
    -> "recommendation_dislike"

    // The wire names here are not derived from the constant names, so renaming a constant leaves
    // the wire value unchanged.
    UserEventType.DISCOVERY_SEEN -> "seen_answer"
    UserEventType.DISCOVERY_UNSEEN -> "unseen_answer"
    UserEventType.DETAILS_OPENED -> "title_detail_view"
    UserEventType.DETAIL_ENGAGEMENT_SUMMARY -> "detail_engagement_summary"
    UserEventType.TRAILER_PLAYED -> "trailer_played"
    UserEventType.REVIEWS_OPENED -> "reviews_opened"
    UserEventType.REJECT_REASON_SELECTED -> "reject_reason_selected"
    UserEventType.LESS_LIKE_THIS_CLICKED -> "less_like_this_clicked"
    UserEventType.MOOD_PICKER_USED -> "mood_picker_used"
    UserEventType.MOOD_ANSWER_SELECTED -> "mood_response"
    UserEventType.PLAYLIST_OPENED -> "playlist_view"
    UserEventType.PLAYLIST_ITEM_STARTED -> "playlist_item_started"
    UserEventType.SUBTITLE_MODE_CHANGED -> "subtitle_mode_changed"
    UserEventType.LEARNING_MODE_ENABLED -> "learning_mode_enabled"
    UserEventType.LEARNING_MODE_DISABLED -> "learning_mode_disabled"
    UserEventType.LEARNING_WORD_POPUP_OPENED -> "word_info_open"
    UserEventType.LEARNING_WORD_SAVED -> "word_save"
    UserEventType.CLIP_REPLAYED -> "clip_replayed"
    UserEventType.DICTIONARY_OPENED -> "dictionary_opened"
    UserEventType.QUIZ_STARTED -> "quiz_started"
    UserEventType.QUIZ_ANSWERED -> "quiz_answered"
    UserEventType.ITEM_MARKED_KNOWN -> "item_marked_known"
    UserEventType.LEARNING_NUDGE_SHOWN -> "learning_nudge_shown"
    UserEventType.LEARNING_NUDGE_ACCEPTED -> "learning_nudge_accepted"
    UserEventType.LEARNING_NUDGE_DISMISSED -> "learning_nudge_dismissed"
    UserEventType.PROFILE_EDIT_OPENED -> "profile_edit_opened"
    UserEventType.PROFILE_SAVED -> "profile_saved"
    UserEventType.SUBSCRIPTION_PLANS_VIEWED -> "subscription_plans_viewed"
    UserEventType.SUBSCRIPTION_PURCHASE_STARTED -> "subscription_purchase_started"
    UserEventType.SUBSCRIPTION_PURCHASE_COMPLETED -> "subscription_purchase_completed"
    UserEventType.WATCH_HISTORY_OPENED -> "watch_history_opened"
    UserEventType.WATCH_HISTORY_ITEM_RESUMED -> "watch_history_item_resumed"
    UserEventType.LEARNING_PROGRESS_OPENED -> "learning_progress_opened"
    UserEventType.BROADCAST_OPENED -> "broadcast_opened"
    UserEventType.BROADCAST_READ -> "broadcast_read"
    UserEventType.SUPPORT_TICKET_CREATED -> "support_ticket_created"
    UserEventType.SUPPORT_TICKET_REPLIED -> "support_ticket_replied"
    UserEventType.MOVIE_SCORE_CLEARED -> "movie_score_cleared"
    UserEventType.MOVIE_REPORTED -> "movie_reported"
    UserEventType.MOVIE_NOTIFY_TOGGLED -> "movie_notify_toggled"
    UserEventType.COMMENT_SUBMITTED -> "comment_submitted"
    UserEventType.COMMENT_SPOILER_REVEALED -> "comment_spoiler_revealed"
    UserEventType.IMAGE_GALLERY_OPENED -> "image_gallery_opened"
    UserEventType.PERSON_OPENED -> "person_opened"
    UserEventType.COLLECTION_OPENED -> "collection_opened"
    UserEventType.VIDEO_TIME_SYNCED -> "video_time_synced"
    UserEventType.SKIP_CREDITS_USED -> "skip_credits_used"
    UserEventType.QUALITY_CHANGED -> "quality_changed"
    UserEventType.SUBTITLE_LANGUAGE_CHANGED -> "subtitle_language_changed"
    UserEventType.IMDB_LINK_OPENED -> "imdb_link_opened"
    UserEventType.WATCH_RESUMED -> "watch_resumed"
    UserEventType.DOWNLOAD_COMPLETED -> "download_completed"
}
