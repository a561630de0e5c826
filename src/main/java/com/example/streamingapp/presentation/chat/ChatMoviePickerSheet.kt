/*
 * The sheet that sends a title to one of the user's chats (moved here from ChatScreens.kt, whose
 * other parts do not compile yet, so that the title pages that open it build).
 */
package com.example.streamingapp.presentation.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.VolumeOff
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.model.chat.ChatType
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.profile.NeonDiscoveryPreferences
import com.example.streamingapp.presentation.profile.NeonPanel
import com.example.streamingapp.presentation.profile.profileInk
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Bottom sheet that loads the user's chats itself, filters them by a search query, lets the user
 * pick one, and then asks the view model to open or create that conversation for the given movieId
 * and contentType, reporting the chat's publicUid through onAdded.
 */
@Composable
fun ChatMoviePickerSheet(
    viewModel: ChatMoviePickerViewModel,
    movieId: String,
    onDismiss: () -> Unit,
    onAdded: (String) -> Unit,
    contentType: String = "movie"
) {
    // Null means the load has not finished, which is kept apart from an empty list so the progress
    // bar and the no-chats message never show at the same time.
    var chats by remember { mutableStateOf<List<ChatSummary>?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    // Used as a key of the LaunchedEffect below; the retry button increments it, which cancels any
    // running load and starts a new one.
    var loadAttempt by remember { mutableStateOf(0) }
    // Query and selection are keyed on movieId and contentType, so reusing the sheet for other
    // content clears them; error and isAdding carry no keys and are kept.
    var query by remember(movieId, contentType) { mutableStateOf("") }
    var selected by remember(movieId, contentType) { mutableStateOf<ChatSummary?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var isAdding by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The effect restarts whenever the view model or loadAttempt changes, and the previous
    // coroutine is cancelled first.
    LaunchedEffect(viewModel, loadAttempt) {
        // Only the error is cleared before retrying; chats from an earlier successful load stay in
        // place until the new result arrives.
        loadError = null
        try {
            chats = viewModel.loadChats()
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so that a restarted or departed effect isn't shown to the
            // user as a failed load.
            throw cancellation
        } catch (throwable: Exception) {
            loadError = persianUserError(throwable, "دریافت گفتگوها ناموفق بود.")
        }
    }
    val purple = Color(0xFFA243FF)
    val muted = Color(0xFFACAAC4)
    // The query is trimmed and one leading @ is removed before matching, so " @movies " matches
    // any chat whose title, subtitle or public identifier contains "movies", ignoring case.
    val visibleChats = chats.orEmpty().filter {
        listOf(it.title, it.subtitle, it.publicIdentifier).any {
            value -> value.contains(query.trim().removePrefix("@"), ignoreCase = true)
        }
    }

    // Skipping the partially expanded state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Dismiss requests are ignored while a send is running, so the sheet can't close before the
    // result is known.
    ModalBottomSheet(
        onDismissRequest = { if (!isAdding) onDismiss() },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
        containerColor = Color(0xFF0C101A),
        contentColor = Color.White,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The 600 dp height cap bounds the sheet; inside it the list below uses weight without
        // fill, so it shrinks to its content but yields space to the send button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 600.dp)
                .navigationBarsPadding()
                .padding(horizontal = 17.dp)
        ) {
            Text(
                text = "ارسال به",
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 15.dp)
            )
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                placeholder = { Text("جست‌وجوی گفتگو") },
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                enabled = !isAdding,
                singleLine = true,
                shape = RoundedCornerShape(22.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = Color(0xFF1A1B2B),
                    unfocusedContainerColor = Color(0xFF1A1B2B),
                    focusedBorderColor = purple,
                    unfocusedBorderColor = Color(0xFF303047)
                )
            )
            // The branches are checked in order: an error wins over loading, and the list shows
            // only once chats is non-null.
            when {
                loadError != null -> { Text(loadError.orEmpty(), color = MaterialTheme.colorScheme.error); TextButton(onClick = { loadAttempt += 1 }) { Text("تلاش دوباره") } }
                chats == null -> LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = purple
                )
                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f, fill = false),
                        contentPadding = PaddingValues(bottom = 16.dp)
                    ) {
                        // The empty message tells apart having no chats at all from having chats
                        // that don't match the query.
                        if (visibleChats.isEmpty()) item {
                            Text(
                                text = if (chats.isNullOrEmpty()) "گفتگویی وجود ندارد." else "گفتگویی پیدا نشد.",
                                color = muted
                            )
                        }
                        // Keying by publicUid keeps each row's identity stable while the filter
                        // adds and removes rows.
                        items(visibleChats, key = { it.publicUid }) { chat ->
                            Surface(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 5.dp)
                                    .clickable(enabled = !isAdding) {
                                        // Picking a chat also clears the last send error, so a
                                        // stale failure doesn't show beside the new choice.
                                        selected = chat
                                        error = null
                                    },
                                shape = RoundedCornerShape(17.dp),
                                color = if (selected == chat) Color.White.copy(alpha = 0.12f) else Color.White.copy(alpha = 0.05f),
                                contentColor = Color.White
                            ) {
                                Text(chat.title, modifier = Modifier.padding(12.dp))
                            }
                        }
                    }
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The send button appears only once a chat is selected.
                    selected?.let { chat ->
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 10.dp),
                            shape = RoundedCornerShape(22.dp),
                            color = Color(0xFF171323),
                            shadowElevation = 12.dp
                        ) {
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        isAdding = true
                                        error = null
                                        // runCatching turns any thrown failure into a fixed error
                                        // message, and success reports the chosen chat's publicUid
                                        // to onAdded.
                                        runCatching {
                                            viewModel.addTitle(
                                                chatUid = chat.publicUid,
                                                titleUid = movieId,
                                                contentType = contentType
                                            )
                                        }.onSuccess {
                                            onAdded(chat.publicUid)
                                        }.onFailure { error = "ارسال پیام ناموفق بود." }
                                        // isAdding is reset after either outcome, which re-enables
                                        // the search field, the rows, the button and dismissal.
                                        isAdding = false
                                    }
                                },
                                enabled = !isAdding,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text(
                                    text = if (isAdding) "در حال ارسال…" else "ارسال",
                                    color = purple,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
