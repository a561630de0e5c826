/*
 * Shows a movie's comments as a paged, scrollable list, with a box for writing a new comment and a
 * reply box on each comment. CommentsScreen reads MovieDetailsViewModel state and starts the first
 * load. It asks for the next page when the user scrolls near the end, and it passes new comments
 * and replies back to the view model. Each entry is drawn by CommentCard, which keeps its own
 * spoiler, reply-draft and reply-open state for each comment id. CommentCard nests AdminReplyCard
 * and CommentThreadBubble for the admin answer and the message thread. The state's
 * isSubmittingComment flag is shared by the main send button and every reply button, so one
 * pending submission disables them all.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.streamingapp.domain.model.AdminReply
import com.example.streamingapp.domain.model.CommentMessage
import com.example.streamingapp.domain.model.MovieComment
import com.example.streamingapp.presentation.components.BackendAwareAsyncImage
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.toPersianDigits

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentsScreen(
    viewModel: MovieDetailsViewModel,
    movieId: String,
    onBack: () -> Unit,
    onAuthorProfile: (String) -> Unit = {},
    onReviewLikes: (String) -> Unit = {},
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val comments = state.comments
    // When details or the movie are not loaded yet, commenting counts as enabled, so the input bar
    // and reply links show until the movie turns them off.
    val commentsEnabled = state.details?.movie?.commentsEnabled ?: true

    // True once the user has scrolled near the end of the list
    val shouldLoadMore by remember {
        // derivedStateOf recomputes only when the layout info it reads changes, and it signals
        // readers only when the Boolean result flips. Scroll frames therefore do not recompose the
        // screen. Example: with 20 items and the last visible index at 17, 17 >= 20 - 3 gives
        // true. An empty list (total 0) always gives false.
        derivedStateOf {
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && lastVisibleIndex >= total - 3
        }
    }

    LaunchedEffect(movieId) {
        // The full load runs only when no comments exist in state yet. Coming back to a screen
        // whose state already holds comments does not fetch page 1 again.
        if (state.comments == null) viewModel.load(movieId)
    }

    LaunchedEffect(shouldLoadMore) {
        // This effect runs again only when shouldLoadMore changes value, so it asks for at most
        // one page each time the user enters the last three items. It also stops on the last page
        // (currentPage equal to lastPage) and while a page request is still in flight.
        if (shouldLoadMore && comments != null && comments.currentPage < comments.lastPage && !state.isLoadingComments) {
            viewModel.loadComments(movieId, comments.currentPage + 1)
        }
    }

    // Draft text and the spoiler flag live only in this composition. They are cleared right after
    // a send and are not kept in the view model.
    var commentText by remember { mutableStateOf("") }
    var commentSpoiler by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("نظرات و امتیازها") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        },
        bottomBar = {
            if (commentsEnabled) {
                Surface(tonalElevation = 3.dp) {
                    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                        OutlinedTextField(
                            value = commentText,
                            onValueChange = { commentText = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("نظر شما...") },
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = commentSpoiler, onCheckedChange = { commentSpoiler = it })
                            Text("اسپویل دارد")
                            Spacer(Modifier.weight(1f))
                            // The click sends trimmed text and resets the draft at once, without
                            // waiting for the result. Whitespace-only text cannot reach this
                            // point, because the button stays disabled until the text is not
                            // blank.
                            Button(
                                onClick = {
                                    viewModel.submitComment(movieId, commentText.trim(), commentSpoiler)
                                    commentText = ""
                                    commentSpoiler = false
                                },
                                enabled = commentText.isNotBlank() && !state.isSubmittingComment,
                            ) {
                                Text("ارسال")
                            }
                        }
                    }
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = padding,
        ) {
            // The spinner shows only while the first load runs and no comment list exists. If
            // comments are still null and nothing is loading, for example after a failed load, the
            // empty-list message shows instead.
            if (comments == null && state.isLoading) {
                item { CircularProgressIndicator(Modifier.fillMaxWidth().padding(24.dp)) }
            } else if (comments != null && comments.items.isNotEmpty()) {
                // Keying by comment id keeps each card's remembered state (spoiler revealed, reply
                // draft) with its comment when new pages are added or items move.
                items(comments.items, key = { it.id }) { comment ->
                    CommentCard(
                        comment = comment,
                        canReply = commentsEnabled,
                        isSubmitting = state.isSubmittingComment,
                        onReply = ReplyToCommentHandler(viewModel, movieId, comment),
                        onAuthorProfile = onAuthorProfile,
                        onReviewLikes = onReviewLikes,
                    )
                    // The divider sits inside the items block, so a divider follows every comment,
                    // including the last one.
                    HorizontalDivider()
                }
                // The footer spinner for the next page is added after the existing items, so the
                // loaded comments stay visible while more are fetched.
                if (state.isLoadingComments) {
                    item { CircularProgressIndicator(Modifier.fillMaxWidth().padding(16.dp)) }
                }
            } else {
                item { Text("هنوز نظری ثبت نشده است.", modifier = Modifier.padding(24.dp)) }
            }
        }
    }
}

@Composable
internal fun CommentCard(comment: MovieComment) {
    // Draws a comment with replies allowed, no submission running and all callbacks set to do
    // nothing.
    CommentCard(
        comment = comment,
        canReply = true,
        isSubmitting = false,
        onReply = {},
        onAuthorProfile = {},
        onReviewLikes = {},
    )
}

@Composable
private fun CommentCard(
    comment: MovieComment,
    canReply: Boolean,
    isSubmitting: Boolean,
    onReply: (String) -> Unit,
    onAuthorProfile: (String) -> Unit,
    onReviewLikes: (String) -> Unit,
) {
    // All three values are keyed on comment.id. If a different comment reuses this slot, it starts
    // with its spoiler hidden, an empty draft and its reply box closed.
    var spoilerRevealed by remember(comment.id) { mutableStateOf(false) }
    var replyText by remember(comment.id) { mutableStateOf("") }
    var replyOpen by remember(comment.id) { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(
            modifier = Modifier.clickable(enabled = !comment.authorUserUid.isNullOrBlank()) {
                comment.authorUserUid?.let(onAuthorProfile)
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // If the author has no avatar, a fallback placeholder image is built from the comment
            // id, so each comment keeps the same fallback picture.
            BackendAwareAsyncImage(
                comment.authorAvatarUrl ?: "https://picsum.photos/seed/${comment.id}/40/40",
                null,
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
            )
            Spacer(Modifier.width(10.dp))
            Column {
                Text(comment.authorName, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                // A comment that is still pending shows an extra small italic label under the
                // author name.
                if (comment.isPending) {
                    Text(
                        "در انتظار تایید",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontStyle = FontStyle.Italic,
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // A spoiler comment stays covered until the first tap. The tap only sets spoilerRevealed
        // to true, and nothing sets it back, so the comment stays uncovered while this card's
        // state lives.
        if (comment.hasSpoiler && !spoilerRevealed) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { spoilerRevealed = true }
                    .padding(12.dp),
                contentAlignment = Alignment.Center,
            ) {
                val motionPolicy = LocalMotionPolicy.current
                // When the motion policy allows blur, the real text is drawn blurred. Otherwise a
                // fixed placeholder string replaces the text, so the spoiler is never drawn in a
                // readable form.
                if (motionPolicy.blurEnabled) {
                    Text(
                        comment.body,
                        modifier = Modifier.blur(12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    Text(
                        "محتوای اسپویل پنهان شده است",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Icon(Icons.Default.Warning, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                    Text("اسپویل — برای مشاهده لمس کنید", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                }
            }
        } else {
            Text(comment.body, style = MaterialTheme.typography.bodySmall)
        }

        // The likes button shows only when likes is above zero. The count is shown in Persian
        // digits, and the button keeps a 48dp minimum height so it is easy to tap.
        if (comment.likes > 0) {
            TextButton(
                onClick = { onReviewLikes(comment.id) },
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                Text("${comment.likes.toPersianDigits()} پسند")
            }
        }

        // Admin reply
        if (comment.adminReply != null) {
            Spacer(Modifier.height(8.dp))
            // The admin reply is indented by 16dp, the same as the message thread below it, so
            // both read as answers to the comment.
            AdminReplyCard(reply = comment.adminReply!!)
        }

        if (comment.messages.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Messages are drawn in list order inside a plain Column, not a lazy list, so a
                // long thread is fully composed inside this single list item.
                comment.messages.forEach { msg ->
                    CommentThreadBubble(msg)
                }
            }
        }

        if (canReply) {
            Spacer(Modifier.height(8.dp))
            // The same link opens and closes the reply box, and its label changes to match the
            // current state.
            Text(
                if (replyOpen) "بستن پاسخ" else "پاسخ",
                modifier = Modifier.clickable { replyOpen = !replyOpen },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // Visibility needs both replyOpen and canReply. If comments are turned off while a box is
        // open, the box hides, but replyOpen and the draft are kept.
        AnimatedVisibility(visible = replyOpen && canReply) {
            Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                OutlinedTextField(
                    value = replyText,
                    onValueChange = { replyText = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("پاسخ شما...") },
                    maxLines = 3,
                    shape = RoundedCornerShape(12.dp),
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    IconButton(
                        onClick = {
                            val trimmedReply = replyText.trim()
                            if (trimmedReply.isNotEmpty()) {
                                onReply(trimmedReply)
                                replyText = ""
                                replyOpen = false
                            }
                        },
                        enabled = replyText.isNotBlank() && !isSubmitting,
                    ) {
                        if (isSubmitting) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        } else {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "ارسال پاسخ")
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AdminReplyCard(reply: AdminReply) {
    // The admin reply uses secondaryContainer colours, the same as admin messages in the thread,
    // so answers from admins look alike in both places.
    Card(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(
                reply.adminName,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
            )
            Spacer(Modifier.height(4.dp))
            Text(reply.body, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSecondaryContainer)
        }
    }
}

@Composable
private fun CommentThreadBubble(message: CommentMessage) {
    // Only the exact lowercase string "admin" counts as an admin message. Every other author type,
    // including other letter case, gets the user styling.
    val isAdmin = message.authorType == "admin"
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isAdmin) {
                MaterialTheme.colorScheme.secondaryContainer
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            },
        ),
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(
                message.authorName,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = if (isAdmin) {
                    MaterialTheme.colorScheme.onSecondaryContainer
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
            Spacer(Modifier.height(4.dp))
            Text(
                message.body,
                style = MaterialTheme.typography.bodySmall,
                color = if (isAdmin) {
                    MaterialTheme.colorScheme.onSecondaryContainer
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
            )
        }
    }
}
