/*
 * Drives DiscoveryViewModel against its own stub backend and checks both its state and what the
 * store records. Tests make a section fail through store.discovery.unavailable and retry it, load
 * as a guest, run card actions with one-step undo, and count events. They also cover trend scopes
 * and options, moods, onboarding and recent details. Each test waits with loaded, awaitValue or
 * awaitTrue, since results arrive from network threads, and a new DiscoveryStub gives each test a
 * new backend.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.TrendFilterOption
import com.example.streamingapp.domain.discovery.TrendScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Catalog
import stubs.backend.data
import stubs.backend.discovery

@RunWith(RobolectricTestRunner::class)
class DiscoveryViewModelTest {
    private val stub = DiscoveryStub()
    private val store get() = stub.backend.store

    @Before fun main() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        Dispatchers.resetMain()
        stub.shutdown()
    }

    /**
     * Waits for the first state that is no longer loading and returns it.
     */
    private fun loaded(viewModel: DiscoveryViewModel) = awaitValue { viewModel.state.value.takeIf { !it.isLoading } }

    @Test
    fun feedFillsItsSectionsAndAFailedSectionComesBackOnRetry() {
        // Making the discovery-mix endpoint unavailable fails only that section, while the others
        // still fill.
        store.discovery.unavailable += "recommendations/discovery-mix"
        val viewModel = stub.viewModel()

        val state = loaded(viewModel)
        assertTrue(state.feed.trends.isNotEmpty())
        assertTrue(state.feed.discoveryRecommendations.isNotEmpty())
        assertTrue(state.feed.dnaCandidates != null)
        assertTrue(state.feed.similarUsersTrend.isNotEmpty())
        assertTrue(state.feed.trendingPlaylists.isNotEmpty())
        assertTrue(state.feed.discoveryMix.isEmpty())
        // The failed section is keyed by its section id in sectionErrors, and its items stay
        // empty.
        assertTrue("discovery_mix" in state.sectionErrors)

        // Clearing the list before reloadSection lets the retry succeed; afterwards the error is
        // gone and no section is still reloading.
        store.discovery.unavailable.clear()
        viewModel.reloadSection("discovery_mix")
        awaitTrue { viewModel.state.value.feed.discoveryMix.isNotEmpty() }
        assertFalse("discovery_mix" in viewModel.state.value.sectionErrors)
        assertTrue(viewModel.state.value.reloadingSections.isEmpty())
    }

    @Test
    fun guestsGetTheOpenSectionsOnly() {
        // A guest gets trends but empty personal recommendations, and no section error is
        // recorded.
        val state = loaded(stub.viewModel(signedIn = false))
        assertTrue(state.feed.trends.isNotEmpty())
        assertTrue(state.feed.discoveryRecommendations.isEmpty())
        assertTrue(state.sectionErrors.isEmpty())
    }

    @Test
    fun cardActionsAreSavedAndTheLastRemovalIsUndone() {
        val viewModel = stub.viewModel()
        // The first three recommendations each get a different action, so every action can be
        // checked on its own title.
        val (liked, disliked, seen) = loaded(viewModel).feed.discoveryRecommendations.take(3)
        // Reads one interaction flag from the stub's store for the item's public content uid.
        fun server(item: com.example.streamingapp.domain.discovery.DiscoveryItem, name: String) =
            store.interaction(stub.user.id, item.content.publicContentUid)[name]

        viewModel.onLike(liked)
        awaitTrue { server(liked, "liked") == true }
        // Local interactions are keyed by analysisTitleUid, while the store uses publicContentUid.
        awaitTrue { viewModel.state.value.interactions[liked.content.analysisTitleUid]?.liked == true }
        viewModel.onSave(liked)
        awaitTrue { server(liked, "saved") == true }

        viewModel.onDislike(disliked)
        // A dislike counts as a removal: it hides the title and enables undo.
        awaitTrue { viewModel.state.value.canUndo }
        assertEquals(true, server(disliked, "disliked"))
        assertTrue(disliked.content.analysisTitleUid in viewModel.state.value.hiddenAnalysisTitleUids)

        viewModel.onSeen(seen)
        awaitTrue { seen.content.analysisTitleUid in viewModel.state.value.hiddenAnalysisTitleUids }
        assertEquals(true, server(seen, "seen"))

        // Only the latest removal (seen) comes back; the disliked title stays hidden.
        viewModel.undoLastRemoval()
        awaitTrue { seen.content.analysisTitleUid !in viewModel.state.value.hiddenAnalysisTitleUids }
        // Undo also writes seen back as false in the store, not only in the hidden set.
        assertEquals(false, server(seen, "seen"))
        assertFalse(viewModel.state.value.canUndo)
        assertTrue(disliked.content.analysisTitleUid in viewModel.state.value.hiddenAnalysisTitleUids)
    }

    @Test
    fun impressionsAndClicksAreRecordedAsEventsOnce() {
        val viewModel = stub.viewModel()
        val item = loaded(viewModel).feed.discoveryRecommendations.first()

        // The repeated impression of the same item must add no event, which leaves two events in
        // all: one impression, then one click.
        viewModel.recordImpression(item)
        viewModel.recordImpression(item)
        viewModel.recordClick(item)

        // Lists this user's events in the store as pairs of type and title uid.
        fun sent() = store.data.events[stub.user.id].orEmpty().map { it.get("type").asString to it.get("titlePublicUid").asString }
        awaitTrue { sent().size == 2 }
        assertEquals(listOf("recommendation_impression" to item.content.publicContentUid,
            "recommendation_click" to item.content.publicContentUid), sent())
    }

    @Test
    fun trendScopeAndOptionLoadTheirItems() {
        val viewModel = stub.viewModel()
        val options = loaded(viewModel).feed.trendOptions
        fun shown() = viewModel.state.value.selectedTrendItems.map { it.item.content.publicContentUid }.toSet()
        fun titles(inScope: (Catalog.Title) -> Boolean) = store.catalog.titles.filter(inScope).map { it.id }.toSet()

        // Selecting the movie scope must show exactly the stub's movies.
        viewModel.selectTrendScope(TrendScope.MOVIE)
        awaitTrue { viewModel.state.value.selectedTrendItems.isNotEmpty() }
        assertTrue(viewModel.state.value.selectedTrendItems.all { it.scope == TrendScope.MOVIE })
        assertEquals(titles { it.type == "movie" }, shown())

        // An option built by hand with key g-drama must switch the scope to GENRE and show exactly
        // the titles whose genres include g-drama.
        val genre = TrendFilterOption("g-drama", "درام", TrendScope.GENRE)
        viewModel.selectTrendOption(genre)
        awaitTrue { viewModel.state.value.selectedTrendItems.any { it.scope == TrendScope.GENRE } }
        assertEquals(TrendScope.GENRE, viewModel.state.value.selectedTrendScope)
        assertTrue(viewModel.state.value.selectedTrendItems.all { it.scopeKey == "g-drama" })
        assertEquals(titles { "g-drama" in it.genres }, shown())

        // The facets offer each original language as an option of the language scope.
        viewModel.selectTrendOption(options.first { it.scope == TrendScope.LANGUAGE && it.key == "ja" })
        awaitTrue { viewModel.state.value.selectedTrendItems.any { it.scope == TrendScope.LANGUAGE } }
        assertEquals(titles { it.language == "ja" }, shown())
    }

    @Test
    fun signedOutTasteScopesAskForSignIn() {
        val viewModel = stub.viewModel(signedIn = false)
        loaded(viewModel)
        // A taste scope needs a signed-in user; for a guest, the trends error and the empty items
        // are checked straight away, without waiting.
        viewModel.selectTrendScope(TrendScope.SIMILAR_USERS)
        assertTrue("trends" in viewModel.state.value.sectionErrors)
        assertTrue(viewModel.state.value.selectedTrendItems.isEmpty())
    }

    @Test
    fun moodIsAppliedAndItsDescriptionSent() {
        val viewModel = stub.viewModel()
        loaded(viewModel)

        // Toggling a mood only selects it, and applyMood runs the search; mood.funny must give
        // only comedy titles and record one mood discovery.
        viewModel.toggleMood("mood.funny")
        viewModel.applyMood()
        awaitTrue { viewModel.state.value.moodResults.isNotEmpty() && !viewModel.state.value.moodApplying }
        val comedies = store.catalog.titles.filter { "g-comedy" in it.genres }.map { it.id }.toSet()
        assertTrue(viewModel.state.value.moodResults.all { it.content.publicContentUid in comedies })
        assertEquals(1, viewModel.state.value.moodDiscoveries.size)

        // The capability is refreshed and awaited before submitting, and the store must receive
        // the description with its surrounding spaces trimmed.
        viewModel.refreshMoodDescriptionCapability()
        awaitTrue { viewModel.state.value.moodDescriptionEnabled }
        var accepted = false
        viewModel.submitMoodDescription("  یک فیلم آرام برای آخر هفته  ") { accepted = true }
        awaitTrue { accepted }
        assertEquals(listOf("یک فیلم آرام برای آخر هفته"), store.discovery.moodDescriptions[stub.user.id])
    }

    @Test
    fun onboardingBootstrapsAndItsAnswersAreSubmitted() {
        val viewModel = stub.viewModel()
        // The onboarding bootstrap arrives without any explicit call, and a new user's profile
        // starts as not_started.
        val bootstrap = awaitValue { viewModel.state.value.onboarding }
        assertEquals("not_started", bootstrap.profile?.state)
        assertTrue(bootstrap.genres.isNotEmpty() && bootstrap.titleCandidates.isNotEmpty())

        // The discover tab's PersonalizationDialog submits genres, titles and viewing groups.
        viewModel.completeGroupedOnboarding(listOf("g-comedy"), listOf("t-2"), listOf("korean"))
        // Saving must end with the profile completed and onboardingSaving cleared, and the store
        // keeps the chosen titles and groups under those keys.
        awaitTrue { viewModel.state.value.onboarding?.profile?.state == "completed" }
        assertFalse(viewModel.state.value.onboardingSaving)
        assertEquals(listOf("t-2"), store.discovery.onboarding.getValue(stub.user.id)["titleIds"])
        assertEquals(listOf("korean"), store.discovery.onboarding.getValue(stub.user.id)["groups"])
    }

    @Test
    fun openingDetailsRefreshesRecentDetails() {
        val viewModel = stub.viewModel()
        loaded(viewModel)
        // Displaying t-3's details must record a visit and fill recentDetails only with titles
        // that the stub's catalogue counts as similar to t-3.
        viewModel.onDetailsDisplayed("t-3", "movie")
        awaitTrue { viewModel.state.value.feed.recentDetails.isNotEmpty() }
        val similar = store.catalog.similar(store.catalog.title("t-3")).map { it.id }
        assertNotNull(store.discovery.visits[stub.user.id])
        assertTrue(viewModel.state.value.feed.recentDetails.all { it.content.publicContentUid in similar })
    }
}
