/*
 * The advanced catalogue filter as a dialog: content type, genres (all or any of them), countries
 * and a release-year range, edited on a draft of the given filter and handed back only on apply.
 * Categories, sort and the result count are left to the screens that show them; the search
 * callbacks are kept for callers that look up tags and people.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.CatalogFilterOption
import com.example.streamingapp.domain.model.CatalogFilterOptions
import com.example.streamingapp.domain.model.Category

/**
 * Every edit goes into draft only. The caller's filter changes only when the confirm button passes
 * draft.value to onApply. onDismiss, whether from the cancel button or from outside the dialog,
 * drops the draft's edits.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdvancedCatalogFilterDialog(
    initialFilter: CatalogFilter,
    options: CatalogFilterOptions,
    initialCategories: List<Category>,
    onDismiss: () -> Unit,
    onApply: (CatalogFilter) -> Unit,
    onSearchTags: (String, String) -> Unit,
    onSearchPeople: (String) -> Unit,
    title: String,
    description: String,
    showSortOptions: Boolean,
    showResultCount: Boolean,
) {
    // The remember key is initialFilter, so while the same filter is passed the draft survives
    // recomposition. When the caller passes a different filter, the draft restarts from it and any
    // unapplied edits are lost.
    val draft = remember(initialFilter) { mutableStateOf(initialFilter) }
    // Returns a new set with id flipped in or out. For example, {"a","b"} with "a" gives {"b"},
    // and with "c" gives {"a","b","c"}. A new set is needed so that copy stores a changed value.
    fun toggle(set: Set<String>, id: String) = if (id in set) set - id else set + id

    // Local chip group used for both genres and countries. A chip is selected when its id is in
    // the given set, and a tap passes that id to onToggle.
    @Composable
    fun Options(label: String, items: List<CatalogFilterOption>, selected: Set<String>, onToggle: (String) -> Unit) {
        // An empty option list draws neither the heading nor the chips, so a section with no
        // options leaves no empty title.
        if (items.isEmpty()) return
        Text(label, style = MaterialTheme.typography.titleSmall)
        // FlowRow wraps the chips onto further lines when they overflow the dialog width.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items.forEach { option ->
                FilterChip(selected = option.id in selected, onClick = { onToggle(option.id) }, label = { Text(option.title) })
            }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(
                Modifier.fillMaxWidth().heightIn(max = 480.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(description, style = MaterialTheme.typography.bodySmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The null entry means no content-type restriction. Selection is plain
                    // equality, so one chip is lit for null, "movie" or "series", and none for any
                    // other contentType value.
                    listOf(null to "همه", "movie" to "فیلم", "series" to "سریال").forEach { (type, label) ->
                        FilterChip(
                            selected = draft.value.contentType == type,
                            onClick = { draft.value = draft.value.copy(contentType = type) },
                            label = { Text(label) },
                        )
                    }
                }
                // Each genre tap replaces genreIds with the toggled set through copy, so
                // draft.value gets a new object and the dialog recomposes.
                Options("ژانر", options.genres, draft.value.genreIds) { draft.value = draft.value.copy(genreIds = toggle(draft.value.genreIds, it)) }
                // The all-genres switch appears only when two or more genres are selected.
                // matchAllGenres keeps its value while hidden. For example, going from two genres
                // down to one hides the switch, but the flag stays in the draft and is applied.
                if (draft.value.genreIds.size > 1) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("همهٔ ژانرهای انتخابی", Modifier.fillMaxWidth(0.7f))
                        Switch(checked = draft.value.matchAllGenres, onCheckedChange = { draft.value = draft.value.copy(matchAllGenres = it) })
                    }
                }
                Options("کشور", options.countries, draft.value.countryIds) { draft.value = draft.value.copy(countryIds = toggle(draft.value.countryIds, it)) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Input is reduced to its digits, capped at the first four, then parsed.
                    // "19a85" gives 1985, "202512" gives 2025, and text with no digits gives null
                    // (no lower bound). A value such as "0099" parses to 99, so the field then
                    // shows "99".
                    OutlinedTextField(
                        value = draft.value.yearFrom?.toString().orEmpty(),
                        onValueChange = { text -> draft.value = draft.value.copy(yearFrom = text.filter(Char::isDigit).take(4).toIntOrNull()) },
                        label = { Text("از سال") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                    // Same digit rules as yearFrom; null here means no upper bound.
                    OutlinedTextField(
                        value = draft.value.yearTo?.toString().orEmpty(),
                        onValueChange = { text -> draft.value = draft.value.copy(yearTo = text.filter(Char::isDigit).take(4).toIntOrNull()) },
                        label = { Text("تا سال") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = { onApply(draft.value) }) { Text("اعمال") } },
        dismissButton = {
            Row {
                // Clear resets the draft to CatalogFilter() defaults but neither applies nor
                // closes the dialog. The caller still sees its old filter until the confirm button
                // is pressed.
                TextButton(onClick = { draft.value = CatalogFilter() }) { Text("پاک کردن") }
                TextButton(onClick = onDismiss) { Text("انصراف") }
            }
        },
    )
}
