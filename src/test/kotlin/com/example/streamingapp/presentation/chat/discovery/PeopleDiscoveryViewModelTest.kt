/*
 * Tests the People discovery view model against the stub backend, using the same repositories and
 * factory the app uses. The areas covered are feeds, genre filters, activity paging and actions,
 * follows, chat requests, profiles, groups, watch requests and live invalidation signals. Each
 * test seeds users and social data straight into the stub's store, builds a view model signed in
 * as Mina, and waits on its state flow with awaitState or awaitLoaded, which fail after ten
 * seconds. Before each test the main dispatcher becomes Unconfined, and after it the dispatcher is
 * restored and the backend shut down. Many tests also check the backend store after an action, not
 * only the view model's state.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.CinematicProfileCollection
import com.example.streamingapp.domain.model.social.PeopleFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * Dispatchers.setMain and resetMain from the coroutines test library need this opt-in.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PeopleDiscoveryViewModelTest {
    /**
     * A new backend for each test, because JUnit creates a new instance per test method.
     */
    private val stub = PeopleStub()
    // A username: the stub refuses a chat request from a member with no social identity.
    private val me = stub.user("Mina").apply { username = "mina" }

    /**
     * With an Unconfined main dispatcher, the view model's coroutines run on the calling thread
     * until they first suspend, with no looper to pump.
     */
    @Before fun mainDispatcher() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    @Test
    fun discoveryFeedsLoad() = runBlocking<Unit> {
        // Sara is discoverable, public and accepts watch requests; Omid is only discoverable.
        val sara = stub.user("Sara", DISCOVERABLE, PUBLIC, "allowWatchRequests" to true)
        val omid = stub.user("Omid", DISCOVERABLE)
        // Omid's follow of Mina is expected to show up below as her only incoming follow request.
        stub.repository(omid).follow(me.id)
        // The last argument makes Sara the group's listed member.
        val group = stub.social.addGroup("Cinema club", "Noir nights", stub.titles.take(2), listOf(sara.id))
        val live = stub.social.startLive(group, stub.titles[0])
        // Sara hosts a session, Mina asks to join, and Sara accepts; the feed should then show
        // Sara's request as accepted and the session as an active watch chat.
        val session = stub.repository(sara).createPublicWatchSession(stub.titles[1], "movie", 0L)
        val request = stub.repository(me).sendWatchRequest(session.publicUid)
        stub.repository(sara).acceptIncomingWatchRequest(request.publicUid)
        stub.social.addPlaylist(sara.id, "Noir", stub.titles.take(3))
        stub.social.addReview(sara.id, stub.titles[2], "A quiet masterpiece")

        // awaitLoaded waits until loading and every section have finished, so each list below
        // reflects all the seeded data.
        val state = stub.viewModel(me).awaitLoaded()

        assertEquals(me.id, state.socialProfile.userUid)
        // Compatible people are compared as a set, so their order is free, while trending people
        // must list Sara first.
        assertEquals(setOf(sara.id, omid.id), state.compatiblePeople.map { it.publicUserUid }.toSet())
        assertEquals(sara.id, state.trendingPeople.first().userUid)
        assertEquals(setOf("Sara", "Omid"), state.broadPeople.map { it.displayName }.toSet())
        assertTrue(state.filterOptions.genres.isNotEmpty())
        assertEquals(listOf("Cinema club"), state.trendingGroups.map { it.name })
        assertEquals(listOf(group.uid), state.recommendedGroups.map { it.groupPublicUid })
        assertEquals(listOf(live.sessionUid), state.liveGroups.map { it.publicUid })
        assertEquals("accepted", state.onlineWatchers.single { it.publicUserUid == sara.id }.requestState)
        assertEquals(listOf(session.publicUid), state.activeWatchChats.map { it.sessionPublicUid })
        assertEquals(listOf(omid.id), state.incomingFollowRequests.map { it.userUid })
        assertEquals(listOf("Noir"), state.publicPlaylists.map { it.title })
        assertEquals(listOf("A quiet masterpiece"), state.reviewFeed.map { it.body })
        assertTrue(state.sectionErrors.isEmpty())
    }

    @Test
    fun aGenreFromTheFilterOptionsNarrowsTrendingPeople() {
        val titles = stub.backend.store.catalog.titles
        // Sara reviews the first title, which has this genre, and Omid reviews a title without it,
        // so only Sara should survive the filter.
        val genre = titles[0].genres.first()
        val sara = stub.user("Sara", DISCOVERABLE).also { stub.social.addReview(it.id, titles[0].id, "Noir at its best") }
        stub.user("Omid", DISCOVERABLE).also { stub.social.addReview(it.id, titles.first { genre !in it.genres }.id, "Fun") }
        val viewModel = stub.viewModel(me)
        // The genre must be among the loaded filter options, matched by uid, before it is applied.
        val option = viewModel.awaitLoaded().filterOptions.genres.single { it.uid == genre }

        viewModel.updateFilters(PeopleFilters(genres = listOf(option.uid)))

        // Waits for a finished load whose trending people are exactly Sara.
        viewModel.awaitState { !it.isLoading && it.trendingPeople.map { p -> p.userUid } == listOf(sara.id) }
    }

    @Test
    fun activityFeedLoadsMore() {
        val sara = stub.user("Sara", PUBLIC)
        // Adds 25 reviews numbered 0 to 24, cycling through the titles.
        repeat(25) { stub.social.addReview(sara.id, stub.titles[it % stub.titles.size], "Review $it") }
        val viewModel = stub.viewModel(me)
        val first = viewModel.awaitLoaded()
        // The first page holds 20 items and marks the public feed as having more.
        assertEquals(20, first.publicActivity.size)
        assertEquals(true, first.activityHasMore["public"])

        // Loading more must bring the remaining 5, after which the feed has no more, and Review 0,
        // the first one added, comes last.
        viewModel.loadMoreActivities("public")

        val more = viewModel.awaitState { it.publicActivity.size == 25 }
        assertEquals(false, more.activityHasMore["public"])
        assertEquals("Review 0", more.publicActivity.last().body)
    }

    @Test
    fun activityLikeReplyAndDeleteOwnComment() {
        val sara = stub.user("Sara", PUBLIC)
        // Sara's review is tied to a movie comment posted the way the details page posts one; a
        // reply to the review is later found among that title's movie comments.
        val theirs = stub.social.addReview(sara.id, stub.titles[0], "Loved the score", stub.movieComment(sara, stub.titles[0], "Loved the score"))
        val mine = stub.social.addReview(me.id, stub.titles[1], "Too long")
        val playlist = stub.social.addPlaylist(sara.id, "Rainy noir", stub.titles.take(2))
        val viewModel = stub.viewModel(me)
        val loaded = viewModel.awaitLoaded()
        // After the like below, Mina must be the only liker of this activity in the store.
        val theirItem = loaded.publicActivity.single { it.actor.userUid == sara.id && it.type == "REVIEW_CREATED" }

        viewModel.toggleActivityLike("public", theirItem)
        viewModel.awaitState { s -> s.publicActivity.any { it.activityUid == theirItem.activityUid && it.activityReaction?.liked == true } }
        assertEquals(setOf(me.id), stub.social.activities.single { it.uid == theirItem.activityUid }.likers)

        // The reply is trimmed, so the padded text becomes Agreed in both the local replies and
        // the title's comments JSON.
        viewModel.replyToDiscoveryActivity(theirItem, "  Agreed  ")
        viewModel.awaitState { it.activityLocalReplies[theirItem.activityUid] == listOf("Agreed") }
        assertTrue(stub.movieComments(stub.titles[0]).contains("\"body\":\"Agreed\""))
        // A reply to a playlist post is a comment on the playlist.
        val post = loaded.publicActivity.single { it.type == "PLAYLIST_PUBLISHED" }
        viewModel.replyToDiscoveryActivity(post, "Great list")
        viewModel.awaitState { it.activityLocalReplies[post.activityUid] == listOf("Great list") }
        assertEquals(listOf("Great list"), playlist.comments.map { it.body })

        // Waits until Mina's own review activity is in the public feed, then takes that item.
        val myItem = viewModel.awaitState { s -> s.publicActivity.any { it.actor.userUid == me.id && it.type == "REVIEW_CREATED" } }
            .publicActivity.single { it.actor.userUid == me.id && it.type == "REVIEW_CREATED" }
        // Deleting the item removes it from the feed and also deletes the review from the store.
        viewModel.deleteActivityComment(myItem)
        viewModel.awaitState { s -> s.publicActivity.none { it.activityUid == myItem.activityUid } }
        assertFalse(stub.social.reviews.containsKey(mine.uid))
    }

    @Test
    fun aFollowedPersonsPlaylistAnAnsweredWatchRequestAndAJoinedGroupReachTheFeedSockets() = runBlocking {
        // Hana accepts watch requests and follows without approval, so Mina's follow does not wait
        // for an answer.
        val hana = stub.user("Hana", "allowWatchRequests" to true, "followWithoutApproval" to true)
        stub.repository(me).follow(hana.id)
        val session = stub.repository(hana).createPublicWatchSession(stub.titles[0], "movie", 0L)
        val request = stub.repository(me).sendWatchRequest(session.publicUid)
        val group = stub.social.addGroup("Cinema club", "Noir nights", stub.titles.take(2))
        // Each user gets an invalidation socket read into an unlimited channel on IO; live = true
        // gives the repository that socket.
        val (mine, hanas) = listOf(me, hana).map { user ->
            Channel<String>(Channel.UNLIMITED).also { signals ->
                launch(Dispatchers.IO) { stub.repository(user, live = true).observeInvalidations().collect(signals::send) }
                // The first signal after subscribing must be all.
                assertEquals("all", withTimeout(10_000) { signals.receive() })
                // "all" follows the first subscription; the access-policy one may still be on its way.
                while (stub.social.activityChanged(user.id) == 0) delay(50)
            }
        }
        // Receives until a public signal arrives, dropping any other kind; ten seconds without one
        // fails the test.
        suspend fun Channel<String>.awaitPublic() = withTimeout(10_000) { while (receive() != "public") Unit }
        // Each socket delivers one public signal before any change is made, so every later wait
        // follows the action just before it.
        mine.awaitPublic()
        hanas.awaitPublic()

        // Hana's new playlist must signal Mina, who follows her.
        stub.social.addPlaylist(hana.id, "Rainy noir", stub.titles.take(2))
        mine.awaitPublic()
        // Accepting the request must signal both sockets, after which Mina's active watch chats
        // hold the session.
        stub.repository(hana).acceptIncomingWatchRequest(request.publicUid)
        mine.awaitPublic()
        hanas.awaitPublic()
        assertEquals(listOf(session.publicUid), stub.repository(me).getActiveWatchChats().map { it.sessionPublicUid })
        // Joining the group must signal Mina's socket.
        stub.repository(me).joinRecommendedGroup(group.uid)
        mine.awaitPublic()
        // Cancels the socket collectors so runBlocking does not keep waiting on them.
        coroutineContext.cancelChildren()
    }

    @Test
    fun searchPeopleNeedsTwoCharacters() {
        stub.user("Sara", DISCOVERABLE)
        stub.user("Omid", DISCOVERABLE)
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()

        // A two-character query starts a search, and among the discoverable users only Sara
        // matches sa.
        viewModel.updatePeopleSearch("sa")
        val found = viewModel.awaitState { !it.isSearching && it.searchResults.isNotEmpty() }
        assertEquals(listOf("Sara"), found.searchResults.map { it.displayName })
        // Refreshing the screen runs the same search again.
        stub.user("Sahar", DISCOVERABLE)
        viewModel.refreshVisibleContent()
        val refreshed = viewModel.awaitState { !it.isSearching && it.searchResults.size == 2 }
        assertEquals(setOf("Sara", "Sahar"), refreshed.searchResults.map { it.displayName }.toSet())

        // One character keeps the query text but clears the results and starts no search.
        viewModel.updatePeopleSearch("s")
        // Read at once, without awaitState, so the change must already be applied when
        // updatePeopleSearch returns.
        val short = viewModel.state.value
        assertEquals("s", short.searchQuery)
        assertFalse(short.isSearching)
        assertTrue(short.searchResults.isEmpty())
    }

    @Test
    fun followUnfollowAndOwnFollowersAndFollowing() {
        // Sara and Mina accept follows without approval, so Mina's follow of Sara and Omid's
        // follow of Mina both settle without a request.
        val sara = stub.user("Sara", DISCOVERABLE, "followWithoutApproval" to true)
        val omid = stub.user("Omid")
        stub.social.settingsOf(me.id)["followWithoutApproval"] = true
        runBlocking { stub.repository(omid).follow(me.id) }
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()
        // The start's own following load (begun as the first load ends) is done before the follow:
        // while one is loading, a second is ignored, so the test's would be lost to the older answer.
        viewModel.awaitState { "following" in it.ownPeoplePages && it.loadingOwnPeople.isEmpty() }

        viewModel.followPerson(sara.id)
        // The card shows ACCEPTED while followingUserUids still lacks Sara, and the following list
        // is loaded next to show her.
        viewModel.awaitState { it.cardFollowStatuses[sara.id] == "ACCEPTED" && sara.id !in it.followingUserUids }
        viewModel.loadOwnPeople("following")
        viewModel.awaitState { s -> s.ownFollowing.map { it.userUid } == listOf(sara.id) }

        // Calling followPerson on someone already followed unfollows: the card drops to NONE, the
        // list empties and the store keeps no follow.
        viewModel.followPerson(sara.id)
        viewModel.awaitState { it.cardFollowStatuses[sara.id] == "NONE" && it.ownFollowing.isEmpty() }
        assertNull(stub.social.follow(me.id, sara.id))

        viewModel.loadOwnPeople("followers")
        viewModel.awaitState { s -> s.ownFollowers.map { it.userUid } == listOf(omid.id) }
        // Removing Omid as a follower deletes his follow of Mina from the store.
        viewModel.removeOwnFollower(omid.id)
        viewModel.awaitState { it.ownFollowers.isEmpty() && omid.id !in it.followingUserUids }
        assertNull(stub.social.follow(omid.id, me.id))
    }

    @Test
    fun followRequestsAcceptedAndRejected() {
        val omid = stub.user("Omid")
        val reza = stub.user("Reza")
        runBlocking {
            stub.repository(omid).follow(me.id)
            stub.repository(reza).follow(me.id)
        }
        val viewModel = stub.viewModel(me)
        // Requests are keyed by the requester's uid, so each decision can name its request.
        val requests = viewModel.awaitLoaded().incomingFollowRequests.associateBy { it.userUid }

        // Both decisions are sent back to back, and the wait below needs both requests gone from
        // the state.
        viewModel.reviewFollowRequest(requests.getValue(omid.id).followRequestUid, accept = true)
        viewModel.reviewFollowRequest(requests.getValue(reza.id).followRequestUid, accept = false)

        viewModel.awaitState { it.incomingFollowRequests.isEmpty() }
        // Accepting turns Omid's request into an ACCEPTED follow, while rejecting leaves no follow
        // at all.
        assertEquals("ACCEPTED", stub.social.follow(omid.id, me.id)?.status)
        assertNull(stub.social.follow(reza.id, me.id))
    }

    @Test
    fun chatRequestThenDirectChat() {
        // Sara allows chat requests and has a username, which the stub needs before it takes a
        // chat request.
        val sara = stub.user("Sara", DISCOVERABLE, "chatRequestsAllowed" to true).apply { username = "sara" }
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()

        // With no request from Sara yet, this call leaves a pending request in the store, and the
        // awaited state has Sara out of the busy set and an error set.
        viewModel.sendCompatibleChatRequest(sara.id)
        viewModel.awaitState { sara.id !in it.chatRequestBusyUsers && it.error != null }
        assertEquals("pending", stub.social.chatRequestBetween(me.id, sara.id)?.status)

        // Once Sara also asks for a chat with Mina, the same call opens the direct chat the store
        // keeps for their pair.
        runBlocking { stub.repository(sara).sendChatRequest(me.id) }
        viewModel.sendCompatibleChatRequest(sara.id)
        val opened = viewModel.awaitState { it.directChatNavigationUid != null }
        assertEquals(stub.social.directChats[stub.social.pairKey(me.id, sara.id)], opened.directChatNavigationUid)
    }

    @Test
    fun socialProfileWithItsCollections() {
        // Sara's public profile should give Mina FULL access, and because Sara and Omid follow
        // each other, Omid is both her follower and her following.
        val sara = stub.user("Sara", PUBLIC, "followWithoutApproval" to true)
        val omid = stub.user("Omid", "followWithoutApproval" to true)
        runBlocking {
            stub.repository(omid).follow(sara.id)
            stub.repository(sara).follow(omid.id)
        }
        stub.social.addReview(sara.id, stub.titles[0], "Slow and beautiful")
        stub.social.addPlaylist(sara.id, "Rainy days", stub.titles.take(2))
        // Sara's watch session on the fourth title should make that title her watch history.
        runBlocking { stub.repository(sara).createPublicWatchSession(stub.titles[3], "movie", 0L) }
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()

        viewModel.openSocialProfile(sara.id)
        val profile = viewModel.awaitState { it.selectedSocialProfile != null }.selectedSocialProfile!!
        assertEquals("FULL", profile.access)
        assertEquals(listOf("Slow and beautiful"), profile.reviews.preview.map { it.body })

        // Opens a collection and returns the state once that collection is selected and has
        // finished loading.
        fun open(collection: CinematicProfileCollection) = viewModel.run {
            openProfileCollection(collection)
            awaitState { it.selectedProfileCollection == collection && !it.isProfileCollectionLoading }
        }
        assertEquals(listOf(stub.titles[3]), open(CinematicProfileCollection.WATCH_HISTORY).profileWatchHistory.map { it.titlePublicUid })
        assertEquals(listOf("Slow and beautiful"), open(CinematicProfileCollection.REVIEWS).profileReviews.map { it.body })
        assertEquals(listOf("Rainy days"), open(CinematicProfileCollection.PLAYLISTS).profilePlaylists.map { it.title })
        assertEquals(listOf(omid.id), open(CinematicProfileCollection.FOLLOWERS).profilePeople.map { it.userUid })
        assertEquals(listOf(omid.id), open(CinematicProfileCollection.FOLLOWING).profilePeople.map { it.userUid })
    }

    @Test
    fun joinGroupAndOpenItsLiveSession() {
        val sara = stub.user("Sara")
        val group = stub.social.addGroup("Cinema club", "Noir nights", stub.titles.take(2), listOf(sara.id))
        val live = stub.social.startLive(group, stub.titles[1])
        // Sara posts a message to the group's live session before Mina opens it.
        runBlocking { stub.repository(sara).sendPublicLiveMessage(group.uid, "Starting now") }
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()

        viewModel.openGroup(group.uid)
        // Joins the group opened just before, after which the store's member list must include
        // Mina.
        viewModel.joinSelectedGroup()
        viewModel.awaitState { it.selectedGroup?.membershipState == "member" }
        assertTrue(me.id in group.members)

        // Waits until the opened live session has messages, then checks it belongs to the group
        // and carries Sara's message.
        viewModel.openLiveSession(live.sessionUid)
        val opened = viewModel.awaitState { it.activeLiveSession?.messages?.isNotEmpty() == true }.activeLiveSession!!
        assertEquals(group.uid, opened.groupPublicUid)
        assertEquals(listOf("Starting now"), opened.messages.map { it.content })
    }

    @Test
    fun askToWatchWithAnOnlineWatcher() {
        val sara = stub.user("Sara", "allowWatchRequests" to true)
        val session = runBlocking { stub.repository(sara).createPublicWatchSession(stub.titles[0], "movie", 0L) }
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()

        // The watcher is picked by its session uid, and confirming sends the watch request.
        viewModel.selectWatcher(session.publicUid)
        viewModel.confirmSelectedWatcherRequest()

        val asked = viewModel.awaitState { s -> s.onlineWatchers.any { it.requestState == "pending" } }
        // Sending clears the selection, and the watcher row then carries the uid of the request
        // just made.
        assertNull(asked.selectedWatcher)
        // The store must hold exactly one request, from Mina for Sara's session.
        val request = stub.social.watchRequests.values.single()
        assertEquals(me.id to session.publicUid, request.requesterId to request.sessionUid)
        assertEquals(request.uid, asked.onlineWatchers.single().requestPublicUid)
    }

    @Test
    fun pendingFollowIsRepolledUntilAccepted() {
        val reza = stub.user("Reza", DISCOVERABLE)
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()
        // Reza has no followWithoutApproval setting, so the follow is expected to stay PENDING.
        viewModel.followPerson(reza.id)
        viewModel.awaitState { it.cardFollowStatuses[reza.id] == "PENDING" && reza.id !in it.followingUserUids }

        // Reza accepts on the server, and the view model learns of it only when
        // refreshPendingRelationships polls again.
        runBlocking { stub.repository(reza).acceptFollowRequest(stub.social.follow(me.id, reza.id)!!.uid) }
        viewModel.refreshPendingRelationships()

        viewModel.awaitState { it.cardFollowStatuses[reza.id] == "ACCEPTED" }
    }

    @Test
    fun pendingChatRequestIsRepolledUntilAccepted() {
        val sara = stub.user("Sara", DISCOVERABLE, "chatRequestsAllowed" to true)
        val viewModel = stub.viewModel(me)
        viewModel.awaitLoaded()
        // The compatible profile is loaded first, because the request's status is read from
        // compatibleProfiles.
        viewModel.loadCompatibleProfile(sara.id)
        viewModel.awaitState { sara.id in it.compatibleProfiles }
        viewModel.sendCompatibleChatRequest(sara.id)
        viewModel.awaitState { it.compatibleProfiles[sara.id]?.chatRequestStatus == "pending" && sara.id !in it.chatRequestBusyUsers }

        // The status is changed directly in the store, so only a new poll can bring accepted into
        // the state.
        stub.social.chatRequestBetween(me.id, sara.id)!!.status = "accepted"
        viewModel.refreshPendingRelationships()

        viewModel.awaitState { it.compatibleProfiles[sara.id]?.chatRequestStatus == "accepted" }
    }
}
