/*
 * Renders the comment composer: a spoiler checkbox, a text field with a send button, and a notice
 * when commenting is closed. The input text and spoiler flag live in MutableState holders supplied
 * by the caller, so this class reads and writes them directly and the caller keeps them across
 * recompositions. A submission goes to viewModel.submitComment. While uiState reports
 * isSubmittingComment, repeat sends are blocked and the send icon becomes a spinner.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CommentsColumnContent(
    private val commentsEnabled: Boolean,
    private val hasSpoilerState: MutableState<Boolean>,
    private val uiState: State<MovieDetailsUiState>,
    private val viewModel: MovieDetailsViewModel,
    private val movieId: String,
    private val commentTextState: MutableState<String>
) {
  @Composable
  operator fun invoke() {
    val commentsEnabled = commentsEnabled
    val hasSpoilerState = hasSpoilerState
    val uiState = uiState
    val viewModel = viewModel
    val movieId = movieId
    val commentTextState = commentTextState
    // The background comes before the inset padding, so the surface colour also fills the area
    // behind the navigation bar and keyboard insets that keep the composer above them.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 16.dp, vertical = 8.dp)) {
      Row(
          verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = hasSpoilerState.value,
            onCheckedChange = { hasSpoilerState.value = it })
        Text(text = "اسپویل دارد", style = MaterialTheme.typography.bodySmall)
      }

      Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Sends the trimmed comment once, then clears the input and the spoiler flag.
        val submitIfValid = {
          val text = commentTextState.value.trim()
          if (text.isNotEmpty() && !uiState.value.isSubmittingComment) {
            // The spoiler flag is read here, before it is reset two lines below. Swapping these
            // steps would always send false.
            viewModel.submitComment(movieId, text, hasSpoilerState.value)
            // The input is cleared as soon as the request is handed to the view model, without
            // waiting for its result.
            commentTextState.value = ""
            hasSpoilerState.value = false
          }
        }
        OutlinedTextField(
            value = commentTextState.value,
            onValueChange = { commentTextState.value = it },
            modifier = Modifier.weight(1f),
            enabled = commentsEnabled,
            placeholder = { Text(text = "کامنت خود را بنویسید...") },
            maxLines = 4,
            shape = RoundedCornerShape(12.dp))
        // isNotBlank matches the lambda's trim-then-isNotEmpty test, so input such as three spaces
        // disables the button. The lambda repeats every condition except commentsEnabled, which
        // only this flag enforces.
        IconButton(onClick = submitIfValid, enabled = commentsEnabled &&
            commentTextState.value.isNotBlank() &&
            !uiState.value.isSubmittingComment) {
          // The button is disabled by the same flag, so the spinner never accepts a click.
          if (uiState.value.isSubmittingComment) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
          } else {
            Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = null)
          }
        }
      }

      // The text field and button are already disabled in this case. The message explains why.
      if (!commentsEnabled) {
        Text(text = "کامنت برای این فیلم یا سریال بسته شده است.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall)
      }
    }
  }
}
