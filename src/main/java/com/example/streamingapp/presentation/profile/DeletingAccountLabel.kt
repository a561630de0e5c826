/*
 * Row label for the delete-account confirmation button whose text follows the account-deletion
 * progress in the profile UI state.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

internal class DeletingAccountLabel(
    private val state: State<ProfileUiState>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val uiState = state.value
        // Reading state.value here recomposes the label whenever deletingAccount flips, swapping
        // to the in-progress text during deletion.
        val text = if (uiState.deletingAccount) "در حال حذف…" else "بله، حساب حذف شود"
        Text(text = text, color = Color(0xFFFF688A))
    }
}
