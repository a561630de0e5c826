/*
 * Serves people-discovery and review data for the social screens from fixed, in-memory fixtures
 * instead of a live source. The companion's deterministic builder creates the whole data set in
 * code, while the private loaders read equivalent fixtures from bundled JSON assets. The instance
 * keeps two pieces of state derived from the social fixture: a mutable list of discoverable people
 * and a map of title contexts keyed by title uid. Every query method takes the same mutex before
 * it touches that state, so concurrent coroutines see consistent reads. Reviews are made up on
 * request, with the first discoverable person as author and the list size as like count.
 */
package com.example.streamingapp.data.social

import android.content.Context
import com.example.streamingapp.data.chat.FakeChatRepository
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PeopleDiscoveryFixture
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.model.social.SocialCinemaFixture
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistCardPoster
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.SocialReviewDetail
import com.example.streamingapp.domain.model.social.SocialReviewFeedContext
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.domain.model.social.TitleSocialPreview
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The constructor is private, so instances come only through the companion builders, which supply
 * the matching fixtures, the paired chat repository and a diagnostics list. The values that the
 * query methods answer from are taken from socialFixture when the object is built.
 */
class FakePeopleDiscoveryRepository private constructor(
    fixture: PeopleDiscoveryFixture,
    socialFixture: SocialCinemaFixture,
    private val pairedChatRepository: FakeChatRepository,
    diagnostics: List<String>,
) : PeopleDiscoveryRepository {
    /**
     * A coroutine Mutex rather than a JVM lock, so waiting callers suspend instead of blocking a
     * thread. It is not reentrant, so a method that already holds it must not call another method
     * of this class that locks it again, or it will wait forever.
     */
    private val mutex = Mutex()
    /**
     * A mutable copy that keeps the fixture's order. Order matters because getReview uses the
     * first entry as the review author. Later changes to this list do not affect the source
     * fixture list.
     */
    private val broadPeople = socialFixture.peopleDiscovery.toMutableList()
    /**
     * Built once at construction from the fixture's contexts. If two contexts share a titleUid,
     * associateBy keeps the last one. The deterministic fixture has one entry, for "m1".
     */
    private val titleContexts = socialFixture.titleContexts.associateBy { it.titleUid }

    /**
     * A title with no fixture entry still gets a context: a bare TitleSocialContext with titleType
     * "movie", so callers never receive null. For example, "m1" returns the fixture's context,
     * while "x9" returns TitleSocialContext("x9", "movie") whatever the real media type is.
     */
    override suspend fun getTitleSocialContext(titleUid: String): TitleSocialContext = mutex.withLock {
        titleContexts[titleUid] ?: TitleSocialContext(titleUid, "movie")
    }

    /**
     * Accepts any reviewUid and builds a new detail on each call rather than looking one up, so
     * the same uid always gives the same owner and body while the people list is unchanged.
     */
    override suspend fun getReview(reviewUid: String): SocialReviewDetail = mutex.withLock {
        // The author is the first discoverable person. The hard-coded public card is used only
        // when the list is empty, so the review always has an owner.
        val owner = broadPeople.firstOrNull() ?: SocialPersonCard(
            userId = "mock-author",
            displayName = "کاربر سینمایی",
            profileVisibility = "PUBLIC",
            socialDetailVisibility = "FULL",
        )
        // likeCount is the size of the whole people list, counting private and public entries
        // alike. With the deterministic fixture, which lists only "u-public", it comes out as 1.
        SocialReviewDetail(
            reviewUid = reviewUid,
            body = "یک نقد سینمایی نمونه برای حالت آزمایشی",
            likeCount = broadPeople.size,
            owner = owner,
        )
    }

    /**
     * The likers are the people whose profileVisibility is exactly "PUBLIC", compared
     * case-sensitively, so the result depends on that field alone and not on which review is asked
     * about. Because getReview counts every person while this method keeps only public ones,
     * likeCount can be larger than the size of this list once the people list holds private
     * entries.
     */
    override suspend fun getReviewLikers(reviewUid: String): List<SocialPersonCard> = mutex.withLock {
        broadPeople.filter { it.profileVisibility == "PUBLIC" }
    }

    /**
     * Factory and asset-loading helpers. They sit here because the constructor is private.
     */
    companion object {
        /**
         * Builds the repository from data written in code, without touching Android assets or a
         * Context, so it gives the same content on every call. When the caller passes no
         * FakeChatRepository, a new one is created for each call. Diagnostics are always empty
         * here. Ids repeat across sections: "u-public" appears in people discovery, mention
         * suggestions, activity, profiles and follow requests, and "m1" links the live room,
         * watcher, review context and title context.
         */
        fun deterministic(
            pairedChatRepository: FakeChatRepository = FakeChatRepository(),
        ): FakePeopleDiscoveryRepository =
            FakePeopleDiscoveryRepository(
                fixture = PeopleDiscoveryFixture(
                    groupDiscovery = listOf(
                        PublicGroupDiscovery(
                            groupId = "group-cinema-club",
                            title = "باشگاه سینمای شب",
                            topicLabel = "علمی‌تخیلی",
                            maxMembers = 128,
                            joinPolicy = "none",
                            allowFreeCollaborativeJoin = true,
                            memberCount = 2,
                            onlineMemberCount = 2,
                            memberPreview = emptyList(),
                            recentTitles = emptyList(),
                        ),
                    ),
                    liveRooms = listOf(
                        PublicLiveSession(
                            joinToken = "live-group-1",
                            groupId = "group-cinema-club",
                            groupTitle = "باشگاه سینمای شب",
                            title = DiscoveryTitle("m1", "Interstellar", "movie"),
                            positionMs = 93_000,
                            durationMs = 10_140_000,
                            playbackStatus = "playing",
                            42,
                            1L,
                            false,
                            false,
                            true,
                            true,
                        ),
                    ),
                    liveWatchers = listOf(
                        OnlineWatcher(
                            userId = "u2",
                            displayName = "سارا",
                            watchSessionId = "watch-session-1",
                            title = DiscoveryTitle("m1", "Interstellar", "movie"),
                            activityText = "در حال تماشای این عنوان",
                        ),
                        OnlineWatcher(
                            userId = "u5",
                            displayName = "نوید",
                            watchSessionId = "watch-session-2",
                            title = DiscoveryTitle("m3", "Dune", "movie"),
                        ),
                    ),
                    profileSettings = SocialProfile(
                        discoverable = true,
                        showOnlineStatus = true,
                        showWatchingActivity = true,
                        allowLiveJoin = true,
                        allowGroupInvites = true,
                    ),
                ),
                socialFixture = SocialCinemaFixture(
                    peopleDiscovery = listOf(
                        SocialPersonCard(
                            userId = "u-public",
                            displayName = "کیان",
                            profileVisibility = "PUBLIC",
                            socialDetailVisibility = "FULL",
                            followReason = "سلیقه سینمایی نزدیک به تو",
                        ),
                    ),
                    mentionSuggestions = listOf(
                        SocialPersonCard(
                            userId = "u-private",
                            displayName = "مهسا",
                            profileVisibility = "PRIVATE",
                            socialDetailVisibility = "LOCKED",
                            activitySummary = "فعال در سینما",
                            followReason = "سلیقه‌ای متفاوت و جالب",
                        ),
                        SocialPersonCard(
                            userId = "u-public",
                            displayName = "کیان",
                            profileVisibility = "PUBLIC",
                            socialDetailVisibility = "FULL",
                            activitySummary = "در حال کشف",
                            followReason = "پیشنهاد برای کشف تازه",
                        ),
                    ),
                    playlists = listOf(
                        SocialPlaylistSummary(
                            playlistUid = "playlist-public-1",
                            name = "علمی‌تخیلی برای آخر هفته",
                            ownerUserId = "u-public",
                            ownerDisplayName = "کیان",
                            itemCount = 8,
                        ),
                    ),
                    followingActivity = listOf(
                        FollowingActivityItem(
                            id = "activity-1",
                            eventType = "REVIEW_CREATED",
                            actor = SocialPersonCard(
                                userId = "u-public",
                                displayName = "کیان",
                                profileVisibility = "PUBLIC",
                                socialDetailVisibility = "FULL",
                            ),
                            targetType = "review",
                            targetId = "review-1",
                            previewText = "نقد نمونه",
                            context = SocialReviewFeedContext(
                                titleType = "MOVIE",
                                contextSubtitle = "نظر درباره فیلم",
                                titleLinkUid = "m1",
                                reviewUid = "review-1",
                                titleName = "میان‌ستاره‌ای",
                                poster = listOf(
                                    SocialPlaylistCardPoster(
                                        titleLinkUid = "m1",
                                        title = "میان‌ستاره‌ای",
                                        posterUrl = "",
                                    ),
                                ),
                            ),
                        ),
                    ),
                    profiles = listOf(
                        CanonicalSocialProfile(
                            id = "u-private",
                            fullName = "مهسا",
                            profileVisibility = "PRIVATE",
                            followPolicy = "ENABLED",
                            socialDetailVisibility = "LOCKED",
                            canSendFollowRequest = true,
                            followRequestRequired = true,
                        ),
                        CanonicalSocialProfile(
                            id = "u-public",
                            fullName = "کیان",
                            profileVisibility = "PUBLIC",
                            followPolicy = "ENABLED",
                            socialDetailVisibility = "FULL",
                            canSendFollowRequest = true,
                            followReason = "علاقه‌مند به سینمای جهان",
                            followStatus = "accepted",
                            followBackExpected = true,
                            directConversationId = "mock-direct-u-public",
                            watchedTitles = listOf(
                                SocialWatchedTitle(
                                    titleLinkUid = "m1",
                                    title = "میان‌ستاره‌ای",
                                ),
                            ),
                            ratedTitles = listOf(
                                SocialTitleInteraction(
                                    titleLinkUid = "m1",
                                    title = "میان‌ستاره‌ای",
                                    rating = 9,
                                ),
                            ),
                            likedTitles = listOf(
                                SocialTitleInteraction(
                                    titleLinkUid = "m1",
                                    title = "میان‌ستاره‌ای",
                                    reaction = "LIKED",
                                ),
                            ),
                            unifiedReviews = TitleSocialPreview(
                                totalCount = 1,
                                items = listOf(
                                    SocialReviewSummary(
                                        reviewUid = "review-1",
                                        titleLinkUid = "m1",
                                        titleName = "میان‌ستاره‌ای",
                                        previewText = "نقد نمونه",
                                    ),
                                ),
                            ),
                            unifiedPlaylists = TitleSocialPreview(
                                totalCount = 1,
                                items = listOf(
                                    SocialPlaylistSummary(
                                        playlistUid = "playlist-public-1",
                                        name = "علمی‌تخیلی برای آخر هفته",
                                        itemCount = 8,
                                    ),
                                ),
                            ),
                        ),
                        CanonicalSocialProfile(
                            id = "u-disabled",
                            fullName = "آرمان",
                            profileVisibility = "PRIVATE",
                            followPolicy = "DISABLED",
                            socialDetailVisibility = "LOCKED",
                            canSendFollowRequest = false,
                        ),
                    ),
                    titleContexts = listOf(TitleSocialContext(titleUid = "m1", titleType = "movie")),
                    incomingFollowRequests = listOf(
                        IncomingFollowRequest(
                            requestId = "follow-incoming-1",
                            requesterId = "u-public",
                            requesterDisplayName = "کیان",
                        ),
                        IncomingFollowRequest(
                            requestId = "follow-incoming-2",
                            requesterId = "u-private",
                            requesterDisplayName = "مهسا",
                        ),
                    ),
                ),
                pairedChatRepository = pairedChatRepository,
                diagnostics = emptyList(),
            )

        /**
         * Reads and prepares the people-discovery fixture in two steps that must run in this
         * order: the JSON is parsed first, and the parsed fixture is then enriched from the poster
         * catalog asset. AssetManager.open throws IOException when an asset is missing, and this
         * method does not catch it. Each reader is closed by use even if reading fails.
         */
        private fun loadFixture(context: Context): PeopleDiscoveryParseResult {
            // The whole asset is read into one UTF-8 string before parsing. The parse result
            // carries the fixture together with whatever else PeopleDiscoveryParseResult holds.
            val parsed = PeopleDiscoveryFixtureParser.parse(
                context.assets.open("mock/people-discovery.json")
                    .bufferedReader(Charsets.UTF_8)
                    .use { it.readText() },
            )
            // The enrichment takes the already parsed fixture and the raw catalog text. It returns
            // a new fixture value, and the parse result still holds the one from before enrichment
            // until the copy below.
            val enriched = MockPosterResolver.enrich(
                parsed.fixture,
                context.assets.open("mock/mock-poster-catalog.json")
                    .bufferedReader(Charsets.UTF_8)
                    .use { it.readText() },
            )
            // copy changes only the fixture field, so every other value from the parse result is
            // returned as the parser produced it.
            return parsed.copy(fixture = enriched)
        }

        /**
         * Parses the social-cinema asset in one step with no enrichment, using the same UTF-8
         * read-all-then-close pattern. A missing asset surfaces as IOException to the caller.
         */
        private fun loadSocialFixture(context: Context): SocialCinemaFixture =
            SocialCinemaFixtureParser.parse(
                context.assets.open("mock/social-cinema.json")
                    .bufferedReader(Charsets.UTF_8)
                    .use { it.readText() },
            )
    }
}
