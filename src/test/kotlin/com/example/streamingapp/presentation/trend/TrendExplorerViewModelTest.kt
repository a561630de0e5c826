/*
 * Drives TrendExplorerViewModel over RemoteTrendAnalyticsRepository and a DiscoveryStub, with a
 * SavedStateHandle that outlives the first view model. The test loads the initial items, opens the
 * filters, applies a scoped filter and checks the items against the stub catalog. It then checks
 * that global mode overrides the sort, and that a second view model built on the same handle
 * starts from the stored filters.
 */
package com.example.streamingapp.presentation.trend

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.RemoteTrendAnalyticsRepository
import com.example.streamingapp.domain.trend.TrendContentType
import com.example.streamingapp.domain.trend.TrendMode
import com.example.streamingapp.domain.trend.TrendSort
import com.example.streamingapp.presentation.discovery.DiscoveryStub
import com.example.streamingapp.presentation.discovery.awaitTrue
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrendExplorerViewModelTest {
    private val stub = DiscoveryStub()

    @Before fun main() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        Dispatchers.resetMain()
        stub.shutdown()
    }

    @Test
    fun insightsFacetsFiltersSortAndTimeWindow() {
        // Kept in a local so the restored view model below can reuse it.
        val saved = SavedStateHandle()
        val viewModel = TrendExplorerViewModel(RemoteTrendAnalyticsRepository(stub.api<PreparedRecommendationApi>()), saved)
        awaitTrue { !viewModel.state.value.loading }
        // The state's text is the failure message, to show what was loaded.
        assertTrue(viewModel.state.value.toString(), viewModel.state.value.items.isNotEmpty())
        assertTrue(viewModel.state.value.facets.genres.isNotEmpty() && viewModel.state.value.facets.windows.isNotEmpty())

        viewModel.showFilters()
        assertTrue(viewModel.state.value.filtersVisible)
        val genre = viewModel.state.value.facets.genres.first { it.id == "g-family" }
        viewModel.applyFilters(viewModel.state.value.filters.copy(mode = TrendMode.SCOPED_TREND, contentType = TrendContentType.SERIES,
            genre = genre.id, window = "30d", sort = TrendSort.SATISFACTION))
        // The genre check ties the wait to the new filters rather than to the end of the earlier
        // load.
        awaitTrue { !viewModel.state.value.loading && viewModel.state.value.filters.genre == genre.id }
        val familySeries = stub.backend.store.catalog.titles.filter { it.type == "series" && "g-family" in it.genres }.map { it.id }.toSet()
        assertEquals(familySeries, viewModel.state.value.items.map { it.movie.id }.toSet())
        assertTrue(viewModel.state.value.items.all { it.window == "30d" })
        assertEquals(TrendSort.SATISFACTION, viewModel.state.value.filters.sort)
        assertEquals("30d", saved.get<String>("trend.window"))

        // The global mode always sorts by trend.
        viewModel.applyFilters(viewModel.state.value.filters.copy(mode = TrendMode.GLOBAL_FILTER, sort = TrendSort.POPULARITY))
        // POPULARITY was requested, but TREND is what gets stored; the value is read at once,
        // without waiting.
        assertEquals(TrendSort.TREND, viewModel.state.value.filters.sort)
        // A rebuilt view model starts from the saved filters.
        val restored = TrendExplorerViewModel(RemoteTrendAnalyticsRepository(stub.api<PreparedRecommendationApi>()), saved)
        // The genre survives the global-mode change above and is read from the handle when the
        // rebuilt view model is constructed.
        assertEquals("g-family", restored.state.value.filters.genre)
    }
}
