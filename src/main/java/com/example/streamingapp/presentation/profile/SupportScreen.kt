/*
 * Compose UI for user support: a tabbed screen that either lists the user's tickets or shows a
 * form for a new one, and a detail screen that shows one ticket's message thread with a reply bar.
 * Both screens collect the same SupportViewModel state flow and redraw whenever it emits. The list
 * screen reacts to the submitSuccess and error fields through one-shot effects. The form keeps its
 * inputs in local remembered state and passes them with the view model to NewTicketSubmitSection.
 * The detail screen calls openTicket for its id and then draws whatever state.selectedTicket
 * holds, so it stays nearly empty until that field is filled.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.TicketPriority
import com.example.streamingapp.domain.model.TicketStatus
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toJalali

/**
 * Category id that always switches the form into the movie-request layout, even when the loaded
 * category list doesn't mark that category with isMovieRequest.
 */
private const val MOVIE_REQUEST_CATEGORY = "movie_request"

/**
 * Shows a hero card, a segmented tab switch and one tab body below them. Tab 0 is the ticket list
 * and any other value is the new-ticket form. When initialCategoryId is given, the screen opens on
 * the form and passes the id down as the preselected category.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportScreen(
    viewModel: SupportViewModel,
    onBack: () -> Unit,
    onTicketOpen: (String) -> Unit,
    initialCategoryId: String? = null,
) {
    val state by viewModel.state.collectAsState()
    // Keyed on initialCategoryId, so a new id resets the tab. Null gives 0 (list); any id, such as
    // "movie_request", gives 1 (form).
    var selectedTab by remember(initialCategoryId) { mutableIntStateOf(if (initialCategoryId == null) 0 else 1) }
    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed or times out, so the switch back to
    // the list and the flag reset happen only after that. Resetting the flag stops the effect from
    // showing the message again for the same submission.
    LaunchedEffect(state.submitSuccess) {
        if (state.submitSuccess) {
            snackbarHostState.showSnackbar("تیکت با موفقیت ارسال شد")
            selectedTab = 0
            viewModel.resetSubmitSuccess()
        }
    }
    // Keyed on the error value itself, so the same message arriving twice in a row is not shown
    // again because the key is unchanged. A null error shows nothing, and nothing here clears the
    // error.
    LaunchedEffect(state.error) {
        state.error?.let { snackbarHostState.showSnackbar(it) }
    }

    CinematicBackground {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("پشتیبانی", fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Outlined.ChevronLeft, contentDescription = "بازگشت")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            containerColor = Color.Transparent,
        ) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Counts state.tickets as currently held, so it reads 0 whenever that list is
                // empty, including while loading.
                SupportHero(ticketCount = state.tickets.size)
                // The selection writes straight into selectedTab. The when below maps 0 to the
                // list and everything else to the form.
                SegmentedPanel(selectedTab = selectedTab, onSelected = { selectedTab = it }, modifier = Modifier.padding(horizontal = 16.dp))
                when (selectedTab) {
                    0 -> TicketListTab(state = state, onTicketOpen = onTicketOpen)
                    else -> NewTicketTab(
                        model = viewModel,
                        initialCategoryId = initialCategoryId,
                    )
                }
            }
        }
    }
}

/**
 * Gradient banner with an icon, two lines of text and the ticket count at the trailing end. The
 * border is added after the background on the Row, with the same 24dp corners as the card, so it
 * is drawn over the gradient edge.
 */
@Composable
private fun SupportHero(ticketCount: Int) {
    val primary = MaterialTheme.colorScheme.primary
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    ) {
        Row(
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(
                        listOf(primary.copy(alpha = 0.28f), Color(0xFF111B35)),
                    ),
                )
                .border(1.dp, primary.copy(alpha = 0.35f), RoundedCornerShape(24.dp))
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // RoundedCornerShape(50) means 50 percent corners, which turns the 50dp box into a
            // circle behind the icon.
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(50))
                    .background(primary.copy(alpha = 0.22f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.SupportAgent, contentDescription = null, modifier = Modifier.size(28.dp), tint = primary)
            }
            // weight(1f) gives the text all the width that is left, which pushes the count to the
            // far end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("همراه شما هستیم", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("پیام خود را بفرستید و پاسخ پشتیبانی را همین\u200cجا دریافت کنید.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(ticketCount.toString(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, color = primary)
        }
    }
}

/**
 * The branches are checked in order. Loading wins even when tickets are already present, so a
 * reload hides the current list behind the spinner. An empty list shows the placeholder. Otherwise
 * the tickets are shown followed by a footer.
 */
