/*
 * Serves a people-discovery feed and public playlist details from in-memory profiles and playlists
 * passed in by the caller, layering later per-playlist state on top. Each override keyed by
 * playlist uid (engagement, comments, creator posts and metrics) takes precedence over the
 * matching summary field when a detail is built. Ratings write into the engagement map, so a later
 * detail read reflects them. Every locked read and write goes through one mutex, and the
 * session-aware detail overload records the session before delegating to the plain detail read.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.PlaylistMetrics
import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistCardPoster
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewFeedContext
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Fake people discovery repository; its reads and writes are guarded by a shared mutex.
class FakePeopleDiscoveryRepository(
    private val profiles: MutableMap<String, CanonicalSocialProfile>,
    private val publicPlaylists: MutableList<SocialPlaylistSummary>,
    private val similarPeople: List<SocialPersonCard> = emptyList(),
    private val broadPeople: List<SocialPersonCard> = emptyList()
) : PeopleDiscoveryRepository {
    /**
     * The kotlinx Mutex is not reentrant, so a method already inside withLock must never call
     * another locked method here; the session overload avoids this by taking no lock itself and
     * delegating.
     */
    private val mutex = Mutex()

    /**
     * Per-playlist engagement that replaces the summary's rating, reaction, like, dislike and save
     * values once an entry exists for that uid.
     */
    private val playlistEngagement = mutableMapOf<String, PlaylistEngagement>()
    /**
     * Top-level comments per playlist uid; each one carries its own replies, which count toward
     * the detail's comment total.
     */
    private val playlistComments = mutableMapOf<String, MutableList<SocialPlaylistComment>>()
    private val playlistCreatorPosts = mutableMapOf<String, MutableList<SocialPlaylistCreatorPost>>()
    private val playlistMetrics = mutableMapOf<String, PlaylistMetrics>()
    /**
     * Session ids in call order, with null kept when no session was given.
     */
    private val playlistDetailSessions = mutableListOf<String?>()

    /**
     * Builds three feed items from the first similar or broad person and the first public
     * playlist; an empty publicPlaylists list makes first() throw NoSuchElementException.
     */
    override suspend fun getReviewFeed(): List<SocialReviewFeedItem> = mutex.withLock {
        // Falls back from similar people to broad people, and then to a fixed public card when
        // both lists are empty.
        val recommendedProfile = similarPeople.firstOrNull() ?: broadPeople.firstOrNull() ?: SocialPersonCard(
            "u-public",
            "کاربر سینمایی"
        )
        val samplePlaylist = publicPlaylists.first().normalizedForPresentation()
        // Fall back to the poster previews when the playlist has no card posters.
        val samplePlaylistPosters = samplePlaylist.cardPosters.ifEmpty {
            // Each preview keeps its uid and URL but gets a fixed display title, because previews
            // supply no title of their own.
            samplePlaylist.posterPreviews.map { poster ->
                SocialPlaylistCardPoster(
                    titleUid = poster.titleUid,
                    title = "فیلم پلی‌لیست",
                    posterUrl = poster.posterUrl
                )
            }
        }
        // Yields an empty URL when the playlist has neither card posters nor previews, so the
        // movie item still builds.
        val samplePlaylistPosterUrl =
            samplePlaylistPosters.firstOrNull()?.posterUrl.orEmpty()

        // The three items cover a movie comment, a reply on a playlist comment and a comment on a
        // creator post, and all of them are attributed to the same recommended profile.
        listOf(
            SocialReviewFeedItem(
                id = "review-feed-movie-1",
                reviewType = "MOVIE_COMMENT",
                comment = "فضاسازی و ریتم فیلم تا آخرین لحظه منسجم باقی می‌ماند.",
                user = recommendedProfile,
                target = SocialReviewFeedContext(
                    targetType = "MOVIE",
                    targetTitle = "نظر درباره فیلم",
                    titleUid = "m1",
                    titleName = "Interstellar",
                    posters = listOf(
                        SocialPlaylistCardPoster(
                            titleUid = "m1",
                            title = "Interstellar",
                            posterUrl = samplePlaylistPosterUrl
                        )
                    )
                )
            ),
            SocialReviewFeedItem(
                id = "review-feed-playlist-1",
                reviewType = "PLAYLIST_COMMENT_REPLY",
                comment = "من هم با این انتخاب موافقم؛ ترتیب فیلم‌ها خیلی خوب است.",
                user = recommendedProfile,
                target = SocialReviewFeedContext(
                    targetType = "PLAYLIST",
                    targetTitle = "پاسخ به نظر روی پلی‌لیست",
                    playlistId = samplePlaylist.playlistUid,
                    titleName = samplePlaylist.title,
                    posters = samplePlaylistPosters,
                    parentCommentOwner = "سارا",
                    parentCommentText = "انتخاب سوم بهترین فیلم این فهرست است."
                )
            ),
            SocialReviewFeedItem(
                id = "review-feed-playlist-title-1",
                reviewType = "PLAYLIST_CREATOR_POST_COMMENT",
                comment = "برداشت شما از پایان فیلم دقیق بود، مخصوصاً درباره انتخاب شخصیت اصلی.",
                user = recommendedProfile,
                target = SocialReviewFeedContext(
                    targetType = "PLAYLIST_TITLE",
                    targetTitle = "نظر روی نوشته سازنده پلی‌لیست",
                    titleUid = samplePlaylistPosters.firstOrNull()?.titleUid,
                    playlistId = samplePlaylist.playlistUid,
                    playlistName = samplePlaylist.title,
                    titleName = samplePlaylistPosters.firstOrNull()?.title ?: "فیلم پلی‌لیست",
                    posters = samplePlaylistPosters.take(1),
                    createdPostId = "creator-post-1",
                    parentCommentText = "این فیلم قلب فهرست من است."
                )
            )
        )
    }

    /**
     * Locks for the whole read so that the engagement, comment and metric maps stay consistent
     * with one another in the result.
     */
    override suspend fun getPublicPlaylist(playlistUid: String): SocialPlaylistDetail = mutex.withLock {
        // An unknown uid throws IllegalArgumentException rather than returning null.
        val playlist =
            publicPlaylists.firstOrNull { it.playlistUid == playlistUid }
                ?: throw IllegalArgumentException("پلی‌لیست عمومی پیدا نشد")
        // Titles come from every profile's recently watched list, not from the playlist: they are
        // de-duplicated by titlePublicUid and capped at 12 in profile iteration order.
        val sharedTitles = profiles.values
            .asSequence()
            .flatMap { it.recentlyWatched.asSequence() }
            .distinctBy { it.titlePublicUid }
            .take(12)
            .map { title ->
                SocialTitleInteraction(
                    titlePublicUid = title.titlePublicUid,
                    title = title.title
                )
            }
            .toList()
        // Each count takes the override for this uid if present and the summary value otherwise.
        // commentsCount counts replies as well, so two comments with 3 and 0 replies give 5, while
        // commentsPagination counts only those 2 top-level comments.
        SocialPlaylistDetail(
            playlistUid = playlist.playlistUid,
            title = playlist.title,
            bannerUrl = playlist.bannerUrl,
            ownerUserUid = playlist.ownerUserUid,
            ownerDisplayName = playlist.ownerDisplayName,
            ownerAvatarUrl = playlist.ownerAvatarUrl,
            ownerProfileIsPublic = playlist.ownerProfileIsPublic,
            isPublic = true,
            posterPreviews = playlist.posterPreviews,
            averageRating = playlistEngagement[playlistUid]?.averageRating ?: playlist.averageRating,
            ratingCount = playlistEngagement[playlistUid]?.ratingCount ?: playlist.ratingCount,
            likesCount = playlistEngagement[playlistUid]?.likesCount ?: playlist.likesCount,
            dislikesCount = playlistEngagement[playlistUid]?.dislikesCount ?: playlist.dislikesCount,
            commentsCount = playlistComments[playlistUid]?.sumOf { 1 + it.replies.size }
                ?: playlist.commentsCount,
            myRating = playlistEngagement[playlistUid]?.myRating ?: playlist.myRating,
            myReaction = playlistEngagement[playlistUid]?.myReaction ?: playlist.myReaction,
            isSaved = playlistEngagement[playlistUid]?.isSaved ?: playlist.isSaved,
            savesCount = playlistEngagement[playlistUid]?.savesCount ?: playlist.savesCount,
            viewsCount = playlistMetrics[playlistUid]?.viewsCount ?: playlist.viewsCount,
            playsCount = playlistMetrics[playlistUid]?.playsCount ?: playlist.playsCount,
            comments = playlistComments[playlistUid].orEmpty(),
            commentsPagination = SocialPagination(total = playlistComments[playlistUid].orEmpty().size),
            creatorPosts = playlistCreatorPosts[playlistUid].orEmpty(),
            titles = sharedTitles,
            titlesPagination = SocialPagination(total = sharedTitles.size)
        )
    }

    override suspend fun getPublicPlaylist(
        playlistUid: String,
        sessionId: String?
    ): SocialPlaylistDetail {
        // Appends before the lock is taken, since the delegated call acquires the mutex on its
        // own.
        playlistDetailSessions += sessionId
        return getPublicPlaylist(playlistUid)
    }

    override suspend fun ratePlaylist(
        playlistUid: String,
        rating: Int
    ): PlaylistEngagement = mutex.withLock {
        // Ratings outside 1..5 throw IllegalArgumentException before any state changes.
        require(rating in 1..5)
        // Starts from a default engagement when none is stored for this uid yet.
        val current = playlistEngagement[playlistUid]
            ?: PlaylistEngagement()
        // The new rating becomes the average outright, and the count is only raised to at least 1:
        // rating 4 with a stored count of 0 gives average 4.0 and count 1, while a count of 3
        // stays 3.
        current.copy(
            averageRating = rating.toDouble(),
            ratingCount = current.ratingCount.coerceAtLeast(1),
            myRating = rating
        ).also { playlistEngagement[playlistUid] = it }
    }

}
