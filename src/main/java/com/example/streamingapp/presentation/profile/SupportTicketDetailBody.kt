/*
 * Shows the detail view of a support ticket as a content lambda that takes the host's padding.
 * While the ticket is null it shows a centred spinner. Otherwise it shows a scrolling list: the
 * first item is the ticket's initial description and the remaining items are message cards. User
 * and support cards are indented from opposite sides and coloured differently. The caller owns the
 * LazyListState, so it can read or move the scroll position from outside this code.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.streamingapp.R
import com.example.streamingapp.domain.model.MessageAuthor
import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.TicketMessage
import com.example.streamingapp.presentation.theme.toJalali

/**
 * The result is a lambda, not UI. It must be called inside composition with the host's insets,
 * which are added to this list's own spacing.
 */
internal fun SupportTicketDetailBody(
    ticket: SupportTicket?,
    listState: LazyListState,
): @Composable (PaddingValues) -> Unit = { padding ->
    if (ticket == null) {
        // Null means the ticket hasn't been loaded yet, so only the spinner shows and listState
        // isn't attached to any list.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    } else {
        // The host's insets are extended rather than replaced. For example, a 64dp top inset gives
        // 72dp of top padding, and a 48dp bottom inset gives 120dp, leaving 72dp clear below the
        // last message.
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = padding.calculateTopPadding() + 8.dp,
                end = 16.dp,
                bottom = padding.calculateBottomPadding() + 72.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A fixed key keeps the description item's identity stable as messages are added. No
            // message id may equal this string.
            item(
                key = "initial-description",
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        stringResource(R.string.support_initial_description),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        ticket.description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
            // A user message repeating the description is already shown in the item above
            val messages = ticket.messages.filterNot { message ->
                message.author == MessageAuthor.USER &&
                    message.body.trim() == ticket.description.trim()
            }

            // Keys come from message ids, so ids must be unique within the filtered list, or
            // LazyColumn rejects them.
            items(
                items = messages,
                key = { message -> message.id },
            ) { message ->
                val isUserMessage = message.author == MessageAuthor.USER
                // A 56dp gap on the opposite side pushes user cards to the right and support cards
                // to the left.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = if (isUserMessage) 56.dp else 0.dp, end = if (isUserMessage) 0.dp else 56.dp),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (message.author == MessageAuthor.USER) {
                            // User cards get a translucent primary tint. This check is a plain
                            // if/else, so any other author falls through to the surface colour.
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.26f)
                        } else {
                            MaterialTheme.colorScheme.surface
                        },
                    ),
                    border = BorderStroke(
                        width = 1.dp,
                        color = when (message.author) {
                            // This when has no else branch, so it covers exactly USER and SUPPORT.
                            // Adding an author means adding a branch here and in the header below.
                            MessageAuthor.SUPPORT -> MaterialTheme.colorScheme.tertiary.copy(alpha = 0.25f)
                            MessageAuthor.USER -> MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)
                        },
                    ),
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The header joins the author label, a bullet and createdAtLabel in a
                        // fixed order, for example the "you" label followed by " • " and the time
                        // label.
                        Text(
                            when (message.author) {
                                MessageAuthor.USER -> stringResource(R.string.support_author_you)
                                MessageAuthor.SUPPORT -> stringResource(R.string.support_author_support)
                            } + " • " + message.createdAtLabel,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            message.body,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }
        }
    }
}

/** The message's time as a Jalali date, as the ticket bubbles show it. */
internal val TicketMessage.createdAtLabel: String
    get() = toJalali(createdAt).toDisplayString()
