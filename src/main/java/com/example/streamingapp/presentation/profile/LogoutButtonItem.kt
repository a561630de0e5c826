/*
 * Lazy-list item that renders a full-width logout text button, which only requests the logout
 * confirmation and does not log out itself.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class LogoutButtonItem(
    private val dialog: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This sets the same "logout" key as the logout tile, so both entry points lead to the
        // same dialog handling.
        TextButton(
            onClick = { dialog.value = "logout" },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("خروج از حساب")
        }
    }
}
