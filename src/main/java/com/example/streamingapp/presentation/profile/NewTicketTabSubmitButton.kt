/*
 * Draws the full-width submit button for the new-ticket tab and enables it only when the shared
 * form states are filled and the view model is not submitting. On a click, a movie request sends
 * just the description, while a normal ticket sends subject, category, description and priority.
 * While a submission runs, a spinner replaces the label.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.TicketPriority

internal class NewTicketTabSubmitButton(
    private val isMovieRequest: Boolean,
    private val viewModel: SupportViewModel,
    private val selectedCategoryId: State<String>,
    private val description: State<String>,
    private val subject: State<String>,
    private val state: State<SupportUiState>,
    private val priority: State<TicketPriority>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A movie request needs no subject
        val canSubmit = !selectedCategoryId.value.isBlank() &&
            !description.value.isBlank() &&
            (isMovieRequest || !subject.value.isBlank()) &&
            !state.value.isSubmitting
        // For example, an empty category blocks submission even when subject and description are
        // filled, and whitespace-only text counts as blank. Disabling the button while
        // isSubmitting is true stops a second tap from sending a duplicate request.
        Button(
            onClick = {
            if (isMovieRequest) {
                // Category, subject and priority are dropped on this path, even though canSubmit
                // still required a category.
                viewModel.createMovieRequest(description.value)
            } else {
                // Arguments are positional (subject, category id, description, priority), followed
                // by null for the final parameter.
                viewModel.createTicket(
                    subject.value,
                    selectedCategoryId.value,
                    description.value,
                    priority.value,
                    null,
                )
            }
        },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = canSubmit,
            shape = RoundedCornerShape(18.dp),
        ) {
            // This reads the same flag that canSubmit checks, so the button is always disabled
            // while the spinner shows.
            if (state.value.isSubmitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    if (isMovieRequest) "ثبت درخواست فیلم" else "ارسال تیکت",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
