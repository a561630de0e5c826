/*
 * Shows an error message in the theme's error colour, followed by a text button. Pressing the
 * button passes the picker's uid to onSelect.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PickerErrorItem(
    private val error: String,
    private val picker: ChatTitlePickerState,
    private val onSelect: (String) -> Unit,
) {
    val content: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = error,
            color = MaterialTheme.colorScheme.error,
        )
        // Only selects when the picker has a uid
        val onSelectUid: () -> Unit = remember(picker, onSelect) {
            {
                // uid is read when the button is pressed, not during composition. The value used
                // is the picker's uid at click time. remember rebuilds the lambda only when the
                // picker or onSelect instance changes.
                val uid = picker.uid
                if (uid != null) {
                    onSelect(uid)
                }
            }
        }
        TextButton(onSelectUid) {
            Text("انتخاب قسمت بدون فصل")
        }
    }
}
