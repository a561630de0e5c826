/*
 * Keeps in-memory social state for playlists: reactions and saves, play counts, attribution events
 * and threaded comments, served through the PeopleDiscoveryRepository contract. Most methods take
 * the one mutex, read the playlist's current record (or a default one), build an updated copy,
 * write it back to its map and return it. Comments are stored as trees per playlist, and a reply
 * is threaded into both the playlist's comment list and its creator posts.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.PlaylistCommentsPage
import com.example.streamingapp.domain.model.social.PlaylistEngagement
import com.example.streamingapp.domain.model.social.PlaylistMetrics
import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistComment
import com.example.streamingapp.domain.model.social.SocialPlaylistCreatorPost
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FakePeopleDiscoveryRepository : PeopleDiscoveryRepository {

    /**
     * Serializes the read-modify-write updates on the maps below. Mutex is not reentrant, so a
     * locked block must not call another locked method from inside.
     */
    private val mutex = Mutex()
    private lateinit var profile: SocialProfile
    private lateinit var publicPlaylists: List<SocialPlaylistSummary>
    private lateinit var profiles: Map<String, CanonicalSocialProfile>
    private lateinit var playlistEngagement: MutableMap<String, PlaylistEngagement>
    private lateinit var playlistComments: MutableMap<String, MutableList<SocialPlaylistComment>>
    private lateinit var playlistCreatorPosts: MutableMap<String, MutableList<SocialPlaylistCreatorPost>>
    private lateinit var playlistMetrics: MutableMap<String, PlaylistMetrics>
    private lateinit var playlistAttributionEvents: MutableList<List<String>>

    override suspend fun reactToPlaylist(
        playlistUid: String,
        reaction: String,
    ): PlaylistEngagement = mutex.withLock {
        // Any other reaction string throws IllegalArgumentException before state changes.
        require(reaction == "LIKE" || reaction == "DISLIKE")
        val current = playlistEngagement[playlistUid] ?: PlaylistEngagement()
        // Repeating the current reaction clears it
        val nextReaction = if (current.myReaction == reaction) null else reaction
        // Example: with LIKE set and 5 likes, LIKE again clears it, giving 5-1+0=4. DISLIKE
        // instead gives 4 likes and one more dislike. coerceAtLeast keeps counts from going below
        // zero.
        current.copy(
            myReaction = nextReaction,
            likesCount = (current.likesCount - (if (current.myReaction == "LIKE") 1 else 0) + if (nextReaction == "LIKE") 1 else 0).coerceAtLeast(0),
            dislikesCount = (current.dislikesCount - (if (current.myReaction == "DISLIKE") 1 else 0) + if (nextReaction == "DISLIKE") 1 else 0).coerceAtLeast(0),
        ).also { playlistEngagement[playlistUid] = it }
    }

    override suspend fun togglePlaylistSave(playlistUid: String): PlaylistEngagement = mutex.withLock {
        val current = playlistEngagement[playlistUid] ?: PlaylistEngagement()
        val saved = !current.isSaved
        current.copy(
            isSaved = saved,
            savesCount = if (saved) current.savesCount + 1 else (current.savesCount - 1).coerceAtLeast(0),
        ).also { playlistEngagement[playlistUid] = it }
    }

    override suspend fun recordPlaylistPlay(playlistUid: String, titleUid: String): PlaylistMetrics = mutex.withLock {
        // Both checks must pass or IllegalArgumentException is thrown and the count stays
        // unchanged: the playlist must be public, and the title must be in some profile's
        // recentlyWatched.
        require(publicPlaylists.any { it.playlistUid == playlistUid })
        require(profiles.values.any { profile -> profile.recentlyWatched.any { it.titlePublicUid == titleUid } })
        val current = playlistMetrics[playlistUid] ?: PlaylistMetrics()
        current.copy(playsCount = current.playsCount + 1)
            .also { playlistMetrics[playlistUid] = it }
    }

    /**
     * Records a PLAY attribution event first, then increments the play count. The let drops the
     * Unit result, so recordPlaylistPlay takes the lock on its own after the entry call returns.
     */
    override suspend fun recordPlaylistPlayAttributed(
        playlistUid: String,
        titleUid: String,
        sessionId: String,
    ): PlaylistMetrics = recordPlaylistEntry(playlistUid, titleUid, "PLAY", sessionId)
        .let { recordPlaylistPlay(playlistUid, titleUid) }

    override suspend fun recordPlaylistEntry(
        playlistUid: String,
        titleUid: String,
        entryType: String,
        sessionId: String,
    ) {
        // Each event is a positional list: playlistUid, titleUid, entryType, sessionId.
        playlistAttributionEvents.add(listOf(playlistUid, titleUid, entryType, sessionId))
    }

    override suspend fun addPlaylistComment(
        playlistUid: String,
        body: String,
        parentCommentUid: String?,
    ): SocialPlaylistComment = mutex.withLock {
        val author = SocialPersonCard(publicUid = "me", displayName = "من")
        // Looks up the parent among this playlist's existing comments. It is null when no parent
        // id is given.
        val parent = parentCommentUid?.let { findComment(playlistComments[playlistUid].orEmpty(), it) }
        val allComments = playlistComments[playlistUid].orEmpty()
        // Numbers ids by counting every comment in all trees. Two top-level comments with one
        // reply each give 4, so the suffix is 5.
        val id = "mock-playlist-comment-${allComments.sumOf { it.treeSize() } + 1}"
        val newComment = SocialPlaylistComment(
            id = id,
            parentCommentUid = parentCommentUid,
            authorText = body,
            author = author,
            creatorPostUid = parent?.creatorPostUid,
            creatorDisplayName = parent?.author?.displayName,
        )
        val comments = playlistComments.getOrPut(playlistUid) { mutableListOf() }
        if (parentCommentUid == null) {
            comments += newComment
        } else {
            // An unknown parent throws IllegalArgumentException before the reply is inserted,
            // though getOrPut may already have stored an empty list.
            val parentComment = requireNotNull(parent) { "نظر پیدا نشد" }
            comments.replaceAll { it.appendReply(parentCommentUid, newComment) }
            // Creator posts receive the same reply. Only the post whose creatorPostUid matches the
            // parent's has its commentsCount raised by one.
            playlistCreatorPosts[playlistUid]?.replaceAll { post ->
                post.copy(
                    comments = post.comments.map { it.appendReply(parentCommentUid, newComment) },
                    commentsCount = if (post.creatorPostUid == parentComment.creatorPostUid) post.commentsCount + 1 else post.commentsCount,
                )
            }
        }
        newComment
    }

    override suspend fun getPlaylistComments(
        playlistUid: String,
        page: Int,
        pageSize: Int,
    ): PlaylistCommentsPage = mutex.withLock {
        val all = playlistComments[playlistUid].orEmpty()
        // Pages are 1-based. Page 2 with size 10 skips 10 comments. With 25 top-level comments the
        // flag is 20 < 25, which is true. The total counts top-level comments only.
        val start = (page - 1) * pageSize
        PlaylistCommentsPage(
            comments = all.drop(start).take(pageSize),
            pagination = SocialPagination(page, pageSize, all.size, page * pageSize < all.size),
        )
    }

}
