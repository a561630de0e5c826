/*
 * Decides how a followed user's activity item is shown in the discovery feed: its filter tab,
 * where tapping it leads, whether it opens a sheet or takes an inline reply, whether it becomes a
 * playlist card, and its label text. Every decision reads the item's string type code, its subject
 * fields and its optional context. A context whose type is "DELETED" blocks sheets, inline
 * replies, destinations and playlist cards. playlistFeedCard calls feedFilter, so moving a type
 * between filters also changes which items can become cards.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.chat.SocialActivityDestination
import com.example.streamingapp.presentation.components.PlaylistCardData

// Width of one of three cards sharing a row, after the gaps between them.
internal fun editorialPublicationCardWidth(
    availableWidth: Dp
): Dp {
    val spacing = 16.dp
    val visibleCards = 3

    // One 16dp spacing is subtracted before dividing by three, so 360dp gives (360 - 16) / 3 ≈
    // 114.7dp, and any width under 16dp clamps to 0dp.
    return (
        (
            availableWidth -
                spacing
            ) / visibleCards
        ).coerceAtLeast(0.dp)
}

internal const val DiscoveryActivityCardHeightDp =
    110

/**
 * A null context counts as not deleted, so it does not block the sheet.
 */
internal fun FollowingActivityItem.opensActivitySheet(): Boolean =
    context?.type != "DELETED" &&
        type in setOf(
            "REVIEW_CREATED",
            "REVIEW_REPLY_CREATED",
            "PLAYLIST_COMMENT_CREATED",
            "PLAYLIST_COMMENT_REPLY",
            "PLAYLIST_CREATOR_POST",
            "PLAYLIST_CREATOR_POST_COMMENT"
        )

/**
 * Unlike the sheet and reply checks, this ignores a deleted context but needs a non-blank playlist
 * id in the context.
 */
internal fun FollowingActivityItem.isPlaylistEditorialActivity(): Boolean =
    type in setOf(
        "PLAYLIST_PUBLISHED",
        "PLAYLIST_COMMENT_CREATED",
        "PLAYLIST_COMMENT_REPLY",
        "PLAYLIST_CREATOR_POST",
        "PLAYLIST_CREATOR_POST_COMMENT"
    ) &&
        !context?.playlistUid.isNullOrBlank()

/**
 * Types not listed, such as PLAYLIST_LIKED or TITLE_LIKED, land in ALL. The legacy "REVIEWED" code
 * is grouped with comments.
 */
fun FollowingActivityItem.feedFilter(): FollowingFeedFilter =
    when (type) {
        "TITLE_COMPLETED",
        "TITLE_REACTION",
        "TITLE_RATED" -> FollowingFeedFilter.WATCHING
        "REVIEWED",
        "REVIEW_CREATED",
        "REVIEW_REPLY_CREATED",
        "PLAYLIST_COMMENT_CREATED",
        "PLAYLIST_COMMENT_REPLY",
        "PLAYLIST_CREATOR_POST_COMMENT" ->
            FollowingFeedFilter.COMMENTS

        "PLAYLIST_UPDATED",
        "PLAYLIST_PUBLISHED" ->
            FollowingFeedFilter.PLAYLISTS

        "PLAYLIST_CREATOR_POST" -> FollowingFeedFilter.POSTS
        else -> FollowingFeedFilter.ALL
    }

/**
 * Branches are tried in order. A review subject beats a playlist context, which beats a playlist
 * subject, then a title context, then a title subject. For example, subjectType "playlist_comment"
 * with context playlistUid "p1" and titleUid "t1" resolves to Playlist("p1").
 */
fun FollowingActivityItem.feedDestination(): SocialActivityDestination? {
    if (context?.type == "DELETED") {
        return null
    }
    // A blank id is treated as missing, so every subject-based branch falls through.
    val subjectUid = subjectUid?.takeIf(String::isNotBlank)

    // Lowercased so "Review" and "REVIEW" both match the lowercase sets below.
    val subjectType = subjectType?.lowercase()

    return when {
        subjectUid != null &&
            subjectType in setOf(
                "review",
                "movie_comment",
                "series_comment"
            ) -> SocialActivityDestination.Review(
            reviewUid = subjectUid
        )

        // Review types route to the review even when subjectType is not a review kind.
        subjectUid != null &&
            type in setOf(
                "REVIEW_CREATED",
                "REVIEW_REPLY_CREATED"
            ) -> SocialActivityDestination.Review(
            reviewUid = subjectUid
        )

        // The non-null assertions below rely on the blank check on the same values in this
        // condition.
        !context?.playlistUid.isNullOrBlank() ->
            SocialActivityDestination.Playlist(
                playlistUid = context!!.playlistUid!!
            )

        subjectUid != null &&
            subjectType == "playlist" ->
            SocialActivityDestination.Playlist(
                playlistUid = subjectUid
            )

        !context?.titleUid.isNullOrBlank() ->
            SocialActivityDestination.Title(
                titleUid = context!!.titleUid!!
            )

        subjectUid != null &&
            subjectType in setOf("title", "movie", "series") ->
            SocialActivityDestination.Title(
                titleUid = subjectUid
            )

        else -> null
    }
}

