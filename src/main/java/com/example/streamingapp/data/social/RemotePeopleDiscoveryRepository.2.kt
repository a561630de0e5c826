/*
 * Turns social models whose fields may be null or blank into copies that a screen can render
 * without null checks. Nullable strings become empty strings or fixed fallback labels, nullable
 * lists become empty lists, and missing pagination or preview sections get default instances. Each
 * extension builds a new object through the data class copy and leaves the receiver untouched.
 * Composite models call the normalizers of their children, so one call on a profile or feed item
 * also fixes its nested titles, person cards, posters and previews.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewFeedContext
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.model.social.TitleSocialPreview

/**
 * Only the playlist's own fields and list containers are filled; items, comments, posts and other
 * list elements pass through as they are, unlike the summary normalizer, which also fixes nested
 * poster and avatar entries. A blank visibility falls back to "PRIVATE" here, whereas the summary
 * falls back to "PUBLIC".
 */
fun SocialPlaylistDetail.normalizedForPresentation(): SocialPlaylistDetail = copy(
    playlistUid = playlistUid.orEmpty(),
    title = title.orEmpty().ifBlank { "پلی\u200cلیست بدون عنوان" },
    visibility = visibility.orEmpty().ifBlank { "PRIVATE" },
    ratingDistribution = ratingDistribution.orEmpty(),
    posterPreviews = posterPreviews.orEmpty(),
    comments = comments.orEmpty(),
    commentsPagination = commentsPagination ?: SocialPagination(),
    creatorPosts = creatorPosts.orEmpty(),
    items = items.orEmpty(),
    pagination = pagination ?: SocialPagination(),
    cardPosters = cardPosters.orEmpty(),
    creatorPostPreviews = creatorPostPreviews.orEmpty(),
    commentPreviews = commentPreviews.orEmpty(),
    engagementAvatars = engagementAvatars.orEmpty(),
)

fun SocialPlaylistSummary.normalizedForPresentation(): SocialPlaylistSummary {
    // Nulls are dropped and each entry is trimmed before blank ones are filtered out, so [" Drama
    // ", null, "   "] becomes ["Drama"].
    val normalizedRotatingTexts = rotatingTexts.orEmpty().mapNotNull { it?.trim() }.filter { it.isNotEmpty() }
    return copy(
    playlistUid = playlistUid.orEmpty(),
    title = title.orEmpty().ifBlank { "پلی\u200cلیست بدون عنوان" },
    visibility = visibility.orEmpty().ifBlank { "PUBLIC" },
    rotatingTexts = normalizedRotatingTexts,
    posterPreviews = posterPreviews.orEmpty().map {
        // Poster previews keep their other fields; only the uid and url are made non-null.
        it.copy(titleUid = it.titleUid.orEmpty(), posterUrl = it.posterUrl.orEmpty())
    },
    cardPosters = cardPosters.orEmpty().map {
        // Card posters also get the generic untitled label when their title is blank, on top of
        // the non-null uid and url.
        it.copy(
            titleUid = it.titleUid.orEmpty(),
            title = it.title.orEmpty().ifBlank { "بدون عنوان" },
            posterUrl = it.posterUrl.orEmpty(),
        )
    },
    creatorPostPreviews = creatorPostPreviews.orEmpty(),
    commentPreviews = commentPreviews.orEmpty(),
    engagementAvatars = engagementAvatars.orEmpty().map {
        // Each engagement avatar gets a non-null uid and url, and the generic user label when its
        // name is blank.
        it.copy(
            userUid = it.userUid.orEmpty(),
            displayName = it.displayName.orEmpty().ifBlank { "کاربر سینمایی" },
            avatarUrl = it.avatarUrl.orEmpty(),
        )
    },
    )
}

/**
 * Blank content type defaults to "movie". Person cards, compatible people and profiles all run
 * their representative titles through this.
 */
fun DiscoveryTitle.normalizedForPresentation(): DiscoveryTitle = copy(
    publicUid = publicUid.orEmpty(),
    title = title.orEmpty().ifBlank { "بدون عنوان" },
    contentType = contentType.orEmpty().ifBlank { "movie" },
    posterUrl = posterUrl.orEmpty(),
    originalTitle = originalTitle.orEmpty(),
)

/**
 * Missing visibility and access fall back to "PRIVATE" and "LOCKED", while a missing follow policy
 * falls back to "ENABLED".
 */
fun SocialPersonCard.normalizedForPresentation(): SocialPersonCard = copy(
    userUid = userUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
    profileVisibility = profileVisibility.orEmpty().ifBlank { "PRIVATE" },
    followPolicy = followPolicy.orEmpty().ifBlank { "ENABLED" },
    access = access.orEmpty().ifBlank { "LOCKED" },
    reasonLabel = reasonLabel.orEmpty().ifBlank { "پیشنهاد سینمایی" },
    representativeTitles = representativeTitles.orEmpty().map { it.normalizedForPresentation() },
)

/**
 * Same treatment as a person card, but with its own reason fallback and without visibility, follow
 * or access fields.
 */
fun CompatiblePerson.normalizedForPresentation(): CompatiblePerson = copy(
    publicUserUid = publicUserUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
    reasonLabel = reasonLabel.orEmpty().ifBlank { "سلیقه سینمایی مشابه" },
    representativeTitles = representativeTitles.orEmpty().map { it.normalizedForPresentation() },
)

/**
 * The request uid becomes an empty string when absent.
 */
