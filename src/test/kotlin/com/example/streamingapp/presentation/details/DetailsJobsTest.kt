/*
 * Drives the title page's view models against the shared stub backend through the app's real
 * network repositories, and checks each result both in view model state and in the stub's store.
 * Each test starts a view model action and then polls with awaitState until the network work
 * settles, because results arrive from other threads. JUnit builds a new instance for each test,
 * so each test gets a new DetailsStub and with it a new user, and one test's interactions,
 * comments and playlists do not show up in another's.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.domain.model.PersonDetails
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.screens.MainViewModel
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import com.example.streamingapp.domain.model.VideoScoreState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric, as every test on the shared stub: its sandbox holds the one stub on stub.port. */
@RunWith(RobolectricTestRunner::class)
class DetailsJobsTest {
    /**
     * The stub is built per test, and its shutdown only deletes the temporary events file; the
     * shared backend keeps running.
     */
    private val stub = DetailsStub()

    /**
     * With UnconfinedTestDispatcher as Main, each launch in the view model starts at once on the
     * calling thread, but the network replies still finish elsewhere.
     */
    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    /**
     * Builds a details view model on the signed-in user's movie and event repositories; no people
     * repository is passed here.
     */
    private fun details() = MovieDetailsViewModel(stub.movies, stub.events)

    @Test
    fun openingASeriesLoadsItsSeasonsSimilarTitlesAndCastAndACastMemberOpensTheirPage() {
        val viewModel = details()
        viewModel.load("t-9")
        // The wait also covers the comment list, which has its own loading flag, so totalCount can
        // be read at once and must be 0 for this title.
        val state = awaitState({ viewModel.state.value }) { !it.isLoading && it.details != null && !it.isLoadingComments }
        val loaded = state.details!!
        assertEquals("t-9", loaded.movie.id)
        assertTrue(loaded.seasons.isNotEmpty() && loaded.seasons.first().episodes.isNotEmpty())
        assertTrue(loaded.similarByGenre.isNotEmpty())
        assertEquals(0, state.comments?.totalCount)

        // The first cast member's page must list t-9 among their titles, which links the person
        // page back to the series.
        val actor = loaded.cast.first()
        val person = PersonViewModel(stub.movies)
        person.load(actor.id)
        val page = awaitState({ person.state.value }) { !it.loading && it.details != null }.details!!
        assertTrue(page.titles.any { it.id == "t-9" })
    }

    @Test
    fun aSecondSortChoiceIsNotOverwrittenByTheFirstChoicesLaterAnswer() {
        // firstAnswer holds the rating request open until the test completes it, so the first
        // choice's answer arrives only after the newest one has been shown.
        val firstAnswer = CompletableDeferred<PersonDetails>()
        // Delegation forwards every other call to the real repository; only getPersonDetails with
        // the rating sort is held back.
        val movies = object : MovieRepository by stub.movies {
            override suspend fun getPersonDetails(personId: String, sort: String): PersonDetails =
                if (sort == "rating") firstAnswer.await() else stub.movies.getPersonDetails(personId, sort)
        }
        val person = PersonViewModel(movies)
        person.load("p-1", "rating")
        person.load("p-1", "newest")
        val newest = awaitState({ person.state.value }) { !it.loading && it.details != null }.details!!
        // Completing the held request now, with real data, delivers the first choice's answer
        // late; the state must still keep the newest sort and its titles.
        firstAnswer.complete(runBlocking { stub.movies.getPersonDetails("p-1", "rating") })
        assertEquals("newest", person.state.value.sort)
        assertEquals(newest.titles.map { it.id }, person.state.value.details!!.titles.map { it.id })
    }

    @Test
    fun likeDislikeSaveAndSeenAreWrittenToTheUsersInteraction() {
        val interaction = TitleInteractionViewModel(stub.movies, stub.events, authenticated = true)
        interaction.load("t-1")
        awaitState({ interaction.state.value }) { !it.isLoading && it.interaction != null }
        // settled waits for isSaving to clear after each action, so the stub's record is read only
        // after the write has returned.
        fun settled() = awaitState({ interaction.state.value }) { !it.isSaving }

        interaction.toggleLike()
        assertEquals(VideoScoreState.LIKED, settled().interaction?.score)
        assertEquals("LIKED", stub.interaction("t-1")["score"])
        // Disliking after liking must replace the stored score with DISLIKED.
        interaction.toggleDislike()
        settled()
        assertEquals("DISLIKED", stub.interaction("t-1")["score"])
        interaction.toggleSaved()
        settled()
        interaction.setSeenAnswer(true)
        assertEquals(true, settled().interaction?.seenAnswer)
        assertEquals(true, stub.interaction("t-1")["isBookmarked"])
        assertEquals(true, stub.interaction("t-1")["seenAnswer"])
    }