@Composable
private fun TicketListTab(
    state: SupportUiState,
    onTicketOpen: (String) -> Unit,
) {
    when {
        state.isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        state.tickets.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(Icons.Outlined.ConfirmationNumber, contentDescription = null, modifier = Modifier.size(44.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("هنوز تیکتی ندارید", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        else -> LazyColumn(
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Items are keyed by id so Compose can keep each item's state when the list changes.
            // LazyColumn throws on duplicate keys, so ticket ids must be unique within the list.
            items(state.tickets, key = { it.id }) { ticket ->
                TicketCard(ticket = ticket, onClick = { onTicketOpen(ticket.id) })
            }
            // The footer is the last item. It only appears when there is at least one ticket,
            // because the empty and loading branches never reach here.
            item {
                SupportScreenTicketsFooter()
            }
        }
    }
}

/**
 * The when is used as an expression, so it must cover every TicketStatus and gives each one a
 * label and an accent colour. That colour tints the icon badge, its background and the status
 * text.
 */
@Composable
internal fun TicketCard(
    ticket: SupportTicket,
    onClick: () -> Unit,
) {
    val colors = LocalMovieBoxColors.current
    val (statusLabel, statusColor) = when (ticket.status) {
        TicketStatus.OPEN -> "باز" to colors.warning
        TicketStatus.IN_PROGRESS -> "در حال بررسی" to MaterialTheme.colorScheme.primary
        TicketStatus.ANSWERED -> "پاسخ داده شد" to colors.success
        TicketStatus.CLOSED -> "بسته" to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .border(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
                RoundedCornerShape(20.dp),
            ),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.88f)),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The badge background is the status colour at 13 percent alpha, behind an icon tinted
            // with the full status colour.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(statusColor.copy(alpha = 0.13f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (ticket.category == "درخواست فیلم") Icons.Outlined.Movie else Icons.Outlined.ConfirmationNumber,
                    contentDescription = null,
                    tint = statusColor,
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(ticket.subject, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // updatedAt goes through toJalali and is shown after the category as the time of
                // the last update.
                Text(
                    "${ticket.category}  ·  ${toJalali(ticket.updatedAt).toDisplayString()}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(statusLabel, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = statusColor)
            }
            Icon(Icons.Outlined.ChevronLeft, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * All form inputs live in remember state inside this composable. The parent's when removes this
 * tab from composition when the user switches to the list, so switching tabs, including the
 * automatic switch after a successful submit, clears the form.
 */
@Composable
private fun NewTicketTab(
    model: SupportViewModel,
    initialCategoryId: String?,
) {
    val state by model.state.collectAsState()
    // Keyed on initialCategoryId. An empty string means nothing is selected yet; the effect below
    // fills it in.
    var selectedCategoryId by remember(initialCategoryId) { mutableStateOf(initialCategoryId ?: "") }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var priority by remember { mutableStateOf(TicketPriority.MEDIUM) }
    // payment_issue is not offered as a selectable category here
    val categories = state.categories.filter { it.id != "payment_issue" }

    // Runs when the filtered list or the initial id changes, and fills in a selection only if none
    // exists, so a user's choice is never overwritten. For example, with a null initial id and
    // categories [a, b] arriving, it selects a. With no categories the id stays empty.
    // LaunchedEffect compares its keys with equals, so a freshly filtered list with the same
    // contents does not restart it.
    LaunchedEffect(categories, initialCategoryId) {
        if (selectedCategoryId.isBlank()) {
            selectedCategoryId = categories.firstOrNull()?.id.orEmpty()
        }
    }

    // Null when the selected id is not in the filtered list. That happens before categories load,
    // or when initialCategoryId is "payment_issue", which is filtered out but stays selected.
    val category = categories.firstOrNull { it.id == selectedCategoryId }
    // For example, "movie_request" gives true before any categories load. Any other id gives true
    // only if its category exists and has isMovieRequest set.
    val isMovieRequest = selectedCategoryId == MOVIE_REQUEST_CATEGORY || category?.isMovieRequest == true
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            NewTicketCategoryPicker(
                categories = categories,
                selectedCategoryId = selectedCategoryId,
                onSelect = { selectedCategoryId = it },
            )
        }

        // The movie layout shows a hint and a description-only field. The other layout asks for
        // title, description and priority. description is shared by both layouts, so typed text
        // survives a category change. title and priority are only hidden, not cleared.
        if (isMovieRequest) {
            item {
                SupportScreenMovieHint()
            }
            item {
                NewTicketMovieFields(
                    description = description,
                    onDescriptionChange = { description = it },
                )
            }
        } else {
            item {
                NewTicketTitleField(
                    title = title,
                    onChange = { title = it },
                )
            }
            item {
                NewTicketDescriptionField(
                    description = description,
                    onChange = { description = it },
                )
            }
            item {
                NewTicketPriorityPicker(
                    priority = priority,
                    onPriorityChange = { priority = it },
                )
            }
        }

        // Receives the view model and every input, including title and priority even in movie
        // mode, so the choice of which inputs to submit is made inside that section.
        item {
            NewTicketSubmitSection(
                model = model,
                isMovieRequest = isMovieRequest,
                selectedCategoryId = selectedCategoryId,
                title = title,
                description = description,
                priority = priority,
                state = state,
            )
        }

        // The footer is added after the submit section in both layouts.
        item {
            SupportScreenNewTicketFooter()
        }
    }
}

/**
 * Calls openTicket when it first enters composition and again whenever ticketId changes, then
 * shows the thread from state.selectedTicket with a reply bar fixed at the bottom.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportTicketDetailScreen(
    viewModel: SupportViewModel,
    ticketId: String,
    onBack: () -> Unit,
) {
    LaunchedEffect(ticketId) { viewModel.openTicket(ticketId) }
    val state by viewModel.state.collectAsState()
    val ticket = state.selectedTicket
    // Local draft of the reply. It is not part of the view model state and resets when this screen
    // leaves composition.
    var reply by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Keyed on the message count, so it runs when the thread first appears (the key changes from
    // null) and whenever a message is added. It scrolls toward the end by targeting index
    // messages.size, for example index 3 for three messages.
    LaunchedEffect(ticket?.messages?.size) {
        ticket?.let { listState.animateScrollToItem(it.messages.size) }
    }

    CinematicBackground {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            // Shows a generic title until a ticket is available. The category line
                            // is added only when the ticket has one.
                            Text(ticket?.subject ?: "تیکت", fontWeight = FontWeight.Bold, maxLines = 1)
                            ticket?.category?.let {
                                Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    },
                    navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Outlined.ChevronLeft, contentDescription = "بازگشت") } },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            bottomBar = {
                Surface(color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f), shadowElevation = 10.dp) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding()
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Grows up to four lines, after which the text scrolls inside the field.
                        OutlinedTextField(
                            value = reply,
                            onValueChange = { reply = it },
                            modifier = Modifier.weight(1f),
                            label = { Text("پاسخ") },
                            shape = RoundedCornerShape(18.dp),
                            singleLine = false,
                            minLines = 1,
                            maxLines = 4,
                        )
                        // Enabled only when the reply has non-whitespace text. The text is passed
                        // to sendReply as typed and the field is cleared right away, without
                        // waiting for any result.
                        Button(
                            enabled = reply.isNotBlank(),
                            onClick = {
                                viewModel.reply(ticketId, reply)
                                reply = ""
                            },
                            shape = RoundedCornerShape(18.dp),
                        ) { Icon(Icons.AutoMirrored.Outlined.Send, contentDescription = "ارسال پاسخ") }
                    }
                }
            },
            containerColor = Color.Transparent,
        ) { padding ->
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // With no ticket the list is empty. Items are built by index into one captured
                // messages list and keyed by message id, so message ids must be unique.
                ticket?.let { current ->
                    items(current.messages.size, key = { current.messages[it].id }) { index ->
                        TicketMessageItemContent(current.messages)(this, index)
                    }
                }
            }
        }
    }
}

/**
 * User messages sit at the End side and all others at the Start side. Arrangement.End and Start
 * follow layout direction, so they swap physical sides under right-to-left text.
 */
@Composable
internal fun TicketBubble(
    body: String,
    isFromUser: Boolean,
    sender: String,
    timestampMillis: Long,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isFromUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // At 84 percent width, the empty space on the other side makes the alignment visible. clip
        // comes before background so the colour follows the rounded shape, and padding comes last
        // so it sits inside the coloured area. User bubbles have a sharper 5dp bottom-start corner
        // and other bubbles a sharper bottom-end corner.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.84f)
                .clip(
                    RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 20.dp,
                        bottomEnd = if (isFromUser) 20.dp else 5.dp,
                        bottomStart = if (isFromUser) 5.dp else 20.dp,
                    ),
                )
                .background(
                    if (isFromUser) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.9f)
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.92f)
                    },
                )
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            // The sender line is dimmed onPrimary on user bubbles and primary on others, so it
            // stands out against each bubble's background.
            Text(
                sender,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = if (isFromUser) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.75f) else MaterialTheme.colorScheme.primary,
            )
            Text(
                body,
                color = if (isFromUser) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            )
            // The timestamp goes through toJalali the same way the ticket card formats updatedAt.
            Text(
                toJalali(timestampMillis).toDisplayString(),
                style = MaterialTheme.typography.labelSmall,
                color = if (isFromUser) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.65f) else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
