/*
 * Renders a comments panel for the item identified by uid. It has a header, a paged comment list,
 * an optional error line, a reply banner and an input row with an emoji menu and a send button.
 * All mutable values live in remembered MutableState holders. Those holders go to the page-load
 * helper, the list-content builder and sendComment, so each helper reads and writes the same
 * values the UI recomposes from. Loading starts once per uid and repository pair, and sends run in
 * a coroutine scope bound to this composition.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment
import kotlinx.coroutines.launch

/**
 * Dismissal and sign-in are left to the caller through onDismiss and onSignIn. onItemAction is
 * only forwarded to the list content.
 */
@Composable
private fun EditorialCommentsSheet(
    uid: String,
    repository: EditorialRepository,
    onSignIn: () -> Unit,
    onItemAction: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Every holder is keyed on uid and repository. If either changes, the list, cursor, paging
    // flags, draft text, reply target and error all start fresh instead of carrying over from the
    // previous item.
    val comments = remember(uid, repository) { mutableStateOf<List<EditorialSocialComment>>(emptyList()) }
    val nextCursor = remember(uid, repository) { mutableStateOf<String?>(null) }
    val hasMore = remember(uid, repository) { mutableStateOf(true) }
    val loading = remember(uid, repository) { mutableStateOf(false) }
    val sending = remember(uid, repository) { mutableStateOf(false) }
    val failed = remember(uid, repository) { mutableStateOf<Set<String>>(emptySet()) }
    val input = remember(uid, repository) { mutableStateOf("") }
    val emojiMenu = remember(uid, repository) { mutableStateOf(false) }
    val replyTo = remember(uid, repository) { mutableStateOf<EditorialSocialComment?>(null) }
    val sheetError = remember(uid, repository) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Uses the same keys as the state holders, so a key change restarts the load against the newly
    // reset holders. The effect is cancelled if the sheet leaves composition.
    LaunchedEffect(uid, repository) {
        editorialCommentsSheetLoad(
            repository = repository,
            uid = uid,
            loading = loading,
            hasMore = hasMore,
            errorState = sheetError,
            nextCursor = nextCursor,
            comments = comments
        )
    }
    // The sheet grows with its content but is capped at 68 percent of screen height, for example
    // 544dp on an 800dp-tall screen. imePadding keeps the input row above the soft keyboard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 180.dp, max = (LocalConfiguration.current.screenHeightDp * 0.68f).dp)
            .imePadding()
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        EditorialSheetHeader("نظرات", "بستن نظرات", onDismiss)
        // weight with fill = false lets the list shrink to its items when short. When long, it
        // takes only the space left after the header, error, reply banner and input row, so those
        // always stay visible.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            content = editorialCommentsListContent(
                comments,
                onItemAction,
                repository,
                onSignIn,
                failed,
                scope,
                uid,
                sheetError,
                replyTo,
                hasMore,
                loading,
                nextCursor
            )
        )
        // The error line shows only while sheetError is non-null. Any helper that writes it makes
        // it appear here.
        sheetError.value?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
        }
        // Shown only while a reply target is set. The close button clears it, so the next send is
        // no longer tied to that comment.
        replyTo.value?.let {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("پاسخ به ${it.author.displayName}", modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelSmall)
                IconButton(onClick = { replyTo.value = null }) { Icon(Icons.Default.Close, null) }
            }
        }
        // The input row is laid out left-to-right; the typed text itself stays right-aligned.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The input field takes all width left over after the fixed 40dp send button and the
            // 7dp spacing.
            Row(
                modifier = Modifier.padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .border(1.dp, Color(0xFF263347), RoundedCornerShape(22.dp))
                        .background(Color(0xFF101B28), RoundedCornerShape(22.dp)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // An edit that would push the text past 5000 characters is dropped whole, not
                    // truncated. For example, pasting 200 characters into a 4900-character draft
                    // leaves the draft unchanged.
                    BasicTextField(
                        value = input.value,
                        onValueChange = { if (it.length <= 5_000) input.value = it },
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 12.dp, vertical = 12.dp),
                        textStyle = TextStyle(color = Color.White, fontSize = 12.sp, fontFamily = MaterialTheme.typography.bodySmall.fontFamily, textAlign = TextAlign.Right),
                        maxLines = 4,
                        cursorBrush = SolidColor(Color(0xFFBB80FF)),
                        decorationBox = EditorialCommentsSheetBodyDecoration(input)
                    )
                    // The Box gives the DropdownMenu an anchor, so the menu opens at the emoji
                    // button rather than at the edge of the row.
                    Box(contentAlignment = Alignment.TopStart) {
                        IconButton(
                            onClick = { emojiMenu.value = !emojiMenu.value },
                            modifier = Modifier.size(38.dp)
                        ) {
                            Icon(Icons.Default.EmojiEmotions, null, tint = Color.White, modifier = Modifier.size(18.dp))
                        }
                        val emojiMenuExpanded = emojiMenu.value
                        DropdownMenu(
                            expanded = emojiMenuExpanded,
                            onDismissRequest = { emojiMenu.value = false },
                            content = EditorialCommentsSheetEmojiMenu(input, emojiMenu)
                        )
                    }
                }
                // An unauthenticated user is always sent to onSignIn, even with an empty draft.
                // Otherwise a send starts only for non-blank text while no send is in flight. The
                // button is also disabled while sending is true, so a repeated tap cannot launch a
                // second send.
                IconButton(
                    onClick = {
                        if (!repository.authenticated) {
                            onSignIn()
                        } else if (input.value.isNotBlank() && !sending.value) {
                            // Launched in the remembered composition scope, so a send still
                            // running is cancelled if the sheet leaves composition.
                            scope.launch {
                                sendComment(
                                    repository = repository,
                                    uid = uid,
                                    sending = sending,
                                    sheetError = sheetError,
                                    input = input,
                                    replyTo = replyTo,
                                    comments = comments
                                )
                            }
                        }
                    },
                    modifier = Modifier
                        .size(40.dp)
                        .background(Color(0xFF8C2AF5), CircleShape),
                    enabled = !sending.value
                ) { Icon(Icons.Default.Send, null, tint = Color.White, modifier = Modifier.size(17.dp)) }
            }
        }
    }
}
