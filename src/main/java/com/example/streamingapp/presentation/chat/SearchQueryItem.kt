/*
 * Shows a full-width, single-line search field and sends every edit to onQuery. The field displays
 * only state.movieQuery, so typed text appears only after the caller puts it back into the state.
 * While state.movieSearchLoading is true, a progress bar sits under the field.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SearchQueryItem(
    private val state: ChatConversationUiState,
    private val onQuery: (String) -> Unit,
) {
    val content: @Composable LazyItemScope.() -> Unit = {
        val value = state.movieQuery
        val modifier = Modifier.fillMaxWidth()
        val shape = RoundedCornerShape(18.dp)
        OutlinedTextField(
            value = value,
            onValueChange = onQuery,
            modifier = modifier,
            placeholder = { Text("جستجو…") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            shape = shape,
        )
        if (state.movieSearchLoading) {
            // No progress value is given, so the bar runs as an indeterminate animation. It leaves
            // the composition as soon as movieSearchLoading turns false.
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}
