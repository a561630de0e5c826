/*
 * Each test signs in a new user, starts MainActivity and drives its MainViewModel directly instead
 * of through the screen. It then waits on the view model's state for result ids from the stub's
 * catalogue. Saved sliders are also read back through a new SearchStore on the application
 * context.
 */
package com.example.streamingapp.shell

import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.presentation.screens.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Search and the catalogue from MainActivity's MainViewModel, against the stub's catalogue. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SearchJobsTest {
    /**
     * Signs in before the start so the activity opens signed in, then returns the MainViewModel
     * scoped to that activity.
     */
    private fun signedIn(): MainViewModel {
        ShellHarness.signIn(ShellHarness.newUser("Sahar"))
        val activity = ShellHarness.start().get()
        return ViewModelProvider(activity)[MainViewModel::class.java]
    }

    /**
     * Compares ids as a set, so neither result order nor duplicates change the outcome.
     */
    private fun MainViewModel.resultIds() = state.value.searchResults.map { it.id }.toSet()

    @Test
    fun aQueryNarrowsByTypeAndIsRememberedWithTheOpenedTitle() {
        val viewModel = signedIn()
        viewModel.search("Paper")
        // "Paper" matches t-2 and t-12, and the series type leaves only t-12; single() below
        // relies on that one result.
        assertTrue(ShellHarness.waitFor { viewModel.resultIds() == setOf("t-2", "t-12") })
        viewModel.setSearchType("series")
        assertTrue(ShellHarness.waitFor { viewModel.resultIds() == setOf("t-12") })

        // The click records both the query and the opened title, so recent queries hold "Paper"
        // and t-12 heads the recent titles.
        viewModel.recordSearchClick(viewModel.state.value.searchResults.single())
        assertEquals(listOf("Paper"), viewModel.state.value.recentSearchQueries)
        assertEquals("t-12", viewModel.state.value.recentSearchTitles.first().id)
        viewModel.clearSearchHistory()
        // Clearing takes effect at once, so this check needs no wait.
        assertTrue(viewModel.state.value.recentSearchQueries.isEmpty())
    }

    @Test
    fun catalogueFiltersUseTheServersOptionsAndASavedFilterBecomesASlider() {
        val viewModel = signedIn()
        // Waits until the server's filter options have loaded g-history before applying a filter
        // that uses it.
        assertTrue(ShellHarness.waitFor { viewModel.state.value.catalogFilterOptions.genres.any { it.id == "g-history" } })
        viewModel.applyCatalogFilter(CatalogFilter(genreIds = setOf("g-history"), countryIds = setOf("c-ir")))
        assertTrue(ShellHarness.waitFor { viewModel.resultIds() == setOf("t-7") })
        // Opening the category replaces the genre-and-country result t-7 with the category's
        // titles t-6 and t-12.
        viewModel.openCategory("cat-kids")
        assertTrue(ShellHarness.waitFor { viewModel.resultIds() == setOf("t-6", "t-12") })
        viewModel.searchCatalogPeople("Sara")
        assertTrue(ShellHarness.waitFor { viewModel.state.value.catalogFilterOptions.people.any { it.id == "p-1" } })

        // The slider carries the category's two titles and is stored on disk; a new SearchStore
        // reads it back below.
        viewModel.saveCatalogSlider("کودک", CatalogFilter(categoryIds = setOf("cat-kids")))
        assertTrue(ShellHarness.waitFor { viewModel.state.value.savedCatalogSliders.any { it.definition.title == "کودک" && it.movies.size == 2 } })
        assertEquals(listOf("کودک"), SearchStore(RuntimeEnvironment.getApplication()).getSavedFilters().map { it.title })
    }

    @Test
    fun twoSlidersSavedInQuickSuccessionAreBothStored() {
        val viewModel = signedIn()
        assertTrue(ShellHarness.waitFor { viewModel.state.value.catalogFilterOptions.genres.any { it.id == "g-history" } })
        // The two saves run back to back with no wait, and the read that follows must list both in
        // save order, so the second save must not overwrite the first.
        viewModel.saveCatalogSlider("کودک", CatalogFilter(categoryIds = setOf("cat-kids")))
        viewModel.saveCatalogSlider("تاریخی", CatalogFilter(genreIds = setOf("g-history")))
        assertEquals(listOf("کودک", "تاریخی"), SearchStore(RuntimeEnvironment.getApplication()).getSavedFilters().map { it.title })
    }
}
