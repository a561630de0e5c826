/*
 * Shows three modal bottom sheets for a playlist: an editor that builds a UserPlaylistDraft, a
 * sheet for publishing a text post that can be tied to one title, and a menu that forwards edit,
 * write and delete taps. The editor and writing sheets work the same way. Tapping the button sets
 * a local saving flag, which disables the inputs and ignores dismiss requests. The caller's
 * callback must invoke the Boolean continuation it receives to clear that flag, and passing true
 * also closes the sheet. Field values live in rememberSaveable so they survive recreation, while
 * saving uses remember and starts false again.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.PlaylistAdd
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Public
import androidx.compose.ui.draw.clip
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.PlaylistDraftItem
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.domain.model.social.SocialTitleInteraction

/**
 * Every field is seeded from draft and selected only on first composition, because the remembered
 * state has no keys, so later changes to these parameters do not reset what the user typed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PlaylistEditorSheet(
    draft: UserPlaylistDraft = UserPlaylistDraft(""),
    editing: Boolean = false,
    error: String? = null,
    selected: List<PlaylistDraftItem> = draft.items,
    onSearch: suspend (String) -> List<Movie> = { emptyList() },
    onDismiss: () -> Unit,
    onSave: (UserPlaylistDraft, (Boolean) -> Unit) -> Unit,
) {
    var name by rememberSaveable { mutableStateOf(draft.name) }
    var description by rememberSaveable { mutableStateOf(draft.description) }
    var visibility by rememberSaveable { mutableStateOf(draft.visibility) }
    var commentsEnabled by rememberSaveable { mutableStateOf(draft.commentsEnabled) }
    // Each item is saved as four strings: uid, note, title, poster.
    var selectedItems by rememberSaveable(stateSaver = listSaver(save = { rows -> rows.flatMap { listOf(it.titleUid, it.note.orEmpty(), it.title, it.posterUrl) } }, restore = { rows -> rows.chunked(4).map { part -> PlaylistDraftItem(part[0], part[1].ifBlank { null }, part[2], part[3]) } })) { mutableStateOf(selected.distinctBy { it.titleUid }) }
    // Not saveable, so after recreation the flag is false and the sheet is unlocked even if a save
    // callback is still pending.
    var saving by remember { mutableStateOf(false) }
    // skipPartiallyExpanded opens the sheet fully expanded, and a dismiss request while saving is
    // ignored so the pending continuation still has a sheet to close.
    ModalBottomSheet(onDismissRequest = { if (!saving) onDismiss() }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true), containerColor = Color(0xFF11101D)) {
        Column(Modifier.fillMaxWidth().imePadding().navigationBarsPadding().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) { Icon(Icons.Outlined.PlaylistAdd, null, tint = MaterialTheme.colorScheme.primary); Text(if (editing) "ویرایش پلی‌لیست" else "پلی‌لیست جدید", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
            // take(120) truncates pasted text, so a 150-character paste keeps only its first 120
            // characters.
            OutlinedTextField(name, { name = it.take(120) }, label = { Text("نام پلی‌لیست") }, leadingIcon = { Icon(Icons.Outlined.PlaylistAdd, null) }, singleLine = true, enabled = !saving, modifier = Modifier.fillMaxWidth())
            // Titles can only be picked or changed when creating. When editing, selectedItems
            // stays as it was initialised and is still sent to onSave.
            if (!editing) {
                // Recomputed on every recomposition, so the set handed to the search always
                // reflects additions and removals.
                val selectedIds = selectedItems.map { it.titleUid }.toSet()
                PlaylistTitleSearch(onSearch, selectedIds, !saving) { movie ->
                    selectedItems = selectedItems + PlaylistDraftItem(movie.id, title = movie.title, posterUrl = movie.posterUrl)
                }
                selectedItems.forEach { item ->
                    Surface(shape = RoundedCornerShape(16.dp), color = Color(0xFF211B30)) {
                        Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            PlaylistPoster(item.posterUrl, item.title, Modifier.width(54.dp).height(78.dp))
                            Column(Modifier.weight(1f)) {
                                Text(item.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                                // Only the item with the matching titleUid is updated. The note is
                                // capped at 500 characters, and blank input becomes null, so
                                // typing only spaces stores null and the field shows empty again.
                                OutlinedTextField(item.note.orEmpty(), { note -> selectedItems = selectedItems.map { if (it.titleUid == item.titleUid) it.copy(note = note.take(500).ifBlank { null }) else it } }, label = { Text("یادداشت عنوان") }, enabled = !saving, modifier = Modifier.fillMaxWidth())
                            }
                            // Removal matches by titleUid, which is unique after the initial
                            // distinctBy.
                            IconButton({ selectedItems = selectedItems.filterNot { it.titleUid == item.titleUid } }, enabled = !saving) { Icon(Icons.Rounded.Close, "حذف از انتخاب") }
                        }
                    }
                }
                // Mirrors the Save button's rule that creating needs at least one title.
                if (selectedItems.isEmpty()) Text("برای ساخت پلی‌لیست، حداقل یک فیلم یا سریال انتخاب کنید.", style = MaterialTheme.typography.bodySmall)
            }
            // Capped at 4000 characters while typing; surrounding whitespace is trimmed only when
            // saving.
            OutlinedTextField(description, { description = it.take(4000) }, label = { Text("توضیحات") }, minLines = 2, maxLines = 4, enabled = !saving, modifier = Modifier.fillMaxWidth())
            // Each pair gives a visibility value and its chip label, and exactly one chip is
            // selected because the comparison is against the single visibility value.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) { playlistVisibilityOptions.forEach { (value, label) -> FilterChip(visibility == value, { visibility = value }, { Text(label) }, enabled = !saving, leadingIcon = { PlaylistVisibilityIcon(value) }) } }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Outlined.ChatBubbleOutline, null); Text("نظرات کاربران", Modifier.weight(1f).padding(horizontal = 10.dp)); Switch(commentsEnabled, { commentsEnabled = it }, enabled = !saving) }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // Name and description are trimmed, so "  Mix " is saved as "Mix". Items are passed as
            // they are. The button needs a non-blank name and, when creating, at least one item.
            // If onSave never calls its continuation, the sheet stays locked with the spinner
            // showing; a false result unlocks it and keeps it open so the error can be shown.
            Button({ saving = true; onSave(UserPlaylistDraft(name.trim(), visibility, description = description.trim(), commentsEnabled = commentsEnabled, items = selectedItems)) { success -> saving = false; if (success) onDismiss() } }, enabled = name.isNotBlank() && (editing || selectedItems.isNotEmpty()) && !saving, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                if (saving) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = LocalContentColor.current) else Text(if (editing) "ذخیره تغییرات" else "ساخت پلی‌لیست")
            }
        }
    }
}

/**
 * onTitleSelected fires as soon as a chip is tapped, not on publish, and onPublish receives only
 * the body text, so the caller must track the chosen title itself. initialTitle is read only on
 * first composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PlaylistWritingSheet(
    error: String? = null,
    onDismiss: () -> Unit,
    titleOptions: List<SocialTitleInteraction> = emptyList(),
    initialTitle: String? = null,
    onTitleSelected: (String?) -> Unit = {},
    onPublish: (String, (Boolean) -> Unit) -> Unit,
) {
    var body by rememberSaveable { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var selectedTitle by rememberSaveable { mutableStateOf(initialTitle) }
    ModalBottomSheet(onDismissRequest = { if (!saving) onDismiss() }, containerColor = MaterialTheme.colorScheme.surface) {
        Column(Modifier.fillMaxWidth().imePadding().navigationBarsPadding().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Text("نوشتهٔ سازنده", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            if (titleOptions.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    // A null selection stands for the whole playlist. Tapping it updates both the
                    // local highlight and the caller.
                    item { FilterChip(selectedTitle == null, { selectedTitle = null; onTitleSelected(null) }, { Text("کل پلی‌لیست") }) }
                    // LazyRow requires unique keys, so each titleUid in titleOptions must appear
                    // only once or composition fails.
                    items(titleOptions, key = { it.titleUid }) { title ->
                        FilterChip(selectedTitle == title.titleUid, { selectedTitle = title.titleUid; onTitleSelected(title.titleUid) }, { Text(title.title) })
                    }
                }
            }
            // Capped at 4000 characters, the same limit as the playlist description.
            OutlinedTextField(body, { body = it.take(4000) }, label = { Text("متن نوشته") }, minLines = 4, maxLines = 10, enabled = !saving, modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp))
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The trimmed body is published. The button stays disabled for whitespace-only text,
            // so an empty post can't be sent.
            Button({ saving = true; onPublish(body.trim()) { ok -> saving = false; if (ok) onDismiss() } }, enabled = body.isNotBlank() && !saving, modifier = Modifier.fillMaxWidth()) {
                if (saving) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp, color = LocalContentColor.current) else Text("ثبت نوشته")
            }
        }
    }
}

/**
 * Each row only invokes its callback; the sheet never dismisses itself on a tap, so the caller
 * decides whether to close it when opening the editor, the writing sheet or a delete step.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PlaylistManagementMenuSheet(onDismiss: () -> Unit, onEdit: () -> Unit, onWrite: () -> Unit, onDelete: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = MaterialTheme.colorScheme.surface) {
        Column(Modifier.navigationBarsPadding().padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            Text("مدیریت پلی‌لیست", Modifier.padding(12.dp), style = MaterialTheme.typography.titleMedium)
            ListItem(headlineContent = { Text("ویرایش پلی‌لیست") }, leadingContent = { Icon(Icons.Outlined.PlaylistAdd, contentDescription = null) }, modifier = Modifier.clickable(onClick = onEdit))
            ListItem(
                headlineContent = { Text("نوشتهٔ سازنده") },
                leadingContent = { Icon(Icons.Outlined.ChatBubbleOutline, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onWrite)
            )
            ListItem(
                headlineContent = { Text("حذف پلی‌لیست") },
                leadingContent = { Icon(Icons.Rounded.Close, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onDelete)
            )
        }
    }
}

/** A picked title's poster in the editor, with rounded corners. */
@Composable
private fun PlaylistPoster(posterUrl: String, title: String, modifier: Modifier = Modifier) {
    MovieBoxImage("playlist-poster-$posterUrl", title, modifier.clip(RoundedCornerShape(10.dp)), remoteUrl = posterUrl.ifBlank { null })
}

/** The chip icon of a visibility value of [playlistVisibilityOptions]: a lock, a group or a globe. */
@Composable
private fun PlaylistVisibilityIcon(value: String) {
    val icon = when (value) {
        "PRIVATE" -> Icons.Rounded.Lock
        "FOLLOWERS" -> Icons.Rounded.Group
        else -> Icons.Rounded.Public
    }
    Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
}
