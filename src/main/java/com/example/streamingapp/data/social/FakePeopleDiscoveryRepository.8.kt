/*
 * Keeps an in-memory social store for playlists and answers the repository calls from it, seeded
 * from the mock profile, comment and creator-post data. Comments live in two places: a flat list
 * per playlist and the comment lists embedded in each creator post. The rating and commenting
 * methods rewrite both so they stay in step. Every overridden method runs under one coroutine
 * Mutex, so the add and replaceAll rewrites of these lists never interleave between callers. New
 * ids are built from current list sizes, so they depend on how many items were added before.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CommentRating
import com.example.streamingapp.domain.model.social.CreatorPostEngagement
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.domain.model.social.SocialPlaylistPostTitle
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FakePeopleDiscoveryRepository : PeopleDiscoveryRepository {
    /**
     * Single lock taken by each overridden method, so every read and rewrite of the maps below
     * happens one caller at a time.
     */
    private val mutex = Mutex()
    private var followingRequests = mutableListOf(
        SocialPersonCard(
            publicUid = "u-amir",
            displayName = "امیر",
            bio = "ارسال‌های حرفه‌ای",
            subtitle = "@amir",
            followerCount = 900,
            followingCount = 12,
            relationshipState = RelationshipState.INCOMING_REQUEST,
            isPrivate = true,
            requestTitle = "پلی‌لیست فیلم علمی-تخیلی",
            requestSentAt = "۲ ساعت پیش"
        )
    )
    private val followingActivity = listOf(
        FollowingActivityItem(
            id = "mock-activity-follow",
            type = "NEW_FOLLOW",
            actorName = "میمسا",
            actorImageUrl = null,
            actorPrimaryRole = "USER",
            message = "امروز کاربر جدیدی را ستاره‌دار کردید",
            isRead = false,
            createdAt = "امروز"
        ),
        FollowingActivityItem(
            id = "mock-activity-playlist",
            type = "PLAYLIST_CREATED",
            actorName = "امیر",
            actorImageUrl = null,
            actorPrimaryRole = "USER",
            message = "یک پلی‌لیست جدید منتشر کرد",
            isRead = false,
            createdAt = "۲ روز پیش"
        ),
        FollowingActivityItem(
            id = "mock-activity-playlist-update",
            type = "PLAYLIST_UPDATED",
            actorName = "لیلا",
            actorImageUrl = null,
            actorPrimaryRole = "USER",
            message = "پلی‌لیست Memory Palace را به‌روزرسانی کرد",
            isRead = true,
            createdAt = "هفته گذشته"
        ),
        FollowingActivityItem(
            id = "mock-activity-playlist-deleted",
            type = "PLAYLIST_DELETED",
            actorName = "کیان",
            actorImageUrl = null,
            actorPrimaryRole = "USER",
            message = "پلی‌لیست قدیمی را حذف کرد",
            isRead = true,
            createdAt = "هفته گذشته"
        )
    )
    private val profiles = mockProfiles
    /**
     * Each mock list is copied into a new MutableList, and the outer map is made mutable, so
     * replaceAll, add(0, ...) and getOrPut can change entries and add playlists.
     */
    private val playlistComments = mockPlaylistComments.mapValues { it.value.toMutableList() }.toMutableMap()
    private val playlistCreatorPosts = mockPlaylistCreatorPosts.mapValues { it.value.toMutableList() }.toMutableMap()

    /**
     * The result ignores earlier ratings. For example, rating 4 gives an average of 4.0, a count
     * of 1 and myRating 4. A rating outside 1..5 fails require with IllegalArgumentException
     * before anything changes. An unknown playlist or comment leaves the stores untouched but
     * still returns the result.
     */
    override suspend fun ratePlaylistComment(playlistUid: String, commentUid: String, rating: Int): CommentRating = mutex.withLock {
        require(rating in 1..5)
        val next = CommentRating(averageRating = rating.toDouble(), ratingCount = 1, myRating = rating)
        val comments = playlistComments[playlistUid]
        // Every top-level comment of the playlist is passed through updateComment with the target
        // uid, and the lambda supplies the new rating fields.
        comments?.replaceAll { inputComment ->
            inputComment.updateComment(commentUid) { comment ->
                comment.copy(
                    averageRating = next.averageRating,
                    ratingCount = next.ratingCount,
                    myRating = next.myRating
                )
            }
        }
        // The same rating is copied into the comments held inside each creator post, so both views
        // report identical values.
        playlistCreatorPosts[playlistUid]?.replaceAll { post ->
            post.copy(
                comments = post.comments.map { comment ->
                    comment.updateComment(commentUid) { inputComment ->
                        inputComment.copy(
                            averageRating = next.averageRating,
                            ratingCount = next.ratingCount,
                            myRating = next.myRating
                        )
                    }
                }
            )
        }
        next
    }

    override suspend fun addPlaylistCreatorPost(
        playlistUid: String,
        body: String,
        titleUid: String?
    ): SocialPlaylistCreatorPost = mutex.withLock {
        // A null titleUid means the post has no title. Otherwise the title is searched among the
        // recentlyWatched entries of all profiles. If no profile has it, first throws
        // NoSuchElementException and no post is added.
        val title = titleUid?.let { selectedUid ->
            profiles.values
                .asSequence()
                .flatMap { inputProfile -> inputProfile.recentlyWatched.asSequence() }
                .first { inputTitle -> inputTitle.titlePublicUid == selectedUid }
                .let { selectedTitle ->
                    SocialPlaylistPostTitle(
                        titlePublicUid = selectedTitle.titlePublicUid,
                        title = selectedTitle.title
                    )
                }
        }
        // The id is the playlist's current post count plus one. For example, with two posts it
        // ends in 3.
        val post = SocialPlaylistCreatorPost(
            creatorPostUid = "mock-creator-post-${(playlistCreatorPosts[playlistUid].orEmpty().size + 1)}",
            body = body,
            creator = SocialPersonCard(
                publicUid = "u-public",
                displayName = "کیان"
            ),
            title = title
        )
        // The post is inserted at index 0 so lists stay newest-first, and getOrPut creates the
        // list for a playlist seen for the first time.
        playlistCreatorPosts.getOrPut(playlistUid) { mutableListOf() }.add(0, post)
        post
    }

    override suspend fun reactToPlaylistCreatorPost(
        playlistUid: String,
        postUid: String,
        reaction: String
    ): CreatorPostEngagement = mutex.withLock {
        // The result is captured from inside the replaceAll lambda because replaceAll itself
        // returns nothing.
        var updated: CreatorPostEngagement? = null
        playlistCreatorPosts[playlistUid]?.replaceAll { post ->
            if (post.creatorPostUid == postUid) {
                // The counts come from this reaction alone, not added to earlier counts. LIKE
                // gives 1/0 and DISLIKE gives 0/1. Any other value zeroes both but is still stored
                // as myReaction.
                post.copy(
                    likesCount = if (reaction == "LIKE") 1 else 0,
                    dislikesCount = if (reaction == "DISLIKE") 1 else 0,
                    myReaction = reaction
                ).also { nextPost ->
                    updated = CreatorPostEngagement(
                        likesCount = nextPost.likesCount,
                        dislikesCount = nextPost.dislikesCount,
                        commentsCount = nextPost.commentsCount,
                        myReaction = nextPost.myReaction
                    )
                }
            } else {
                post
            }
        }
        // If updated is still null here, the playlist or post was not found and nothing was
        // changed.
        updated ?: throw IllegalArgumentException("نوشته پیدا نشد")
    }

    override suspend fun addPlaylistCreatorPostComment(
        playlistUid: String,
        postUid: String,
        body: String
    ): SocialPlaylistComment = mutex.withLock {
        // The post must exist before a comment is built, so a failure changes nothing. For
        // example, if the playlist's comment trees total 5 nodes, the new id ends in 6.
        val post = playlistCreatorPosts[playlistUid]?.firstOrNull { item -> item.creatorPostUid == postUid }
            ?: throw IllegalArgumentException("نوشته پیدا نشد")
        // The next id counts every existing comment of the playlist, replies included.
        val nextComment = SocialPlaylistComment(
            commentUid = "mock-post-comment-${((playlistComments[playlistUid].orEmpty().sumOf { item -> item.treeSize() } ) + 1)}",
            body = body,
            creatorPostUid = postUid,
            actor = SocialPersonCard(publicUid = "me", displayName = "من")
        )
        // The comment goes to the front of the playlist's flat list and, below, to the front of
        // the matching post's own comments.
        playlistComments.getOrPut(playlistUid) { mutableListOf() }.add(0, nextComment)
        playlistCreatorPosts[playlistUid]?.replaceAll { item ->
            if (item.creatorPostUid == postUid) {
                // commentsCount is incremented from its stored value rather than recomputed from
                // the list size.
                item.copy(
                    commentsCount = item.commentsCount + 1,
                    comments = listOf(nextComment) + item.comments
                )
            } else {
                item
            }
        }
        nextComment
    }

    override suspend fun getFollowingActivity(): List<FollowingActivityItem> = mutex.withLock {
        // The activity list is built once at construction, and each call returns a new list copied
        // from it under the lock.
        followingActivity.toList()
    }
}
