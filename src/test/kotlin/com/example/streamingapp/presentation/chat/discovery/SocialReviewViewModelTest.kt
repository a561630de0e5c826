/*
 * Checks that SocialReviewViewModel, built on a third user's repository, loads a review together
 * with the likers of the feed post that adding the review created. Both Sara and Omid react to
 * that post, so likesCount counts both, but only Sara, the user created with PUBLIC, is expected
 * among publicLikers.
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class SocialReviewViewModelTest {
    private val stub = PeopleStub()

    @Before fun mainDispatcher() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    @Test
    fun reviewLoadsWithThePublicLikersOfItsFeedPost() = runBlocking {
        val me = stub.user("Mina")
        val sara = stub.user("Sara", PUBLIC)
        val omid = stub.user("Omid")
        val review = stub.social.addReview(sara.id, stub.titles[0], "A quiet masterpiece")
        // single() requires that adding the review created exactly one feed activity; its uid is
        // the post that both users react to.
        val post = stub.social.activities.single().uid
        listOf(sara, omid).forEach { stub.repository(it).reactToActivity(post, "public", true) }
        val viewModel = SocialReviewViewModel(stub.repository(me))

        viewModel.load(review.uid)

        // Waits for the first state whose loading is false, and fails after ten seconds rather
        // than hanging.
        val state = withTimeout(10_000) { viewModel.state.first { !it.loading } }
        assertEquals("A quiet masterpiece", state.review?.body)
        assertEquals("Sara", state.review?.author?.displayName)
        assertEquals(2, state.review?.likesCount)
        assertEquals(listOf(sara.id), state.publicLikers.map { it.userUid })
    }
}
