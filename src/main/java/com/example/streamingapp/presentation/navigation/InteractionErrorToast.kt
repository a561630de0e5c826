/*
 * Shows a title interaction error as a short toast and then clears it on the view model.
 */
package com.example.streamingapp.presentation.navigation

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import com.example.streamingapp.presentation.details.TitleInteractionUiState
import com.example.streamingapp.presentation.details.TitleInteractionViewModel

@Composable
internal fun ShowInteractionError(
    interaction: State<TitleInteractionUiState>,
    model: TitleInteractionViewModel
) {
    val context = LocalContext.current
    // Keyed on the error value, so the effect reruns whenever it changes, and a null error shows
    // nothing.
    LaunchedEffect(interaction.value.error) {
        interaction.value.error?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            model.clearError()
        }
    }
}
