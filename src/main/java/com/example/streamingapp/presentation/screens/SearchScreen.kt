/*
 * The search tab, built from its item pieces: the search box (SearchFieldItem), the type tabs
 * (AllTypeTab, MoviesTypeTab, SeriesTypeTab), the recent queries (SearchHistoryItem) and titles,
 * the result rows (SearchScreenMovieItem) with "more results" (LoadMoreButton), the catalogue
 * filters (genres, countries, categories and people, applied through
 * MainViewModel.applyCatalogFilter) and the saved filter sliders. A search that finds nothing
 * offers a title request through onSupport.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.CatalogFilterOption
import com.example.streamingapp.domain.model.Category
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.components.CatalogMovieRow
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.CinematicButtonStyle
import com.example.streamingapp.presentation.theme.CinematicPillTab

/** Content types the catalogue opens as editorial pages rather than title details. */
private val editorialResultTypes = setOf("playlist", "comparison", "article", "collection")

/**
 * Reads one state snapshot per recomposition and keeps the query, the chosen type, the filter
 * draft, the picked people, the people search text, the slider name and the panel switch in
 * remembered holders. These survive recompositions but are dropped when the screen leaves
 * composition. The item pieces get uiState and these holders and talk to the view model
 * themselves. onDetails, onOpenResult and onSupport are called only from taps.
 */
