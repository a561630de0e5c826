/*
 * Shows the home UI state's error message in the theme's error color, and shows nothing at all
 * when the error is null.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun State<StreamingUiState>.HomeScreenErrorItem() {
    if (value.error != null) {
        Text(
            text = value.error.orEmpty(),
            color = MaterialTheme.colorScheme.error,
        )
    }
}
