/*
 * Checks that the prepared similar-titles view model shows a drama's similar titles in pages of 12
 * and appends the next page, against a stub backend. Setup copies the stub catalogue, adds 16
 * copies of title t-5 with new ids, titles and popularities, writes the result to a temp file, and
 * sets the stub.catalog system property to that file. The property has to be set before
 * DiscoveryStub is built. Teardown clears the property, resets Main and shuts the stub down.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreparedSimilarTitlesViewModelTest {
    private lateinit var stub: DiscoveryStub

    /** The stub catalogue with 16 more dramas, so that a drama has more similar titles than one page (12) holds. */
    @Before fun start() {
        // Unconfined starts view-model coroutines on the calling thread without queueing them.
        Dispatchers.setMain(Dispatchers.Unconfined)
        val seed = JsonParser.parseString(File("stubs/backend/catalog.json").readText()).asJsonObject
        val titles = seed.getAsJsonArray("titles")
        val model = titles.first { it.asJsonObject.get("id").asString == "t-5" }.asJsonObject
        // Each copy keeps every other field of t-5, so the copies are expected among its similar
        // titles. Their popularity runs from 100 to 115, so no two copies share a rank.
        repeat(16) { i ->
            titles.add(model.deepCopy().apply {
                addProperty("id", "t-extra-$i"); addProperty("title", "Drama $i"); addProperty("popularity", 100 + i)
            })
        }
        // The catalogue is read from a temp file, so the stub's own catalog.json is never changed.
        val file = Files.createTempFile("catalog", ".json").toFile().apply { writeText(seed.toString()) }
        System.setProperty("stub.catalog", file.path)
        stub = DiscoveryStub()
    }

    @After fun stop() {
        System.clearProperty("stub.catalog")
        Dispatchers.resetMain()
        stub.shutdown()
    }

    @Test
    fun similarTitlesLoadAndTheNextPageIsAppended() {
        val viewModel = PreparedSimilarTitlesViewModel(RemoteRecommendationRepository(stub.api<PreparedRecommendationApi>()))
        viewModel.load("t-5")
        // The first page is in once loading has ended and the list is not empty.
        awaitTrue { !viewModel.state.value.isLoading && viewModel.state.value.titles.generic.isNotEmpty() }
        assertEquals(12, viewModel.state.value.titles.generic.size)
        assertTrue(viewModel.state.value.hasMore)

        viewModel.loadNextPage()
        awaitTrue { !viewModel.state.value.isLoadingMore && viewModel.state.value.titles.generic.size > 12 }
        // The expected ids and their order come from the stub's own similar() for t-5. The two
        // pages joined must match it id for id, and hasMore false means the second page was the
        // last.
        val similar = stub.backend.store.catalog.similar(stub.backend.store.catalog.title("t-5")).map { it.id }
        assertEquals(similar, viewModel.state.value.titles.generic.map { it.item.content.publicContentUid })
        assertFalse(viewModel.state.value.hasMore)
    }
}