internal fun FollowingActivityItem.playlistFeedCard(
    playlists: List<SocialPlaylistSummary>
): PlaylistCardData? {
    if (context?.type == "DELETED") {
        return null
    }
    // Only PLAYLIST_UPDATED and PLAYLIST_PUBLISHED items get past this check.
    if (feedFilter() != FollowingFeedFilter.PLAYLISTS) {
        return null
    }
    // The context's playlist id is preferred. The subject id is used only when the subject is a
    // playlist. Otherwise there is no card.
    val playlistUid = context?.playlistUid
        ?.takeIf(String::isNotBlank)
        ?: subjectUid
            ?.takeIf {
                subjectType?.lowercase() == "playlist" &&
                    it.isNotBlank()
            }
            ?: return null

    // A matching PUBLIC summary from the given list wins. If there is none, the card is built from
    // the context, and a null context gives null.
    return playlists
        .firstOrNull {
            it.playlistUid == playlistUid &&
                it.visibility == "PUBLIC"
        }
        ?.socialPlaylistCardData()
        ?: return context?.let { playlistContext ->
            val posterUrls = playlistContext.posters
                .map { poster ->
                    poster.posterUrl
                }

            // The same poster urls fill both poster lists, and a non-blank body becomes the single
            // reply preview.
            PlaylistCardData(
                uid = playlistUid,
                title = playlistContext.title,
                posterUrls = posterUrls,
                rotatingTexts = listOfNotNull(
                    body?.takeIf(String::isNotBlank)
                ),
                previewPosterUrls = posterUrls
            )
        }
}

/**
 * Uses the same types as opensActivitySheet, but also needs a non-null context and a non-blank
 * body.
 */
internal fun FollowingActivityItem.canReplyInline(): Boolean =
    context?.type != "DELETED" &&
        type in setOf(
            "REVIEW_CREATED",
            "REVIEW_REPLY_CREATED",
            "PLAYLIST_COMMENT_CREATED",
            "PLAYLIST_COMMENT_REPLY",
            "PLAYLIST_CREATOR_POST",
            "PLAYLIST_CREATOR_POST_COMMENT"
        ) &&
        context != null &&
        !body.isNullOrBlank()

/**
 * Maps a type code to a fixed Persian label. REVIEWED and REVIEW_CREATED share one text, as do the
 * two playlist comment codes. Any unknown code gets the generic fallback label.
 */
internal fun String.activityLabel(): String =
    when (this) {
        "REVIEWED" -> {
            "نقدی منتشر کرد"
        }
        "WATCHING" -> {
            "در حال تماشای فیلم"
        }
        "TITLE_RATED" -> {
            "به یک عنوان امتیاز داد"
        }
        "PLAYLIST_UPDATED" -> {
            "یک پلی\u200cلیست عمومی را به\u200cروز کرد"
        }
        "PLAYLIST_COMMENT_CREATED",
        "PLAYLIST_CREATOR_POST_COMMENT" -> {
            "نظری در پلی\u200cلیست نوشت"
        }
        "PLAYLIST_COMMENT_REPLY" -> {
            "به یک نظر پاسخ داد"
        }
        "PLAYLIST_LIKED" -> {
            "به یک پلی\u200cلیست لایک داد"
        }
        "TITLE_LIKED" -> {
            "عنوان پسندیده\u200cشده"
        }
        "TITLE_REACTION" -> {
            "واکنش خود را به یک عنوان ثبت کرد"
        }
        "TITLE_COMPLETED" -> {
            "تماشای یک عنوان را کامل کرد"
        }
        "REVIEW_REPLY_CREATED" -> {
            "به یک نقد پاسخ داد"
        }
        "REVIEW_CREATED" -> {
            "نقدی منتشر کرد"
        }
        "PLAYLIST_CREATOR_POST" -> {
            "نوشته\u200cای در پلی\u200cلیست منتشر کرد"
        }
        "PLAYLIST_PUBLISHED" -> {
            "یک پلی\u200cلیست عمومی منتشر کرد"
        }
        "TITLE_DISLIKED" -> {
            "عنوان نپسندیده\u200cشده"
        }
        "REMOVED_CONTENT" -> {
            "محتوای حذف\u200cشده"
        }
        "WATCH_REQUEST" -> {
            "درخواست «با هم ببینیم» ارسال کرد"
        }
        else -> {
            "فعالیت سینمایی تازه"
        }
    }