@Composable
fun SearchScreen(
    viewModel: MainViewModel,
    onDetails: (String) -> Unit,
    onSupport: () -> Unit,
    onOpenResult: (String, String) -> Unit,
) {
    // collectAsState makes each new state emission recompose the screen. uiState itself goes on to
    // the field, history and load-more pieces, while the rest of the screen reads the value taken
    // here.
    val uiState = viewModel.state.collectAsState()
    val state = uiState.value
    // Seeded once from the stored query. remember has no key, so a later change of
    // state.searchQuery does not overwrite the box, and the box text alone decides the idle and
    // empty branches below.
    val query = remember { mutableStateOf(state.searchQuery) }
    // Maps the stored type string to a tab once: "movie" gives Movies, "series" gives Series, and
    // any other value, such as "episode", falls back to All.
    val selectedType = remember {
        mutableStateOf(
            when (state.searchType) {
                "movie" -> SearchType.Movies
                "series" -> SearchType.Series
                else -> SearchType.All
            },
        )
    }
    // The panel edits this copy, and the view model sees it only when apply or save sends it, so
    // chip taps alone change no results.
    val draft = remember { mutableStateOf(state.catalogFilter) }
    // People of the applied filter start picked, so apply keeps them; a name not at hand shows its id.
    val selectedPeople = remember {
        mutableStateMapOf(*state.catalogFilter.personIds.map { id -> id to (state.catalogFilterOptions.people.firstOrNull { it.id == id }?.title ?: id) }.toTypedArray())
    }
    // Text of the people search box; the panel's LaunchedEffect starts a new people search on each
    // change.
    val peopleQuery = remember { mutableStateOf("") }
    // Name for the next saved slider, emptied after each save.
    val sliderTitle = remember { mutableStateOf("") }
    // Whether the filter panel item is in the list; the pill tab below flips it.
    val showFilters = remember { mutableStateOf(false) }
    // These adapt the String callbacks to the untyped shapes movieClickAction takes. The id and
    // kind are cast back to String, so they must be called with String arguments, as
    // movieClickAction does with movie.id and movie.type.
    val onEditorialResult: (Any?, Any?) -> Any? = { id, kind -> onOpenResult(id as String, kind as String) }
    val onMovieClick: (Any?) -> Any? = { id -> onDetails(id as String) }

    // Items come in this order: the box, the tabs with the filter switch, the open panel, then
    // history, recent titles and saved sliders while idle. After those come the results, the
    // load-more button, the empty notice and the error. Every key is distinct, so the list can
    // keep item state across updates.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // SearchFieldItem yields content that is then called with this item's LazyItemScope.
        item(key = "field") { SearchFieldItem(viewModel, uiState, query)(this) }
        item(key = "types") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Inside Row, this is the RowScope, so the tabs get the enclosing item's scope
                // through this@item.
                AllTypeTab(viewModel, selectedType)(this@item)
                MoviesTypeTab(viewModel, selectedType)(this@item)
                SeriesTypeTab(viewModel, selectedType)(this@item)
                CinematicPillTab(label = "فیلترها", selected = showFilters.value, onClick = { showFilters.value = !showFilters.value })
            }
        }
        // The panel leaves the list when closed, but its draft, picked people and texts live in
        // SearchScreen. Reopening shows them unchanged and runs the people search again for the
        // kept text.
        if (showFilters.value) {
            item(key = "filters") {
                CatalogFilterPanel(viewModel, state, draft, selectedPeople, peopleQuery, sliderTitle)
            }
        }
        val results = state.searchResults
        // The idle block needs a blank box and no held results. A box of only spaces counts as
        // blank and still shows history, while a typed query or leftover results hide it.
        if (query.value.isBlank() && results.isEmpty()) {
            if (state.recentSearchQueries.isNotEmpty()) {
                item(key = "history") { SearchHistoryItem(uiState, viewModel, query)(this) }
            }
            if (state.recentSearchTitles.isNotEmpty()) {
                item(key = "recent-titles-header") { Text("عنوان‌هایی که دیدید", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
                // Keys pair type and id, so a series and a movie sharing one id stay two rows;
                // LazyColumn requires every key in the list to be unique.
                items(state.recentSearchTitles, key = { "recent-${it.type}-${it.id}" }) { recent ->
                    Text(
                        recent.title,
                        modifier = Modifier.fillMaxWidth().clickable(onClick = RecentSearchClickAction(onDetails, recent)).padding(vertical = 8.dp),
                    )
                }
            }
            // Each saved slider becomes one item with a remove button for its definition id and a
            // row of its titles. It disappears only when the new state no longer lists it.
            state.savedCatalogSliders.forEach { slider ->
                item(key = "slider-${slider.definition.id}") {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(slider.definition.title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                            TextButton(onClick = { viewModel.removeCatalogSlider(slider.definition.id) }) { Text("حذف") }
                        }
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // These inner keys need only be unique within this one slider's row.
                            items(slider.movies, key = { "${it.type}:${it.id}" }) { movie ->
                                CinematicPillTab(label = movie.title, selected = false, onClick = { onDetails(movie.id) })
                            }
                        }
                    }
                }
            }
        }
        // Results are drawn by index from the list read above. The index, the result list, both
        // adapters and the query holder are handed to the SearchScreenMovieItem content.
        items(results.size, key = { index -> "result-${results[index].type}-${results[index].id}" }) { index ->
            SearchScreenMovieItem(results, viewModel, onEditorialResult, onMovieClick, query)(this, index)
        }
        // A non-null cursor means another page exists; the button shows whether or not the query
        // is blank.
        if (state.searchNextCursor != null) {
            item(key = "more") { LoadMoreButton(viewModel, uiState) }
        }
        // The notice needs a trimmed query of at least two characters, no results and no catalogue
        // load running. " a " is too short while " ab " qualifies, and the notice stays hidden
        // while a load is still in progress.
        if (query.value.trim().length >= 2 && results.isEmpty() && !state.isCatalogLoading) {
            item(key = "empty") {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    Text("نتیجه‌ای پیدا نشد", style = MaterialTheme.typography.titleMedium)
                    TextButton(onClick = onSupport) { Text("درخواست افزودن این عنوان") }
                }
            }
        }
        // The error text, when set, comes after every other item, results included.
        state.error?.let { message ->
            item(key = "error") { Text(message, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * Genres, countries and categories as chips on a draft filter, a people search whose matches can
 * be picked, then "apply" (MainViewModel.applyCatalogFilter) and "save as slider"
 * (MainViewModel.saveCatalogSlider).
 */
@Composable
private fun CatalogFilterPanel(
    viewModel: MainViewModel,
    state: StreamingUiState,
    draft: MutableState<CatalogFilter>,
    selectedPeople: SnapshotStateMap<String, String>,
    peopleQuery: MutableState<String>,
    sliderTitle: MutableState<String>,
) {
    // Keyed on the people text, so each edit cancels the running search and starts a new one.
    // Opening the panel runs it once for the current text, even an empty one. Matches come back as
    // catalogFilterOptions.people.
    LaunchedEffect(peopleQuery.value) { viewModel.searchCatalogPeople(peopleQuery.value) }
    val options = state.catalogFilterOptions
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("ژانرها", fontWeight = FontWeight.Bold)
        OptionChips(options.genres, draft.value.genreIds) { id ->
            draft.value = draft.value.copy(genreIds = draft.value.genreIds.toggle(id))
        }
        Text("کشورها", fontWeight = FontWeight.Bold)
        OptionChips(options.countries, draft.value.countryIds) { id ->
            draft.value = draft.value.copy(countryIds = draft.value.countryIds.toggle(id))
        }
        // Categories already held in state take precedence. Only when that list is empty are the
        // filter options' categories turned into Category values, and with both empty the section
        // is left out.
        val categories = state.categories.ifEmpty { options.categories.map { Category(it.id, it.title) } }
        if (categories.isNotEmpty()) {
            Text("دسته‌ها", fontWeight = FontWeight.Bold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(categories.size, key = { "category-${categories[it].id}" }) { index ->
                    CategoryItemContent(categories, draft)(this, index)
                }
            }
        }
        Text("عوامل", fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = peopleQuery.value,
            onValueChange = { peopleQuery.value = it },
            label = { Text("نام بازیگر یا کارگردان") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // A list copy of the picked ids, so the row's count, indexes and keys all come from one
        // fixed list while the map may change.
        val picked = selectedPeople.keys.toList()
        if (picked.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(picked.size, key = { "picked-${picked[it]}" }) { index ->
                    PersonItemContent(picked, selectedPeople)(this, index)
                }
            }
        }
        // Matches of the last people search; a tap adds or removes that person in the picked map,
        // with the option title as its shown name.
        val people = options.people
        if (people.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(people.size, key = { "person-${people[it].id}" }) { index ->
                    CatalogOptionItemContent(people, selectedPeople)(this, index)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Apply sends the draft with personIds replaced by the picked map's keys, so the
            // people picked here override any ids the draft held.
            CinematicButton(
                label = "اعمال فیلتر",
                onClick = { viewModel.applyCatalogFilter(draft.value.copy(personIds = selectedPeople.keys.toSet())) },
                modifier = Modifier.weight(1f),
            )
            // Clearing resets only the local draft and picked people. The applied filter stays
            // until apply is pressed, and the people search text is kept.
            CinematicButton(
                label = "پاک کردن",
                onClick = {
                    draft.value = CatalogFilter()
                    selectedPeople.clear()
                },
                modifier = Modifier.weight(1f),
                style = CinematicButtonStyle.Secondary,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = sliderTitle.value,
                onValueChange = { sliderTitle.value = it },
                label = { Text("نام اسلایدر") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Saving sends the title as typed, blank included, with the same people merge as
            // apply. It then empties the title box and leaves the draft and picked people as they
            // are.
            TextButton(
                onClick = {
                    viewModel.saveCatalogSlider(sliderTitle.value, draft.value.copy(personIds = selectedPeople.keys.toSet()))
                    sliderTitle.value = ""
                },
            ) { Text("ذخیره فیلتر") }
        }
    }
}

/**
 * One chip per option, keyed by option id, so ids must be unique, and shown selected when its id
 * is in the given set. A tap only reports the id; the caller works out the new set.
 */
@Composable
private fun OptionChips(options: List<CatalogFilterOption>, selected: Set<String>, onToggle: (String) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(options, key = { it.id }) { option ->
            FilterChip(
                selected = option.id in selected,
                onClick = { onToggle(option.id) },
                label = { Text(option.title) },
            )
        }
    }
}

/**
 * Adds a missing id or removes a present one, returning a new set: {"a","b"}.toggle("a") is {"b"},
 * and {"a","b"}.toggle("c") is {"a","b","c"}.
 */
private fun Set<String>.toggle(id: String): Set<String> = if (id in this) this - id else this + id

/** The clear button of the search history: forgets every recent query and title. */
internal fun textButtonAction(viewModel: MainViewModel): () -> Unit = ClearSearchHistoryAction(viewModel)

/** One recent query as a pill; tapping it puts the text in the box and searches again. */
@Composable
internal fun LazyItemScope.recentSearchQueryItem(recentQuery: String, viewModel: MainViewModel, query: MutableState<String>) {
    // Keyed on the three inputs, so one click object is reused across recompositions and replaced
    // only when an input changes.
    CinematicPillTab(label = recentQuery, selected = false, onClick = remember(recentQuery, viewModel, query) { RecentSearchAction(recentQuery, viewModel, query) })
}

/**
 * A result tap: the click is recorded for the search history, then editorial items open their
 * page and titles open their details.
 */
internal fun movieClickAction(
    movie: Movie,
    viewModel: MainViewModel,
    onEditorialResult: (Any?, Any?) -> Any?,
    onMovieClick: (Any?) -> Any?,
    query: MutableState<String>,
): () -> Unit = {
    viewModel.recordSearchClick(movie)
    if (query.value.isNotBlank()) viewModel.recordSearchQuery(query.value)
    if (movie.type in editorialResultTypes) onEditorialResult(movie.id, movie.type) else onMovieClick(movie.id)
}

/** A search result row. */
@Composable
internal fun MovieRow(movie: Movie, onClick: () -> Unit) = CatalogMovieRow(movie = movie, onClick = onClick)

/** The selected-state helpers of the filter chips. */
internal fun advancedCatalogFilterDialogDraft(draft: MutableState<*>): CatalogFilter = draft.value as CatalogFilter

/**
 * Toggles one category id in the draft. The star-typed state is read through
 * advancedCatalogFilterDialogDraft and written back by an unchecked cast, so draft must hold a
 * CatalogFilter.
 */
internal class CategoryChipToggle(private val category: Category, private val draft: MutableState<*>) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val filter = advancedCatalogFilterDialogDraft(draft)
        (draft as MutableState<CatalogFilter>).value = filter.copy(categoryIds = filter.categoryIds.toggle(category.id))
    }
}

@Composable
internal fun CategoryChipLabel(category: Category) = Text(category.name)

/**
 * Adds or removes one person in the picked map. An absent id is stored with the option title as
 * its name, and a present id is dropped, so tapping option p-1 twice leaves the map as it was.
 */
internal class CatalogOptionChipToggle(
    private val selectedPeople: SnapshotStateMap<String, *>,
    private val option: CatalogFilterOption,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // The map is written through an unchecked cast, so its values must be Strings.
        val people = selectedPeople as SnapshotStateMap<String, String>
        if (people.containsKey(option.id)) people.remove(option.id) else people[option.id] = option.title
    }
}

@Composable
internal fun CatalogOptionChipLabel(option: CatalogFilterOption) = Text(option.title)

/**
 * Unpicks one person; an id that is not in the map leaves it unchanged.
 */
internal class PersonChipToggle(private val selectedPeople: SnapshotStateMap<String, *>, private val id: String) : () -> Unit {
    override fun invoke() {
        selectedPeople.remove(id)
    }
}

/**
 * Shows the stored name, or the id itself when the map has no value for it.
 */
@Composable
internal fun PersonChipLabel(selectedPeople: SnapshotStateMap<String, *>, id: String) = Text(selectedPeople[id]?.toString() ?: id)

/** The label of the search box. */
internal object ComposableSingletonsScreens {
    // A single lambda instance held in an object, so every use passes the same label content.
    val searchFieldLabel: @Composable () -> Unit = { Text("جستجوی فیلم، سریال یا بازیگر") }
}