fun IncomingFollowRequest.normalizedForPresentation(): IncomingFollowRequest = copy(
    followRequestUid = followRequestUid.orEmpty(),
    userUid = userUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
)

/**
 * A missing actor is replaced by the placeholder card, so every activity row has a person to
 * render.
 */
fun FollowingActivityItem.normalizedForPresentation(): FollowingActivityItem = copy(
    activityUid = activityUid.orEmpty(),
    type = type.orEmpty().ifBlank { "activity" },
    actor = actor?.normalizedForPresentation() ?: emptySocialPersonCard(),
)

/**
 * When context is null, a default context is built and then passed through the same copy, so both
 * paths apply identical fallbacks. The posters of a null context become an empty list.
 */
fun SocialReviewFeedItem.normalizedForPresentation(): SocialReviewFeedItem = copy(
    reviewUid = reviewUid.orEmpty(),
    kind = kind.orEmpty().ifBlank { "REVIEW" },
    body = body.orEmpty(),
    author = author?.normalizedForPresentation() ?: emptySocialPersonCard(),
    context = (context ?: SocialReviewFeedContext(
        type = "MOVIE",
        label = "نقد سینمایی",
        title = "بدون عنوان",
    )).copy(
        type = context?.type.orEmpty().ifBlank { "MOVIE" },
        label = context?.label.orEmpty().ifBlank { "نقد سینمایی" },
        title = context?.title.orEmpty().ifBlank { "بدون عنوان" },
        posters = context?.posters.orEmpty().map {
            // Each context poster gets the untitled label when its title is blank.
            it.copy(
                titleUid = it.titleUid.orEmpty(),
                title = it.title.orEmpty().ifBlank { "بدون عنوان" },
                posterUrl = it.posterUrl.orEmpty(),
            )
        },
    ),
)

/**
 * Placeholder for absent actors and authors: an empty uid and the generic user label, with every
 * other field left at the constructor defaults.
 */
private fun emptySocialPersonCard(): SocialPersonCard = SocialPersonCard(
    userUid = "",
    displayName = "کاربر سینمایی",
)

/**
 * Representative titles are deduplicated by uid after normalization, so all titles whose uid was
 * null collapse into one entry with an empty uid. Recently watched entries with no timestamp sort
 * as 0, the oldest. For example, A@100, B@null, A@300 sorts to A@300, A@100, B and deduplicates to
 * A@300, B. Missing review and playlist sections become default TitleSocialPreview instances.
 */
fun CanonicalSocialProfile.normalizedForPresentation(): CanonicalSocialProfile = copy(
    userUid = userUid.orEmpty(),
    displayName = displayName.orEmpty().ifBlank { "کاربر سینمایی" },
    avatarUrl = avatarUrl.orEmpty(),
    profileVisibility = profileVisibility.orEmpty().ifBlank { "PRIVATE" },
    followPolicy = followPolicy.orEmpty().ifBlank { "ENABLED" },
    access = access.orEmpty().ifBlank { "LOCKED" },
    representativeTitles = representativeTitles.orEmpty().map { it.normalizedForPresentation() }.distinctBy { it.publicUid },
    sharedTitles = sharedTitles.orEmpty().map { it.normalizedForPresentation() },
    // Newest first, so only the latest watch of each title is kept
    recentlyWatched = recentlyWatched.orEmpty()
        .map { it.normalizedForPresentation() }
        .sortedByDescending { it.lastWatchedAt ?: 0L }
        .distinctBy { it.titlePublicUid },
    ratingsPreview = ratingsPreview.orEmpty().map { it.normalizedForPresentation() },
    reactionsPreview = reactionsPreview.orEmpty().map { it.normalizedForPresentation() },
    reviews = reviews?.let { section ->
        section.copy(preview = section.preview.orEmpty().map { it.normalizedForPresentation() })
    } ?: TitleSocialPreview(),
    playlists = playlists?.let { section ->
        section.copy(preview = section.preview.orEmpty().map { it.normalizedForPresentation() })
    } ?: TitleSocialPreview(),
)

/**
 * A null title uid becomes an empty string before the profile deduplicates recently watched
 * entries by it, so all such entries share one key.
 */
fun SocialWatchedTitle.normalizedForPresentation(): SocialWatchedTitle = copy(
    titlePublicUid = titlePublicUid.orEmpty(),
    contentType = contentType.orEmpty().ifBlank { "movie" },
    title = title.orEmpty().ifBlank { "بدون عنوان" },
    posterUrl = posterUrl.orEmpty(),
)

/**
 * Only the uid and title are filled; other interaction fields pass through unchanged.
 */
fun SocialTitleInteraction.normalizedForPresentation(): SocialTitleInteraction = copy(
    titleUid = titleUid.orEmpty(),
    title = title.orEmpty().ifBlank { "بدون عنوان" },
)

/**
 * The body becomes an empty string when absent, so it can be shown directly.
 */
fun SocialReviewSummary.normalizedForPresentation(): SocialReviewSummary = copy(
    reviewUid = reviewUid.orEmpty(),
    titleUid = titleUid.orEmpty(),
    title = title.orEmpty().ifBlank { "بدون عنوان" },
    body = body.orEmpty(),
)

/**
 * A blank group name falls back to the generic group label.
 */
fun SocialGroupSummary.normalizedForPresentation(): SocialGroupSummary = copy(
    groupUid = groupUid.orEmpty(),
    name = name.orEmpty().ifBlank { "گروه سینمایی" },
)
