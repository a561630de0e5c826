/*
 * Shows a Material 3 top app bar with the detail title and a back button that calls onBack, but
 * draws nothing when the loaded content's kind is COMPARISON.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.components.CinematicBackButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditorialDetailTopBar(
    state: EditorialLoadState<EditorialContent>,
    onBack: () -> Unit
) {
    // When content is null, the kind reads as null rather than COMPARISON, so the bar is still
    // drawn.
    if (state.content?.kind != "COMPARISON") {
        TopAppBar(title = { EditorialDetailTitle() }, navigationIcon = {
            CinematicBackButton(onBack)
        })
    }
}

@Composable
private fun EditorialDetailTitle() {
    Text("یادداشت تحریریه")
}
