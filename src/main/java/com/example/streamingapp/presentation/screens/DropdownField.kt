/*
 * The exposed-dropdown pick-list AdvancedSearchFilters and the profile editor share (moved from
 * AdvancedSearchFilters.kt so that it builds on its own).
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A pick-list on an exposed dropdown. When searchable, the text field becomes a filter box while
 * the menu is open. Otherwise the field is read-only and shows value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DropdownField(
  label: String,
  value: String,
  options: List<String>,
  onSelect: (String) -> Unit,
  modifier: Modifier = Modifier,
  searchable: Boolean = false
) {
  // Menu visibility and filter text are local, so each field opens and filters on its own.
  var expanded by remember { mutableStateOf(false) }
  var filter by remember { mutableStateOf("") }

  // Recomputed only when the options, the filter or the searchable flag change. Matching is
  // case-insensitive on the trimmed filter, so typing "uni" keeps "United Kingdom". A blank filter
  // keeps the full list.
  val shownOptions = remember(options, filter, searchable) {
    if (!searchable || filter.isBlank()) options
    else options.filter { it.contains(filter.trim(), ignoreCase = true) }
  }

  ExposedDropdownMenuBox(
    expanded = expanded,
    onExpandedChange = { expanded = !expanded },
    modifier = modifier
  ) {
    // While a searchable menu is open, the field shows the typed filter instead of the current
    // value. Edits are ignored when not searchable.
    OutlinedTextField(
      value = if (searchable && expanded) filter else value,
      onValueChange = { if (searchable) filter = it },
      modifier = Modifier
        .fillMaxWidth()
        .menuAnchor(),
      readOnly = !searchable,
      label = { Text(label) },
      trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
      singleLine = true,
      shape = RoundedCornerShape(14.dp)
    )

    // Dismissing clears the filter so the next opening starts from the full list.
    DropdownMenu(
      expanded = expanded,
      onDismissRequest = {
        expanded = false
        filter = ""
      }
    ) {
      // Closing and clearing happen before onSelect, so the field leaves filter mode and shows the
      // new value on the next composition.
      shownOptions.forEach { opt ->
        DropdownMenuItem(
          text = { Text(opt) },
          onClick = {
            expanded = false
            filter = ""
            onSelect(opt)
          }
        )
      }
    }
  }
}