    @Test
    fun notifyOnReleaseAndReportAreKeptOnTheLoadedTitle() {
        val viewModel = details()
        viewModel.load("t-2")
        awaitState({ viewModel.state.value }) { it.details != null }
        // Each flag is awaited on the loaded details' userInteraction before the next action, and
        // the stub's store then confirms that both flags were written.
        viewModel.toggleNotify("t-2")
        awaitState({ viewModel.state.value }) { it.details?.userInteraction?.willBeNotified == true }
        viewModel.report("t-2", "wrong_title")
        awaitState({ viewModel.state.value }) { it.details?.userInteraction?.isReported == true }
        assertEquals(true, stub.interaction("t-2")["willBeNotified"])
        assertEquals(true, stub.interaction("t-2")["isReported"])
    }

    @Test
    fun aCommentIsPostedAndRepliedToAndABlankOneIsRefused() {
        val viewModel = details()
        viewModel.load("t-3")
        // Waits for the initial comment list, so that a later totalCount of 1 reflects the posted
        // comment.
        awaitState({ viewModel.state.value }) { it.comments != null && !it.isLoadingComments }

        viewModel.submitComment("t-3", "A quiet, patient film.", hasSpoiler = false)
        val posted = awaitState({ viewModel.state.value }) { it.comments?.totalCount == 1 && !it.isSubmittingComment }
        val comment = posted.comments!!.items.single()
        // ReplyToCommentHandler is invoked as a function with the reply text, and the reply must
        // appear as the only message of the single comment.
        ReplyToCommentHandler(viewModel, "t-3", comment)("Agreed")
        val replied = awaitState({ viewModel.state.value }) { it.comments!!.items.single().messages.isNotEmpty() }
        assertEquals("Agreed", replied.comments!!.items.single().messages.single().body)

        // A body of only spaces must end with an error set instead of a post; reloading the
        // comments afterwards confirms that the count is still 1.
        viewModel.submitComment("t-3", "   ", hasSpoiler = false)
        awaitState({ viewModel.state.value }) { it.error != null && !it.isSubmittingComment }
        viewModel.loadComments("t-3")
        assertEquals(1, awaitState({ viewModel.state.value }) { !it.isLoadingComments }.comments?.totalCount)
    }

    @Test
    fun playlistsFromTheTitleAddWithANoteRemoveCreateAndSearch(): Unit = runBlocking {
        val viewModel = details()
        viewModel.load("t-4")
        awaitState({ viewModel.state.value }) { it.details != null }
        // created and saved are set by callbacks that run after the network call, so they are
        // polled instead of being read at once.
        var created: Boolean? = null
        viewModel.createPlaylistWithMovie(UserPlaylistDraft("Weekend"), "t-4") { created = it }
        awaitState({ created }) { it != null }
        val playlist = awaitState({ viewModel.state.value.playlists }) { list -> list.any { it.name == "Weekend" } }.single { it.name == "Weekend" }
        assertTrue(playlist.containsTitle)

        viewModel.removeFromPlaylist(playlist.id, "t-4")
        // Removing the title must bring the playlist's itemCount to 0, since t-4 was its only
        // title.
        awaitState({ viewModel.state.value.playlists }) { list -> list.single { it.id == playlist.id }.itemCount == 0 }
        var saved: Boolean? = null
        viewModel.addToPlaylistWithNote(playlist.id, "t-4", "for Friday") { saved = it }
        assertEquals(true, awaitState({ saved }) { it != null })
        awaitState({ viewModel.state.value.playlists }) { list -> list.single { it.id == playlist.id }.containsTitle }

        // Searching by t-5's exact title from the stub catalogue must return t-5; the test body
        // runs in runBlocking because searchPlaylistTitles is called directly from it.
        assertTrue(viewModel.searchPlaylistTitles(stub.backend.store.catalog.title("t-5").title).any { it.id == "t-5" })
    }

    /**
     * Reads a title's reviews straight from the stub's HTTP API with the first user's token,
     * bypassing the app's repositories, and returns the items array as JSON objects.
     */
    private fun reviewsOf(titleId: String) = OkHttpClient().newCall(
        Request.Builder().url(stub.backend.baseUrl + "movies/$titleId/reviews").header("Authorization", "Bearer ${stub.token}").build(),
    ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject.getAsJsonArray("items").map { item -> item.asJsonObject } }

    @Test
    fun aReviewIsWrittenAndAnotherUserVotesOnIt() {
        // createReview is given no callback, so the arrival of the review is polled through
        // reviewsOf.
        MainViewModel(stub.movies, eventRepository = stub.events).createReview("t-6", 8, "Tense and well shot.")
        val review = awaitState({ reviewsOf("t-6") }) { it.size == 1 }.single()
        assertEquals(8, review.get("rating").asInt)

        // A second user with their own session and repository casts the vote, so the like comes
        // from someone other than the author.
        val voter = stub.addUser("Omid")
        val voterToken = stub.backend.store.newSession(voter)
        val voterMovies = NetworkMovieRepository(NetworkModule.createApi(tokenProvider = { voterToken }))
        // A vote value of 1 must raise the review's likes from 0 to 1.
        MainViewModel(voterMovies).voteReview("t-6", review.get("id").asString, 1)
        assertEquals(1, awaitState({ reviewsOf("t-6").single().get("likes").asInt }) { it == 1 })
    }
}
